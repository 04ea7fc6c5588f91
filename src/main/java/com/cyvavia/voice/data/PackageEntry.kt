/*
 * Holds a voice package's directory, person name and language. It counts as valid only when all
 * three are non-empty.
 */
package com.cyvavia.voice.data

import android.os.Environment

import java.io.File

@Suppress("unused")
class PackageEntry(dir: String, name: String, lang: String) {

    var strDirectory = ""
    var strPersonName = ""
    var strLangName = ""

    init {
        strDirectory = dir
        strPersonName = name
        strLangName = lang
    }
    
    private fun basename(path: String): String {
        return File(path).name
    }
    
    /**
     * Example: strDirectory /a/b/en gives a path ending in /APP_TMP_DIR/en under the external
     * storage root.
     */
    fun getDestFile(): String {
        val sdcard = Environment.getExternalStorageDirectory()
        return "${sdcard.absolutePath}/SygicVoice/APP_TMP_DIR/${basename(strDirectory)}"
    }

    val isValid: Boolean
        get() = strDirectory.isNotEmpty() && strPersonName.isNotEmpty() && strLangName.isNotEmpty()
}
