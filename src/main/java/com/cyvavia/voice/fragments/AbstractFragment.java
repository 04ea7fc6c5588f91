package com.cyvavia.voice.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base of every screen MainActivity shows. MainActivity creates them by class, so each needs a
 * public no-argument constructor.
 */
public abstract class AbstractFragment extends Fragment {

    /**
     * Goes back one step as the back key does, so the activity's listeners and back stack apply.
     */
    protected void performHomeAction() {
        getActivity().onBackPressed();
    }
}
