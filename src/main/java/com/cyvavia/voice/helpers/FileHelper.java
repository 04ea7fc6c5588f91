/*
 * Static file utilities for building a voice pack. They list a directory's regular files by name
 * suffix, pick the .wav prompts that go into the pak, copy one file, move a directory's files, and
 * check whether the navigation app is installed. Every listing path ends in getListFiles(File,
 * String), and getListFilesToPack and moveDir build on it. No state is shared between calls.
 */
package com.cyvavia.voice.helpers;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class FileHelper {

    /**
     * Package name probed through the package manager to learn whether the navigation app is
     * present.
     */
    private static final String SYGIC_PACKAGE = "com.sygic.aura";

    private static final String TEST_FILE = "test.wav";

    /**
     * Overwrites dst.
     */
    public static void copyFile(File src, File dst) throws IOException {
        // FileOutputStream truncates dst first, and try-with-resources closes both channels even
        // when the transfer throws.
        try (FileChannel in = new FileInputStream(src).getChannel();
             FileChannel out = new FileOutputStream(dst).getChannel()) {
            in.transferTo(0, in.size(), out);
        }
    }

    /**
     * The files of dir whose names end with ext; an empty list when dir cannot be read.
     */
    public static List<File> getListFiles(File dir, String ext) {
        List<File> result = new ArrayList<>();
        // listFiles gives null when dir is missing, is not a directory or cannot be read, which
        // yields the empty list.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().endsWith(ext))
                    result.add(f);
            }
        }
        return result;
    }

    public static List<File> getListFiles(String dir, String ext) {
        return getListFiles(new File(dir), ext);
    }

    public static List<File> getListFiles(String dir) {
        return getListFiles(new File(dir), "");
    }

    /**
     * The prompts that go into navigation.pak: every .wav of dir but test.wav, which stays beside
     * the pak.
     */
    public static List<File> getListFilesToPack(String dir) {
        List<File> result = getListFiles(dir, ".wav");
        // remove matches by File.equals on the path, which agrees here because both sides are
        // built from the same dir string.
        result.remove(new File(dir, TEST_FILE));
        return result;
    }

    /**
     * Moves each file of src into target.
     */
    public static void moveDir(File src, File target) throws IOException {
        for (File f : getListFiles(src, "")) {
            // Stops at the first file that renameTo cannot move; files moved before it stay in
            // target.
            if (!f.renameTo(new File(target, f.getName())))
                throw new IOException("Cannot move " + f + " to " + target);
        }
    }

    public static boolean isSygicInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SYGIC_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
