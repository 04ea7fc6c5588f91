/*
 * Gives each frw page typed access to its image, body text and title. inflate has the data-binding
 * library inflate fragment_frw_page. The concrete subclass finds the three views under the root,
 * and the protected constructor stores them in final fields.
 */
package com.cyvavia.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyvavia.voice.R;

/**
 * Binding of fragment_frw_page.xml: a field for each view with an id that the fragment uses.
 */
public abstract class FragmentFrwPageBinding extends ViewDataBinding {

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TextView textView;

    @NonNull
    public final TextView titleView;

    protected FragmentFrwPageBinding(Object bindingComponent, View root, ImageView imageView, TextView textView, TextView titleView) {
        // Zero observed fields, so the binding holds views only and tracks no data.
        super(bindingComponent, root, 0);
        this.imageView = imageView;
        this.textView = textView;
        this.titleView = titleView;
    }

    @NonNull
    public static FragmentFrwPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_frw_page, root, attachToRoot, null);
    }
}
