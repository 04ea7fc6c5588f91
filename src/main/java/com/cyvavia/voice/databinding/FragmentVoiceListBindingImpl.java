/*
 * Concrete voice-list binding: finds the RecyclerView by its id under root and passes it to the
 * base constructor.
 */
package com.cyvavia.voice.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.cyvavia.voice.R;

public class FragmentVoiceListBindingImpl extends FragmentVoiceListBinding {

    public FragmentVoiceListBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root,
                root.findViewById(R.id.voice_list_recycler));
    }
}
