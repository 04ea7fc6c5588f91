package com.cyvavia.voice.interfaces;

/**
 * Offers back presses to registered listeners before its own handling.
 */
public interface OnBackPressManagerInterface {

    void registerOnBackPressListener(OnBackPressedListener listener);

    void unregisterOnBackPressListener(OnBackPressedListener listener);
}
