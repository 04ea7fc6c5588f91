/*
 * Gives the frw fragment typed access to its page indicator, start button and view pager. inflate
 * has the data-binding library inflate fragment_frw and return its binding. The concrete subclass
 * finds each view under the root and passes it to the protected constructor, which sets the final
 * fields once.
 */
package com.cyvavia.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.cyvavia.voice.R;
import me.relex.circleindicator.CircleIndicator;

/**
 * Binding of fragment_frw.xml: a field for each view with an id that the fragment uses.
 */
public abstract class FragmentFrwBinding extends ViewDataBinding {

    @NonNull
    public final CircleIndicator pagerIndicator;

    @NonNull
    public final Button startButton;

    @NonNull
    public final ViewPager viewPager;

    protected FragmentFrwBinding(Object bindingComponent, View root, CircleIndicator pagerIndicator, Button startButton, ViewPager viewPager) {
        // Zero observed fields, so the binding holds views only and tracks no data.
        super(bindingComponent, root, 0);
        this.pagerIndicator = pagerIndicator;
        this.startButton = startButton;
        this.viewPager = viewPager;
    }

    @NonNull
    public static FragmentFrwBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_frw, root, attachToRoot, null);
    }
}
