/*
 * Base for the app's Robolectric tests. Before each test it routes RxJava's computation scheduler
 * to a TestScheduler. It launches MainActivity and steps past the splash, and it offers helpers to
 * preset preferences, install and open the sample pack, and drive the main looper, views and
 * fragment manager. launch must run before the view helpers, since they read the activity field it
 * sets. tearDownHost resets RxJava so no scheduler leaks into the next test.
 */
package com.cyvavia.voice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvavia.voice.fragments.FrwFragment;
import com.cyvavia.voice.fragments.InstructionsFragment;
import com.cyvavia.voice.stubs.NavigationApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * Runs MainActivity as the host does. The splash's 2 s run on a TestScheduler.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final TestScheduler splash = new TestScheduler();
    protected MainActivity activity;

    @Before
    public void setUpHost() {
        // Every computation scheduler request gets splash, so timed work on it waits until the
        // test advances its clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> splash);
    }

    @After
    public void tearDownHost() {
        RxJavaPlugins.reset();
    }

    protected MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds end the splash delay; idle then runs the main-thread work that follows.
        splash.advanceTimeBy(2, TimeUnit.SECONDS);
        idle();
        return activity;
    }

    /** A later launch: the first-run pages were seen. */
    protected MainActivity launchVoiceList() {
        // commit writes synchronously, so the flag is stored before launch reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(FrwFragment.PREF_IS_FRW, false).commit();
        return launch();
    }

    /** The navigation app installed with the sample pack, storage and microphone granted. */
    protected File putSample() throws Exception {
        NavigationApp.install();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Returns the pack's directory, which the tests then edit.
        return NavigationApp.putSamplePack("sample");
    }

    /** Opens the first pack of the voice list. */
    protected void open() {
        launchVoiceList();
        click(row(R.id.voice_list_recycler, 0));
        assertTrue(shown() instanceof InstructionsFragment);
    }

    protected static File tempDir() {
        return new File(Environment.getExternalStorageDirectory(), "SygicVoice/APP_TMP_DIR/sample");
    }

    protected static void idle() {
        // Runs every task already due without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for ms of clock time task by task: a running timer reposts itself at once. */
    protected static void run(long ms) {
        // Ten-millisecond steps with at most four tasks each, so a timer that reposts itself at
        // once cannot spin as idle would. For example, run(100) is ten steps and at most forty
        // tasks.
        for (long t = 0; t < ms; t += 10) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int i = 0; i < 4; i++)
                shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected View row(int listId, int position) {
        RecyclerView list = view(listId);
        // The row must be laid out, since the lookup gives null for a position not on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected CharSequence title() {
        return ((Toolbar) view(R.id.toolbar)).getTitle();
    }
}
