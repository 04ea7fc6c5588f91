package com.cyvavia.voice.interfaces;

public interface OnBackPressedListener {

    /**
     * @return true when the press is handled and the activity must do nothing more
     */
    boolean onBackPressed();
}
