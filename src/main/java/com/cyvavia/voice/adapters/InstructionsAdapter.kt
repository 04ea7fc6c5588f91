/*
 * Builds a list of voice sound entries and shows it in a RecyclerView. It unpacks navigation.pak
 * from a source directory into a destination directory, then lists the .wav files found there. The
 * constructor runs this fill at once, and a failed unpack adds no entries. A .wav entry counts as
 * done when a matching .pcm file exists, and isOneChecked records whether any entry is done.
 * Tapping a row passes that entry's file path to the listener registered through
 * setOnItemClickListener.
 */
package com.cyvavia.voice.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.cyvavia.voice.R
import com.cyvavia.voice.data.FileListEntry
import com.cyvavia.voice.helpers.FileHelper
import com.cyvavia.voice.helpers.FormatHelper
import com.cyvavia.voice.helpers.NativeWrapper

import java.io.File
import java.io.IOException
import java.util.Collections

class InstructionsAdapter(private val mContext: Context?, src: String?, dest: String?) : RecyclerView.Adapter<InstructionsAdapter.ViewHolder>() {

    /**
     * Only ever set to true by getVoiceSounds, never reset, so it stays true across later fills.
     */
    var isOneChecked: Boolean = false
        private set

    private val mFileListEntries = ArrayList<FileListEntry>()
    private var mOnClickListener: OnItemClickListener? = null

    init {
        fillByVoiceFiles(src, dest)
    }

    /**
     * Returns without change when either path is null or src is not an existing directory, and
     * creates dst if it is missing. A second call appends to the entries already held without
     * clearing them.
     */
    fun fillByVoiceFiles(src: String?, dst: String?) {
        if (src == null || dst == null) {
            return
        }
        val srcDir = File(src)
        if (!srcDir.exists() || !srcDir.isDirectory) {
            return
        }
        val destDir = File(dst)
        if (!destDir.exists()) {
            destDir.mkdirs()
        }
        // try to unpack pak files
        if (!NativeWrapper.nativeUnpackFiles(File(srcDir, "navigation.pak").absolutePath, "${destDir.absolutePath}/")) {
            // Unpack reported failure: only a toast is shown, and the list gets no new entries.
            Toast.makeText(mContext, R.string.corruptedPak, Toast.LENGTH_SHORT).show()
        } else {
            // A failed copy of test.wav is only logged, so the listing below still runs.
            try {
                FileHelper.copyFile(File(srcDir, "test.wav"), File(destDir, "test.wav"))
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // get files
            getVoiceSounds(destDir)
        }
    }

    /**
     * A .wav file counts as done when some .pcm path, after FormatHelper.removeLastExt, exactly
     * equals its absolute path. That match is case-sensitive, while the .wav suffix test ignores
     * case.
     */
    private fun getVoiceSounds(destDir: File) {
        val files = destDir.listFiles()
        val pcmFiles = FileHelper.getListFiles(destDir, ".pcm")
        val pcmList = ArrayList<String>()
        for (pcmFile in pcmFiles)
            pcmList.add(FormatHelper.removeLastExt(pcmFile.absolutePath))
        for (file in files) {
            val filePath = file.absolutePath
            if (filePath.toLowerCase().endsWith(".wav")) {
                val done = pcmList.contains(file.absolutePath)
                isOneChecked = isOneChecked or done
                mFileListEntries.add(FileListEntry(file.name, filePath, done))
            }
        }
        // Sorts by FileListEntry.compareTo, so known prompt names follow their fixed order and
        // other names come after them.
        Collections.sort(mFileListEntries)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.file_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entry = mFileListEntries[position]
        holder.vTitle.text = entry.title
        // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned whether or not
        // the check shows.
        if (entry.isDone) {
            holder.vCheck.visibility = View.VISIBLE
        } else {
            holder.vCheck.visibility = View.INVISIBLE
        }
    }

    override fun getItemCount(): Int {
        return mFileListEntries.count()
    }

    fun setOnItemClickListener(mItemClickListener: OnItemClickListener) {
        mOnClickListener = mItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(destFile: String)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var vTitle: TextView
        var vCheck: ImageView
        init {
            vTitle = itemView.findViewById(R.id.title)
            vCheck = itemView.findViewById(R.id.action_icon)
            itemView.isClickable = true
            itemView.setOnClickListener(this)
        }
        override fun onClick(v: View) {
            if (mOnClickListener != null) {
                // Clicks made before any listener is set are ignored; layoutPosition indexes the
                // same list that onBindViewHolder reads.
                mOnClickListener!!.onItemClick(mFileListEntries[layoutPosition].destFile)
            }
        }
    }
}
