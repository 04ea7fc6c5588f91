/*
 * Stand-in for the navigation app (package com.sygic.aura), a host program that can't be had here.
 * Its voices provider lists each pack folder under <external storage>/voices that holds an
 * info2.ini, with the Name= and Language= of that file. install() registers the provider and marks
 * the app installed, with a launch intent, by Robolectric's own means, as the device would.
 */
package com.cyvavia.voice.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class NavigationApp extends ContentProvider {

    public static final String PACKAGE = "com.sygic.aura";

    public static File voicesDir() {
        return new File(Environment.getExternalStorageDirectory(), "voices");
    }

    public static void install() {
        Robolectric.setupContentProvider(NavigationApp.class, "com.sygic.aura.voicesprovider");
        ComponentName main = new ComponentName(PACKAGE, PACKAGE + ".MainActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /**
     * Puts a copy of the sample pack (stubs/samplepack) into the voices folder as folderName.
     */
    public static File putSamplePack(String folderName) throws IOException {
        File pack = new File(voicesDir(), folderName);
        pack.mkdirs();
        for (File f : new File("stubs/samplepack").listFiles())
            Files.copy(f.toPath(), new File(pack, f.getName()).toPath());
        return pack;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"path", "lang", "name"});
        File[] packs = voicesDir().listFiles();
        if (packs == null)
            return cursor;
        Arrays.sort(packs);
        for (File pack : packs) {
            File ini = new File(pack, "info2.ini");
            if (!ini.isFile())
                continue;
            String name = "";
            String lang = "";
            try {
                for (String line : Files.readAllLines(ini.toPath())) {
                    if (line.startsWith("Name="))
                        name = line.substring("Name=".length());
                    else if (line.startsWith("Language="))
                        lang = line.substring("Language=".length());
                }
            } catch (IOException e) {
                continue;
            }
            cursor.addRow(new Object[]{pack.getAbsolutePath(), lang, name});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
