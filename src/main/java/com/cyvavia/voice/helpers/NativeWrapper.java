package com.cyvavia.voice.helpers;

import java.io.File;

/**
 * Calls into the native library "Voice", which MainActivity loads.
 */
public class NativeWrapper {

    /**
     * Writes each entry of the pak into destDir under its name.
     *
     * @return false for a missing or malformed pak
     */
    public static native boolean nativeUnpackFiles(String pak, String destDir);

    /**
     * Writes files, under their names, into a new pak.
     *
     * @return false on any failure
     */
    public static native boolean nativePackFiles(String pak, File[] files);

    /**
     * Encodes a 16-bit mono 22050 Hz WAV file with a 44-byte header as Ogg Vorbis.
     */
    public static native boolean nativeConvertToOgg(String src, String dst);
}
