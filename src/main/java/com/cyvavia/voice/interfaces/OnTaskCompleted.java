package com.cyvavia.voice.interfaces;

public interface OnTaskCompleted {

    /**
     * Called on the main thread when a background task has finished.
     */
    void onTaskCompleted();
}
