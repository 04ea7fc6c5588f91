/*
 * Covers the prompt list and the native pak code. Opening a pack unpacks it into the temp dir and
 * lists prompts in a fixed order, and a corrupt pak is toasted. A prompt is played, recorded as a
 * WAV whose header is checked field by field, played back and restored. Sorting and extension
 * trimming are checked on plain values, and packing and unpacking are round-tripped. listedTitles
 * and exportEnabled read the list and toolbar state the tests assert on.
 */
package com.cyvavia.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.Visualizer;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvavia.voice.data.FileListEntry;
import com.cyvavia.voice.fragments.AudioFragment;
import com.cyvavia.voice.fragments.InstructionsFragment;
import com.cyvavia.voice.fragments.VoiceListFragment;
import com.cyvavia.voice.helpers.FormatHelper;
import com.cyvavia.voice.helpers.NativeWrapper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PromptsTest extends AppHost {

    private String[] listedTitles() {
        RecyclerView list = view(R.id.voice_instructions_recycler);
        // One title per adapter item; each row must be laid out for row to find it.
        String[] titles = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = text(row(R.id.voice_instructions_recycler, i), R.id.title);
        return titles;
    }

    private boolean exportEnabled() {
        return ((Toolbar) view(R.id.toolbar)).getMenu().findItem(R.id.action_export).isEnabled();
    }

    @Test
    public void openingAPackUnpacksItAndListsItsPromptsInOrder() throws Exception {
        putSample();
        open();
        assertTrue(new File(tempDir(), "turn_left.wav").isFile());
        assertTrue(new File(tempDir(), "test.wav").isFile());
        // test.wav comes first, and the rest follow the known prompt order, not alphabetical
        // order.
        assertArrayEquals(new String[]{"Test", "Turn left", "Keep right", "Rb exit 1"}, listedTitles());
        // Row 1 shows no icon before a recording exists; after one it does.
        assertEquals(View.INVISIBLE, row(R.id.voice_instructions_recycler, 1).findViewById(R.id.action_icon).getVisibility());
        // Export stays off until a prompt is recorded.
        assertFalse(exportEnabled());

        Toolbar toolbar = view(R.id.toolbar);
        // The toolbar's ImageButton is its navigation button, which takes the screen back to the
        // voice list.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton)
                click(toolbar.getChildAt(i));
        }
        assertTrue(shown() instanceof VoiceListFragment);
    }

    @Test
    public void aPakThatCannotBeUnpackedIsToastedAndListsNothing() throws Exception {
        File pack = putSample();
        // Overwrites the pak with a few bytes that cannot be unpacked.
        Files.write(new File(pack, "navigation.pak").toPath(), "VPAK?".getBytes());
        open();
        assertEquals(activity.getString(R.string.corruptedPak), ShadowToast.getTextOfLatestToast());
        assertEquals(0, listedTitles().length);
    }

    @Test
    public void aPromptIsPlayedRecordedCheckedAndRestored() throws Exception {
        // Each read waits 5 ms and fills the buffer with 0x11, so recorded samples can be told
        // apart from the header.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return 0;
                }
                Arrays.fill(data, offset, offset + size, (byte) 0x11);
                return size;
            }
        });
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Players are kept in creation order: index 0 plays the original and index 1 the
        // recording.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        putSample();
        open();
        click(row(R.id.voice_instructions_recycler, 1));
        assertTrue(shown() instanceof AudioFragment);
        assertEquals("Turn left", title());
        File original = new File(tempDir(), "turn_left.wav");
        File recording = new File(tempDir(), "turn_left.wav.pcm");

        view(R.id.play_btn).performClick();
        assertEquals(DataSource.toDataSource(original.getAbsolutePath()), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Reflection reads the private visualizer so the test can check that stopping releases it.
        Field visualizer = AudioFragment.class.getDeclaredField("mVisualizer");
        visualizer.setAccessible(true);
        Visualizer first = (Visualizer) visualizer.get(shown());
        view(R.id.play_btn).performClick();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // A released Visualizer throws on getEnabled, which shows the stop released it.
        assertThrows(IllegalStateException.class, first::getEnabled);

        view(R.id.record_button).performClick();
        // run advances the clock for the time label's timer, and the real sleep gives the
        // recording thread time to read.
        run(100);
        Thread.sleep(100);
        assertNotEquals("0:00:000", text(activity.getWindow().getDecorView(), R.id.textTime));
        view(R.id.record_button).performClick();
        byte[] wav = Files.readAllBytes(recording.toPath());
        // WAV header fields are little-endian.
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8));
        // Offset 22 is the channel count, here mono.
        assertEquals(1, header.getShort(22));
        assertEquals(22050, header.getInt(24));
        // Byte rate 44100 = 22050 Hz × 2 bytes per frame, matching block align 2 and 16 bits.
        assertEquals(44100, header.getInt(28));
        assertEquals(2, header.getShort(32));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(wav, 36, 4));
        assertEquals(wav.length - 44, header.getInt(40));
        // The first and last data bytes come from the test's audio source.
        assertTrue(wav.length > 44 && wav[44] == 0x11 && wav[wav.length - 1] == 0x11);

        view(R.id.play_btn).performClick();
        assertEquals(DataSource.toDataSource(recording.getAbsolutePath()), players.get(1).getDataSource());
        // 200 ms of slack plus the playback length, which is data bytes over 44100 bytes per
        // second; for example, 4410 bytes add 100 ms.
        run(200 + (wav.length - 44) * 1000L / 44100);
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());

        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0);
        idle();
        assertTrue(shown() instanceof InstructionsFragment);
        // Row 1 now shows its icon; row 2, never recorded, does not.
        assertEquals(View.VISIBLE, row(R.id.voice_instructions_recycler, 1).findViewById(R.id.action_icon).getVisibility());
        assertEquals(View.INVISIBLE, row(R.id.voice_instructions_recycler, 2).findViewById(R.id.action_icon).getVisibility());
        assertTrue(exportEnabled());

        click(row(R.id.voice_instructions_recycler, 1));
        // Restore deletes the recording and resets the time label.
        click(view(R.id.restore_btn));
        assertFalse(recording.exists());
        assertEquals("0:00:000", text(activity.getWindow().getDecorView(), R.id.textTime));
    }

    @Test
    public void promptsSortInTheKnownOrderWithUnknownOnesLast() {
        List<FileListEntry> entries = new ArrayList<>();
        for (String name : new String[]{"zebra.wav", "rb_exit_1.wav", "test.wav", "turn_left.wav"})
            entries.add(new FileListEntry(name, "/t/" + name, false));
        // Known names sort by their fixed order, and unknown ones go last whatever their letters.
        Collections.sort(entries);
        String[] titles = new String[entries.size()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = entries.get(i).getTitle();
        assertArrayEquals(new String[]{"Test", "Turn left", "Rb exit 1", "Zebra"}, titles);
        assertEquals("/t/turn_left.wav", FormatHelper.removeLastExt("/t/turn_left.wav.pcm"));
        // A dot in a directory name is not an extension, so the path stays whole.
        assertEquals("/t.d/name", FormatHelper.removeLastExt("/t.d/name"));
    }

    @Test
    public void aPakUnpacksToTheFilesPackedIntoItAndAMalformedOneIsRefused() throws Exception {
        // No activity runs here, so the test loads the native library itself.
        System.loadLibrary("Voice");
        File dir = app.getCacheDir();
        File a = new File(dir, "a.wav");
        File b = new File(dir, "b.wav");
        Files.write(a.toPath(), new byte[]{1, 2, 3});
        // An empty file checks that a zero-length entry survives the round trip.
        Files.write(b.toPath(), new byte[0]);
        File pak = new File(dir, "navigation.pak");
        assertTrue(NativeWrapper.nativePackFiles(pak.getPath(), new File[]{a, b}));
        File out = new File(dir, "out");
        out.mkdir();
        assertTrue(NativeWrapper.nativeUnpackFiles(pak.getPath(), out.getPath() + "/"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(out, "a.wav").toPath()));
        assertEquals(0, new File(out, "b.wav").length());

        byte[] bytes = Files.readAllBytes(pak.toPath());
        // Cutting one byte off the end makes the pak malformed, so unpacking fails.
        Files.write(pak.toPath(), Arrays.copyOf(bytes, bytes.length - 1));
        assertFalse(NativeWrapper.nativeUnpackFiles(pak.getPath(), out.getPath() + "/"));
        assertFalse(NativeWrapper.nativeUnpackFiles(new File(dir, "missing.pak").getPath(), out.getPath() + "/"));
        assertFalse(NativeWrapper.nativePackFiles(pak.getPath(), new File[]{new File(dir, "missing.wav")}));
        // A failed pack leaves no pak at that path, not even the one written earlier.
        assertFalse(pak.exists());
    }
}
