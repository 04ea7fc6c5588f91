/*
 * Gives the voice-list fragment typed access to the RecyclerView of its layout. inflate has the
 * data-binding library inflate fragment_voice_list and return its binding. The concrete subclass
 * finds the list under the root, and the protected constructor stores it.
 */
package com.cyvavia.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvavia.voice.R;

/**
 * Binding of fragment_voice_list.xml: a field for each view with an id that the fragment uses.
 */
public abstract class FragmentVoiceListBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView voiceListRecycler;

    protected FragmentVoiceListBinding(Object bindingComponent, View root, RecyclerView voiceListRecycler) {
        // Zero observed fields, so the binding holds views only.
        super(bindingComponent, root, 0);
        this.voiceListRecycler = voiceListRecycler;
    }

    @NonNull
    public static FragmentVoiceListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_voice_list, root, attachToRoot, null);
    }
}
