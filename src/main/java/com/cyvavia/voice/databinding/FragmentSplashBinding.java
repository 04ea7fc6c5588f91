/*
 * Binding for the splash layout, which exposes no views by id, only the root the binding keeps.
 * inflate has the library inflate fragment_splash and return it, and the concrete subclass only
 * forwards component and root.
 */
package com.cyvavia.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyvavia.voice.R;

/**
 * Binding of fragment_splash.xml: a field for each view with an id that the fragment uses.
 */
public abstract class FragmentSplashBinding extends ViewDataBinding {

    protected FragmentSplashBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }

    @NonNull
    public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_splash, root, attachToRoot, null);
    }
}
