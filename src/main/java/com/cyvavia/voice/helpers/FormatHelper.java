package com.cyvavia.voice.helpers;

public class FormatHelper {

    /**
     * "/t/turn_left.wav.pcm" gives "/t/turn_left.wav"; a name without an extension is kept.
     */
    public static String removeLastExt(String path) {
        int dot = path.lastIndexOf('.');
        if (dot <= path.lastIndexOf('/'))
            return path;
        return path.substring(0, dot);
    }

    /**
     * A prompt file's name to its title: "rb_exit_1.wav" gives "Rb exit 1".
     */
    public static String createNameFromFile(String fileName) {
        String name = removeLastExt(fileName).replace('_', ' ');
        if (name.isEmpty())
            return name;
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
