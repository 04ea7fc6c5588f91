/*
 * Hosts screens as fragments in a single container and routes back presses. The
 * FragmentManagerInterface methods create fragments by class: they instantiate the fragment,
 * attach its arguments and commit an add or replace transaction, optionally with a shared-element
 * transition. Back presses go first to all registered listeners. If none handles the press, the
 * activity pops the back stack; at the root it needs a second press within five seconds to exit. A
 * native library is loaded when the class is first initialised, and the process exits if the
 * library cannot be loaded.
 */
package com.cyvavia.voice;

import android.os.Bundle;
import android.transition.Fade;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyvavia.voice.fragments.AbstractFragment;
import com.cyvavia.voice.fragments.SplashFragment;
import com.cyvavia.voice.helpers.TextviewTransition;
import com.cyvavia.voice.interfaces.FragmentManagerInterface;
import com.cyvavia.voice.interfaces.OnBackPressManagerInterface;
import com.cyvavia.voice.interfaces.OnBackPressedListener;

import java.util.HashSet;
import java.util.Set;

public class MainActivity extends AppCompatActivity implements FragmentManagerInterface, OnBackPressManagerInterface {

    static {
        try {
            // Runs once per process before any activity instance is created; on failure the error
            // is printed and the process ends with status 1, so nothing later runs without the
            // library.
            System.loadLibrary("Voice");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("Native code library failed to load.\n" + e);
            e.printStackTrace();
            System.exit(1);
        }
    }

    /********************************************* Private Members *********************************************/

    private static final long EXIT_DURATION = 5 * 1000; // 5 seconds
    /**
     * Wall-clock time of the last back press that showed the exit toast; starting at 0 makes the
     * first press show the toast, because the current time far exceeds five seconds.
     */
    private long mLastExitPress = 0;

    /**
     * List of back press listeners
     */
    private final Set<OnBackPressedListener> mBackPressedListeners = new HashSet<>();


    /*********************************************  LifeCycle Methods *********************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On recreation the fragment manager restores the previous fragments itself, so adding the
        // splash again would stack a duplicate.
        if(savedInstanceState == null) {
            // add fragment only if this is first creation
            replaceFragment(SplashFragment.class, "main_activity", false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /*********************************************   Custom Methods   *********************************************/

    private void addFragment(Fragment fragment, String tag, boolean backStack) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        transaction.add(R.id.container, fragment, tag);
        if (backStack) {
            transaction.addToBackStack(tag);
        }

        transaction.commit();
    }


    private void replaceFragment(Fragment fragment, String tag, boolean backStack, View longClicked, String transitionTag) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // Replace removes whatever fragment is in R.id.container before adding the new one;
        // addToBackStack makes that removal reversible with back.
        transaction.replace(R.id.container, fragment, tag);
        if (backStack) {
            transaction.addToBackStack(tag);
        }

        // Transitions are set on the incoming fragment, and the shared element is registered, only
        // when both the view and its transition name are given; this has to happen before commit.
        if(longClicked != null && transitionTag != null) {
            fragment.setSharedElementEnterTransition(new TextviewTransition());
            fragment.setEnterTransition(new Fade());
            fragment.setSharedElementReturnTransition(new TextviewTransition());
            transaction.addSharedElement(longClicked, transitionTag);
        }



        transaction.commit();
    }



    /*******************************************  FragmentManagerInterface  *******************************************/

    @Override
    public void addFragment(Class<? extends AbstractFragment> fragment, String tag, boolean backStack) {
        addFragment(fragment, tag, backStack, null);
    }

    @Override
    public void addFragment(Class<? extends AbstractFragment> fragment, String tag, boolean backStack, Bundle params) {
        try {
            // newInstance needs a public no-argument constructor; any failure is printed and
            // swallowed, so the caller gets no signal and nothing is added.
            AbstractFragment f = fragment.newInstance();
            f.setArguments(params);
            addFragment(f, tag, backStack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void replaceFragment(Class<? extends AbstractFragment> fragment, String tag, boolean backStack) {
        replaceFragment(fragment, tag, backStack, null);
    }

    @Override
    public void replaceFragment(Class<? extends AbstractFragment> fragment, String tag, boolean backStack, Bundle params) {
        replaceFragment(fragment, tag, backStack, params, null, null);
    }

    @Override
    public void replaceFragment(Class<? extends AbstractFragment> fragment, String tag, boolean backStack, Bundle params, View longClicked, String transitionTag) {
        try {
            AbstractFragment f = fragment.newInstance();
            f.setArguments(params);
            replaceFragment(f, tag, backStack, longClicked, transitionTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearBackStack() {
        clearBackStack(null);
    }

    @Override
    public void clearBackStack(String tag) {
        // With a tag, flag 0 pops the entries above the named one and leaves that entry in place;
        // without a tag, the loop pops until popBackStackImmediate returns false, which empties
        // the stack.
        synchronized(getSupportFragmentManager()) {
            if(tag != null) {
                getSupportFragmentManager().popBackStackImmediate(tag, 0);
            }
            else {
                while(getSupportFragmentManager().popBackStackImmediate());
            }
        }
    }


    /********************************************  OnBackPressedManager  ********************************************/

    @Override
    public void onBackPressed() {
        boolean handle = false;
        for(OnBackPressedListener listener : mBackPressedListeners) {
            // The non-short-circuit |= calls every listener even after one has returned true; the
            // set gives no fixed calling order.
            handle |= listener.onBackPressed();
        }

        if(!handle) {
            if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
                final Toast toast = Toast.makeText(this, R.string.pressToExit, Toast.LENGTH_SHORT);
                long time = System.currentTimeMillis();
                // Example: a press at time T shows the toast and stores T; another press at T+3000
                // is within 5000 ms and exits, while one at T+6000 shows the toast again and
                // restarts the window.
                if (time - mLastExitPress > EXIT_DURATION) {
                    toast.show();
                    mLastExitPress = time;
                } else {
                    toast.cancel();
                    super.onBackPressed();
                }
            }
            else {
                // While entries remain on the stack, back only pops, so the exit toast appears
                // only at the root.
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void registerOnBackPressListener(OnBackPressedListener listener) {
        // Registering the same listener twice has no extra effect because of the set; a listener
        // keeps being called until it is unregistered.
        mBackPressedListeners.add(listener);
    }

    @Override
    public void unregisterOnBackPressListener(OnBackPressedListener listener) {
        mBackPressedListeners.remove(listener);
    }
}
