/*
 * Concrete frw binding: finds the indicator, start button and pager by id under root and passes
 * them in the base constructor's parameter order.
 */
package com.cyvavia.voice.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.cyvavia.voice.R;

public class FragmentFrwBindingImpl extends FragmentFrwBinding {

    public FragmentFrwBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root,
                root.findViewById(R.id.pager_indicator),
                root.findViewById(R.id.start_button),
                root.findViewById(R.id.view_pager));
    }
}
