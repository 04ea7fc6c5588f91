/*
 * Concrete page binding: finds image, text and title by id under root and passes them in the base
 * constructor's order. The two TextViews would swap silently if their ids were reordered.
 */
package com.cyvavia.voice.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.cyvavia.voice.R;

public class FragmentFrwPageBindingImpl extends FragmentFrwPageBinding {

    public FragmentFrwPageBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root,
                root.findViewById(R.id.image_view),
                root.findViewById(R.id.text_view),
                root.findViewById(R.id.title_view));
    }
}
