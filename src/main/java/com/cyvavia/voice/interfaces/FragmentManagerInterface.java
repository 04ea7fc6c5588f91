package com.cyvavia.voice.interfaces;

import android.os.Bundle;
import android.view.View;

import com.cyvavia.voice.fragments.AbstractFragment;

/**
 * Shows fragments in the activity's container. A tag names both the fragment and its back stack
 * entry.
 */
public interface FragmentManagerInterface {

    void addFragment(Class<? extends AbstractFragment> fragment, String tag, boolean backStack);

    void addFragment(Class<? extends AbstractFragment> fragment, String tag, boolean backStack, Bundle params);

    void replaceFragment(Class<? extends AbstractFragment> fragment, String tag, boolean backStack);

    void replaceFragment(Class<? extends AbstractFragment> fragment, String tag, boolean backStack, Bundle params);

    /**
     * longClicked, named transitionTag, moves into the new fragment as a shared element.
     */
    void replaceFragment(Class<? extends AbstractFragment> fragment, String tag, boolean backStack, Bundle params, View longClicked, String transitionTag);

    /**
     * Pops the whole back stack.
     */
    void clearBackStack();

    /**
     * Pops the entries above the one named tag.
     */
    void clearBackStack(String tag);
}
