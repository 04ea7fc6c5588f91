/*
 * Checks the voice list against the NavigationApp provider, which reads pack folders from external
 * storage. Each test sets up its packs, its storage grant and whether the navigation app is
 * installed before launchVoiceList. It then reads rows of voice_list_recycler or the intent that
 * the info button starts.
 */
package com.cyvavia.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.cyvavia.voice.fragments.InstructionsFragment;
import com.cyvavia.voice.fragments.VoiceListFragment;
import com.cyvavia.voice.stubs.NavigationApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class VoiceListTest extends AppHost {

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Clicks the info button of row 0 and returns the intent started from it, or null if none was
     * started.
     */
    private Intent clickInfoButton() {
        click(row(R.id.voice_list_recycler, 0).findViewById(R.id.info_button));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachPackIsARowThatOpensItsPrompts() throws Exception {
        NavigationApp.install();
        File sample = NavigationApp.putSamplePack("sample");
        File other = NavigationApp.putSamplePack("other");
        // This overwrites the copied info2.ini. The provider sorts packs by folder path, so
        // "other" (Anna) comes before "sample" and becomes row 0.
        Files.write(new File(other, "info2.ini").toPath(), "Name=Anna\nLanguage=Deutsch\n".getBytes());
        grantStorage();
        launchVoiceList();
        assertEquals(activity.getTitle(), title());
        assertEquals("Anna", text(row(R.id.voice_list_recycler, 0), R.id.title));
        assertEquals("Deutsch", text(row(R.id.voice_list_recycler, 0), R.id.description));
        assertEquals("Sample", text(row(R.id.voice_list_recycler, 1), R.id.title));
        assertEquals("English", text(row(R.id.voice_list_recycler, 1), R.id.description));

        click(row(R.id.voice_list_recycler, 1));
        assertTrue(shown() instanceof InstructionsFragment);
        assertEquals("Sample", title());
        assertEquals(sample.getAbsolutePath(), shown().getArguments().getString(VoiceListFragment.Companion.getARG_SRC()));
        assertEquals(tempDir().getAbsolutePath(), shown().getArguments().getString(VoiceListFragment.Companion.getARG_DEST()));
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof VoiceListFragment);
    }

    @Test
    public void deniedStorageGivesARowThatOpensThisAppsSettings() {
        NavigationApp.install();
        launchVoiceList();
        // The launch itself requested storage permission; its request code is reused so that the
        // denial is delivered as the answer to that request.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        Intent settings = clickInfoButton();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.cyvavia.voice", settings.getDataString());
    }

    @Test
    public void withoutTheNavigationAppTheRowOpensTheStoreOrToastsThatThereIsNone() throws Exception {
        NavigationApp.putSamplePack("sample");
        grantStorage();
        launchVoiceList();
        assertEquals("market://details?id=com.sygic.aura", clickInfoButton().getDataString());
        // From here on, Robolectric throws ActivityNotFoundException for an intent that no
        // activity resolves, so the store intent fails and the noStore toast appears instead.
        shadowOf(app).checkActivities(true);
        clickInfoButton();
        assertEquals(activity.getString(R.string.noStore), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAValidPackTheRowLaunchesTheNavigationApp() throws Exception {
        NavigationApp.install();
        File pack = NavigationApp.putSamplePack("sample");
        // Without a Language= line, the provider reports an empty language for this pack, and the
        // row then offers noVoicesBtn.
        Files.write(new File(pack, "info2.ini").toPath(), "Name=Sample\n".getBytes());
        grantStorage();
        launchVoiceList();
        assertEquals(activity.getString(R.string.noVoicesBtn), text(row(R.id.voice_list_recycler, 0), R.id.info_button));
        assertEquals(NavigationApp.PACKAGE, clickInfoButton().getComponent().getPackageName());
    }
}
