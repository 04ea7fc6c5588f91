/*
 * Lists voice packages read from the content provider of the com.sygic.aura app, or hands the
 * adapter a status mode when storage permission is denied, that app is not installed, or no valid
 * packages are found. onCreateView inflates the binding, then either builds the list at once or
 * first requests write-storage permission, with onRequestPermissionsResult building it afterwards.
 * setupVoiceList picks the mode, builds a new VoicesAdapter and routes each click by that mode: a
 * package opens InstructionsFragment with source, destination and voice-name arguments, and the
 * other modes open app settings, the store listing, or the app itself.
 */
package com.cyvavia.voice.fragments

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.cyvavia.voice.R
import com.cyvavia.voice.adapters.VoicesAdapter
import com.cyvavia.voice.data.PackageEntry
import com.cyvavia.voice.databinding.FragmentVoiceListBinding
import com.cyvavia.voice.helpers.FileHelper
import com.cyvavia.voice.interfaces.FragmentManagerInterface

class VoiceListFragment : AbstractFragment() {

    private lateinit var mAdapter: VoicesAdapter
    /**
     * Only results carrying this code are handled in onRequestPermissionsResult; results with any
     * other code are ignored.
     */
    private val PERMISSION_REQUEST_CODE = 42
    private lateinit var mBinding: FragmentVoiceListBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = FragmentVoiceListBinding.inflate(inflater, container, false)
        val toolbar = mBinding.root.findViewById<Toolbar>(R.id.toolbar)
        // activity!! throws if the fragment is not attached to an activity.
        toolbar.title = activity!!.title
        mBinding.voiceListRecycler.setHasFixedSize(true)
        mBinding.voiceListRecycler.layoutManager = LinearLayoutManager(activity)

        // While the request is pending the recycler has no adapter, so the list stays blank until
        // onRequestPermissionsResult calls setupVoiceList.
        if (ContextCompat.checkSelfPermission(activity!!, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    PERMISSION_REQUEST_CODE)
        } else {
            setupVoiceList()
        }

        return mBinding.root
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // A single denied entry is enough for MODE_NO_PERMISSION. An empty grantResults array
            // contains no denial, so it takes the standard path and queries the provider.
            if (grantResults.contains(PackageManager.PERMISSION_DENIED)) {
                setupVoiceList(VoicesAdapter.MODE_NO_PERMISSION)
            } else {
                setupVoiceList()
            }
        }
    }

    private fun fillVoicePackages(): ArrayList<PackageEntry> {
        val voicesUri = Uri.parse("content://com.sygic.aura.voicesprovider/packages")
        val contentResolver = context!!.contentResolver
        // A null cursor ends the query with an empty list, which setupVoiceList then reports as
        // MODE_NO_SYGIC or MODE_NO_VOICES.
        val cursor = contentResolver.query(voicesUri, null, null, null, null)
                ?: return arrayListOf()

        val entries = ArrayList<PackageEntry>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                // Columns are looked up by name for each row, so their order in the provider does
                // not matter.
                val path = cursor.getString( cursor.getColumnIndex("path"))
                val lang = cursor.getString( cursor.getColumnIndex("lang"))
                val name = cursor.getString( cursor.getColumnIndex("name"))
                val entry = PackageEntry(path, name, lang)
                // Rows whose PackageEntry is not valid are dropped, so a provider returning only
                // such rows ends in MODE_NO_VOICES.
                if (entry.isValid) entries.add(entry)
            }
        }
        cursor.close()
        return entries
    }

    // Modes: voice list, storage permission missing, Sygic not installed, no voice packages
    private fun setupVoiceList(mode: Int = VoicesAdapter.MODE_STANDARD) {
        val entries: ArrayList<PackageEntry>
        var vType = mode

        // MODE_NO_PERMISSION skips the provider query and shows an empty list. Otherwise the
        // install check wins over the empty check, so a missing app reports MODE_NO_SYGIC even when
        // no packages were found.
        if (vType != VoicesAdapter.MODE_NO_PERMISSION) {
            entries = fillVoicePackages()
            if (!FileHelper.isSygicInstalled(context)) {
                vType = VoicesAdapter.MODE_NO_SYGIC
            } else if (entries.isEmpty()) {
                vType = VoicesAdapter.MODE_NO_VOICES
            }
        } else
            entries = ArrayList()

        // Each call builds a new adapter and replaces the previous one, so the list is rebuilt
        // rather than updated in place.
        mAdapter = VoicesAdapter(vType, entries)
        mAdapter.setOnItemClickListener(object : VoicesAdapter.OnItemClickListener {
            override fun onItemClick(type: Int, entry: PackageEntry?, view: TextView?) {
                when (type) {
                    // Only this branch reads entry and asserts it is non-null; the other branches
                    // ignore it.
                    VoicesAdapter.MODE_STANDARD -> {
                        val args = Bundle()
                        args.putString(ARG_ACTION, ACT_FILES)
                        args.putString(ARG_DEST, entry!!.getDestFile())
                        args.putString(ARG_SRC, entry.strDirectory)
                        args.putString(ARG_VOICE_NAME, entry.strPersonName)
                        (activity as FragmentManagerInterface).replaceFragment(InstructionsFragment::class.java, "instructions", true, args)
                    }
                    // Opens this app's own details page, where the storage permission can be
                    // granted by hand.
                    VoicesAdapter.MODE_NO_PERMISSION -> context!!.startActivity(openSettings("com.cyvavia.voice"))
                    VoicesAdapter.MODE_NO_SYGIC -> downloadSygic(context!!)
                    VoicesAdapter.MODE_NO_VOICES -> runSygic(context!!)
                }
            }
        })
        mBinding.voiceListRecycler.adapter = mAdapter
    }

    private fun openSettings(packageName: String): Intent {
        // From API 9 the public details action is used with a package URI, for example
        // "package:com.cyvavia.voice". Older releases reach the settings activity by explicit
        // class name instead, and the extra key differs: "pkg" on API 8, the longer key below
        // that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.data = Uri.parse("package:" + packageName)
            return intent
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
            intent.putExtra("pkg", packageName)
            return intent
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
            intent.putExtra("com.android.settings.ApplicationPkgName", packageName)
            return intent
        }
    }

    companion object {
        /**
         * Bundle keys and values shared with InstructionsFragment; ARG_ACTION carries ACT_FILES or
         * ACT_PACKS.
         */
        val ARG_ACTION = "action"
        val ACT_PACKS = "packs"
        val ACT_FILES = "files"
        val ARG_SRC = "src_file"
        val ARG_DEST = "dst_file"
        val ARG_VOICE_NAME = "voice_name"

        fun downloadSygic(context: Context) {
            try {
                // A market: URI needs a store app to handle it. Without one, startActivity throws
                // ActivityNotFoundException, and the user sees the noStore toast instead.
                val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sygic.aura"))
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(marketIntent)
            } catch (anf: ActivityNotFoundException) {
                Toast.makeText(context, R.string.noStore, Toast.LENGTH_LONG).show()
            }
        }

        /**
         * Used in MODE_NO_VOICES, where the app is installed, and starts its launcher activity
         * through the package manager.
         */
        fun runSygic(context: Context) =
                context.startActivity(context.packageManager.getLaunchIntentForPackage("com.sygic.aura"))
    }
}
