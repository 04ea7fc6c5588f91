/*
 * Gives the finish screen's fragment typed access to the app bar, copy button, settings text and
 * view switcher of its layout. inflate has the data-binding library inflate fragment_finish and
 * return its binding. The concrete subclass finds each view under the root and hands it to the
 * protected constructor, which sets the final fields once.
 */
package com.cyvavia.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyvavia.voice.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Binding of fragment_finish.xml: a field for each view with an id that the fragment uses.
 */
public abstract class FragmentFinishBinding extends ViewDataBinding {

    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final Button copyBtn;

    @NonNull
    public final TextView settingsInfo;

    @NonNull
    public final ViewSwitcher viewswitcher;

    protected FragmentFinishBinding(Object bindingComponent, View root, AppBarLayout appBar, Button copyBtn, TextView settingsInfo, ViewSwitcher viewswitcher) {
        // Zero observed fields, so the binding holds views only and tracks no data.
        super(bindingComponent, root, 0);
        this.appBar = appBar;
        this.copyBtn = copyBtn;
        this.settingsInfo = settingsInfo;
        this.viewswitcher = viewswitcher;
    }

    @NonNull
    public static FragmentFinishBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only lends layout parameters, and the caller adds the
        // returned root view itself.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_finish, root, attachToRoot, null);
    }
}
