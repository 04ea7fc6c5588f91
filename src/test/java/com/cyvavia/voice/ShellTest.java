/*
 * Drives MainActivity under Robolectric through the shell around its screens: the timed splash,
 * the first-run pager, back-press routing, adding and replacing fragments, clearing the back
 * stack, and the data binding mapper. The splash delay is moved forward on the splash clock
 * instead of being waited out. idle() follows each step whose effects are posted, so that shown()
 * and the fragment manager reflect them before anything is asserted.
 */
package com.cyvavia.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.cyvavia.voice.databinding.FragmentFinishBinding;
import com.cyvavia.voice.databinding.FragmentFinishBindingImpl;
import com.cyvavia.voice.fragments.AbstractFragment;
import com.cyvavia.voice.fragments.FrwFragment;
import com.cyvavia.voice.fragments.SplashFragment;
import com.cyvavia.voice.fragments.VoiceListFragment;
import com.cyvavia.voice.helpers.TextviewTransition;
import com.cyvavia.voice.interfaces.OnBackPressedListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;

public class ShellTest extends AppHost {

    /**
     * A fragment whose view is an empty FrameLayout, for tests that only need something to add or
     * replace.
     */
    public static class Blank extends AbstractFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    @Test
    public void theSplashShowsForTwoSecondsThenTheFirstRunPagesUntilStartIsPressed() {
        // The activity is built directly, so the flow starts at the splash. 1999 ms is one
        // millisecond short of the two-second delay, so the splash must still be showing.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        splash.advanceTimeBy(1999, TimeUnit.MILLISECONDS);
        idle();
        assertTrue(shown() instanceof SplashFragment);
        splash.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        idle();
        assertTrue(shown() instanceof FrwFragment);

        TextView start = view(R.id.start_button);
        ViewPager pager = view(R.id.view_pager);
        // The button text follows the page: frw_skip on index 1 and frw_start only on index 2, the
        // last page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.frw_title_1), text(pager, R.id.title_view));
        pager.setCurrentItem(1);
        idle();
        assertEquals(activity.getString(R.string.frw_skip), start.getText().toString());
        pager.setCurrentItem(2);
        idle();
        assertEquals(activity.getString(R.string.frw_start), start.getText().toString());
        click(start);
        // A default of true makes this check fail if the flag was never written. The single
        // remaining fragment shows that the list replaced the pages instead of stacking on top of
        // them.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(FrwFragment.PREF_IS_FRW, true));
        assertTrue(shown() instanceof VoiceListFragment);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aSplashLeftBeforeItsTwoSecondsNavigatesNowhere() {
        List<Throwable> errors = new ArrayList<>();
        // Records any error RxJava cannot deliver, so a splash timer that still fires after
        // destroy leaves a trace for the empty-list check.
        RxJavaPlugins.setErrorHandler(errors::add);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        splash.advanceTimeBy(2, TimeUnit.SECONDS);
        idle();
        assertEquals(Collections.emptyList(), errors);
    }

    @Test
    public void aLaterLaunchGoesFromTheSplashToTheVoiceList() {
        launchVoiceList();
        assertTrue(shown() instanceof VoiceListFragment);
    }

    @Test
    public void backGoesToTheListenersThenTheBackStackThenExitsOnASecondPress() {
        launchVoiceList();
        // A listener that returns true consumes the press, so the entry added below must stay on
        // the stack.
        OnBackPressedListener listener = () -> true;
        activity.registerOnBackPressListener(listener);
        activity.addFragment(Blank.class, "blank", true);
        idle();
        activity.onBackPressed();
        idle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Once the listener is unregistered, the press falls through and pops the Blank entry. On
        // an empty stack, the first press only shows the pressToExit toast and the second finishes
        // the activity.
        activity.unregisterOnBackPressListener(listener);
        activity.onBackPressed();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.pressToExit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fragmentsAreAddedAndReplacedByClassAndTheBackStackIsClearedToATagOrAll() throws Exception {
        putSample();
        launchVoiceList();
        FragmentManager manager = activity.getSupportFragmentManager();
        Bundle args = new Bundle();
        args.putString("key", "value");
        activity.addFragment(Blank.class, "added", true, args);
        idle();
        assertEquals("value", manager.findFragmentByTag("added").getArguments().getString("key"));
        // addFragment adds on top, so the fragment tagged splash stays added; the replace below
        // removes it.
        assertTrue(manager.findFragmentByTag("splash").isAdded());

        TextView title = row(R.id.voice_list_recycler, 0).findViewById(R.id.title);
        title.setTransitionName("voice");
        activity.replaceFragment(Blank.class, "replaced", true, null, title, "voice");
        idle();
        AbstractFragment replaced = (AbstractFragment) manager.findFragmentByTag("replaced");
        assertTrue(replaced.getSharedElementEnterTransition() instanceof TextviewTransition);
        assertTrue(replaced.getEnterTransition() instanceof Fade);
        assertFalse(manager.findFragmentByTag("splash").isAdded());

        activity.addFragment(Blank.class, "top", true);
        idle();
        // The stack holds added, replaced and top. Clearing to replaced pops only the entries
        // above it, leaving 2. The counts are read without idle, so each clear takes effect at
        // once.
        activity.clearBackStack("replaced");
        assertEquals(2, manager.getBackStackEntryCount());
        // Popping everything also undoes the replace, which brings the splash fragment back.
        activity.clearBackStack();
        assertEquals(0, manager.getBackStackEntryCount());
        assertTrue(manager.findFragmentByTag("splash").isAdded());
    }

    @Test
    public void theMapperBindsItsLayoutsByTheirRootTags() {
        launchVoiceList();
        FragmentFinishBinding binding = FragmentFinishBinding.inflate(activity.getLayoutInflater(), null, false);
        assertTrue(binding instanceof FragmentFinishBindingImpl);
        assertSame(binding.getRoot().findViewById(R.id.copy_btn), binding.copyBtn);

        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        View view = new FrameLayout(app);
        // The view has no tag. activity_main gives null, while fragment_splash throws; once the
        // tag names another layout, it throws IllegalArgumentException instead.
        assertNull(mapper.getDataBinder(null, view, R.layout.activity_main));
        assertThrows(RuntimeException.class, () -> mapper.getDataBinder(null, view, R.layout.fragment_splash));
        view.setTag("layout/fragment_frw_0");
        assertThrows(IllegalArgumentException.class, () -> mapper.getDataBinder(null, view, R.layout.fragment_splash));
        assertEquals(R.layout.fragment_frw, mapper.getLayoutId("layout/fragment_frw_0"));
        // getLayoutId maps a root tag back to its layout id and answers 0 for null.
        assertEquals(0, mapper.getLayoutId(null));
    }
}
