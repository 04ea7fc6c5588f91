/*
 * Runs the app for a person to watch, with no AppHost helpers. The NavigationApp provider, a
 * sample pack and the storage and audio permissions are in place before buildActivity, so the
 * first screens already see them. Printing happens three times: after launch, after the splash and
 * after the start press.
 */
package com.cyvavia.voice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvavia.voice.stubs.NavigationApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (mvn -B test -Dtest=StartApp): does the host's part, launches MainActivity and prints
 * what the screen shows. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        NavigationApp.install();
        NavigationApp.putSamplePack("sample");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity);
        // Nothing advances the splash clock here, so real time is slept with a margin over the
        // two-second delay. Idling the main looper then runs whatever was queued meanwhile.
        Thread.sleep(2500); // the splash
        shadowOf(Looper.getMainLooper()).idle();
        print(activity);
        // the first-run pages: the user presses their button
        View start = activity.findViewById(R.id.start_button);
        // The start button exists only on the first-run pages; on any other screen, the click and
        // the third print are skipped.
        if (start != null) {
            start.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            print(activity);
        }
    }

    private static void print(MainActivity activity) {
        System.out.println("== screen ==");
        print(activity.findViewById(R.id.container), "");
    }

    /**
     * An invisible view is skipped along with its whole subtree. A Toolbar prints its title and
     * its children are not walked, so its title is not printed twice. Each child of a RecyclerView
     * gets the prefix "  row i: " for its whole subtree; for example, a title TextView in row 1
     * prints as "  row 1: Sample".
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof Toolbar)
            System.out.println(indent + "toolbar: " + ((Toolbar) view).getTitle());
        else if (view instanceof TextView)
            System.out.println(indent + ((TextView) view).getText());
        if (view instanceof RecyclerView)
            System.out.println(indent + "list:");
        if (view instanceof ViewGroup && !(view instanceof Toolbar)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i), view instanceof RecyclerView ? indent + "  row " + i + ": " : indent);
        }
    }
}
