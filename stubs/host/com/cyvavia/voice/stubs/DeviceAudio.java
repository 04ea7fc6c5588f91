/*
 * Stand-in for the device's audio output, registered for every run in robolectric.properties.
 * Robolectric answers null for Visualizer.getCaptureSizeRange() and refuses MediaPlayer data
 * sources it has not been told of: these shadows report a capture size range and rate, and give a
 * played file the length of its samples (16-bit mono PCM at 22050 Hz after a 44-byte header), so
 * playback starts, runs and completes.
 */
package com.cyvavia.voice.stubs;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DeviceAudio {

    private static final int BYTES_PER_SECOND = 22050 * 2;

    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {

        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }

    @Implements(MediaPlayer.class)
    public static class DeviceMediaPlayer extends ShadowMediaPlayer {

        @Implementation
        @Override
        protected void setDataSource(String path) throws IOException {
            File file = new File(path);
            if (!file.isFile())
                throw new FileNotFoundException(path);
            long millis = Math.max(0, file.length() - 44) * 1000 / BYTES_PER_SECOND;
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) millis, 0));
            super.setDataSource(path);
        }
    }
}
