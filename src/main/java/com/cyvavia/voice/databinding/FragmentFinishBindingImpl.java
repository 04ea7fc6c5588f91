/*
 * Concrete finish binding: finds each view by id under root and passes them in the base
 * constructor's parameter order. Reordering the ids puts a view in the wrong field or fails its
 * cast.
 */
package com.cyvavia.voice.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.cyvavia.voice.R;

public class FragmentFinishBindingImpl extends FragmentFinishBinding {

    public FragmentFinishBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root,
                root.findViewById(R.id.app_bar),
                root.findViewById(R.id.copy_btn),
                root.findViewById(R.id.settings_info),
                root.findViewById(R.id.viewswitcher));
    }
}
