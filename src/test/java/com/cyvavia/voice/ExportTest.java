/*
 * Exercises exporting an edited pack. exportToTheNameDialog installs the sample, adds a non-prompt
 * file, plants two recordings in the temp dir, opens the pack and starts export up to the name
 * dialog. ok types a name and confirms. The tests then check the temp dir's files, the info2.ini
 * text, the copy into the voices dir, the pak's entries, the provider's listing, name validation,
 * a failed copy, and which files get packed.
 */
package com.cyvavia.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.cyvavia.voice.fragments.FinishFragment;
import com.cyvavia.voice.helpers.FileHelper;
import com.cyvavia.voice.helpers.NativeWrapper;
import com.cyvavia.voice.stubs.NavigationApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ExportTest extends AppHost {

    private File pack;

    /** The sample pack with two recorded prompts and one more file, exported up to the name dialog. */
    private EditText exportToTheNameDialog() throws Exception {
        pack = putSample();
        // A file that is not a prompt, to show such files reach the copy as they are.
        Files.write(new File(pack, "extra.cfg").toPath(), "x".getBytes());
        tempDir().mkdirs();
        for (String prompt : new String[]{"turn_left", "keep_right"})
            Files.copy(new File(pack, "test.wav").toPath(), new File(tempDir(), prompt + ".wav.pcm").toPath());
        open();
        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_export, 0);
        idle();
        assertTrue(shown() instanceof FinishFragment);
        // The dialog does not appear at once, so this polls up to 500 times at 10 ms, about 5 s,
        // running the looper each round.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        // The name field is the first child of the dialog's custom view.
        return (EditText) ((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom)).getChildAt(0);
    }

    private static void ok(EditText name, String text) {
        name.setText(text);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void theRecordingsArePackedAndCopiedAsANewPackBesideTheSource() throws Exception {
        // A name with an underscore and a digit is accepted.
        ok(exportToTheNameDialog(), "My_Voice2");
        List<String> names = new ArrayList<>();
        for (File f : FileHelper.getListFiles(tempDir().getPath()))
            names.add(f.getName());
        Collections.sort(names);
        // No prompt WAV or recording is left loose; test.wav and extra.cfg stay beside
        // navigation.pak with the new info2.ini.
        assertEquals(Arrays.asList("extra.cfg", "info2.ini", "navigation.pak", "test.wav"), names);
        assertEquals("[Voice]\nName=My_Voice2\nLanguage=Sygic Voice - English\n",
                new String(Files.readAllBytes(new File(tempDir(), "info2.ini").toPath())));

        click(view(R.id.copy_btn));
        File copy = new File(NavigationApp.voicesDir(), "My_Voice2");
        // Copying moves the temp dir's files into a folder named after the pack. It leaves no temp
        // dir and swaps the button for the settings hint.
        assertFalse(tempDir().exists());
        assertEquals(View.GONE, view(R.id.copy_btn).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.settings_info).getVisibility());
        assertTrue(new File(copy, "test.wav").isFile() && new File(copy, "extra.cfg").isFile());

        File out = new File(app.getCacheDir(), "out");
        out.mkdir();
        assertTrue(NativeWrapper.nativeUnpackFiles(new File(copy, "navigation.pak").getPath(), out.getPath()));
        // Three prompts, because test.wav stays out of the pak.
        assertEquals(3, out.list().length);
        // A recorded prompt is stored as Ogg, while one never recorded keeps its WAV bytes.
        assertEquals("OggS", new String(Files.readAllBytes(new File(out, "turn_left.wav").toPath()), 0, 4));
        assertEquals("RIFF", new String(Files.readAllBytes(new File(out, "rb_exit_1.wav").toPath()), 0, 4));

        // The navigation app's voices provider lists the new pack first, beside the sample.
        try (Cursor packs = app.getContentResolver().query(Uri.parse("content://com.sygic.aura.voicesprovider/packages"), null, null, null, null)) {
            assertTrue(packs.moveToFirst());
            assertEquals("My_Voice2", packs.getString(packs.getColumnIndex("name")));
            assertEquals(2, packs.getCount());
        }

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNameOfOtherCharactersIsRefusedAndAFailedCopyKeepsTheNewPack() throws Exception {
        EditText name = exportToTheNameDialog();
        // A space is refused: the field shows the error, nothing is written and the dialog stays
        // open.
        ok(name, "my voice");
        assertEquals(activity.getString(R.string.invalidPackname), name.getError().toString());
        assertFalse(new File(tempDir(), "info2.ini").exists());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ok(name, "Mine");
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // A plain file named like the pack blocks the copy. The result is a toast, the temp files
        // are kept and the button is still shown.
        Files.write(new File(NavigationApp.voicesDir(), "Mine").toPath(), new byte[0]);
        click(view(R.id.copy_btn));
        assertEquals(activity.getString(R.string.fileCopyError), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(tempDir(), "info2.ini").isFile() && new File(tempDir(), "navigation.pak").isFile());
        assertEquals(View.VISIBLE, view(R.id.copy_btn).getVisibility());
    }

    @Test
    public void onlyThePromptsArePacked() throws Exception {
        File dir = app.getCacheDir();
        for (String name : new String[]{"a.wav", "test.wav", "a.wav.pcm", "info2.ini"})
            Files.write(new File(dir, name).toPath(), new byte[1]);
        // Only a.wav is listed: test.wav is left out, and the .pcm and .ini names do not end in
        // .wav.
        assertArrayEquals(new Object[]{new File(dir, "a.wav")}, FileHelper.getListFilesToPack(dir.getPath()).toArray());
    }
}
