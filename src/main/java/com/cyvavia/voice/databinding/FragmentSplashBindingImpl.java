/*
 * Concrete splash binding: it has nothing to look up, so it passes component and root straight
 * through.
 */
package com.cyvavia.voice.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class FragmentSplashBindingImpl extends FragmentSplashBinding {

    public FragmentSplashBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
