/*
 * Lists instructions for one voice in a RecyclerView and lets the user open an entry or export.
 * Source and destination strings come from the arguments and feed InstructionsAdapter, and export
 * passes them on to FinishFragment. A tapped item's destination file goes to AudioFragment. The
 * toolbar inflates its own menu, which onCreateView wires by hand to onPrepareOptionsMenu and
 * onOptionsItemSelected.
 */
package com.cyvavia.voice.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvavia.voice.R
import com.cyvavia.voice.adapters.InstructionsAdapter
import com.cyvavia.voice.interfaces.FragmentManagerInterface

class InstructionsFragment : AbstractFragment() {

    private lateinit var mInstructionsAdapter: InstructionsAdapter

    /**
     * Both stay null when no arguments are given and are then passed as null to the adapter and to
     * FinishFragment.
     */
    private var mSrc: String? = null
    private var mDest: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_voice_instructions, container, false)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        val args = arguments
        if (args != null) {
            // Without arguments the title is not set here.
            toolbar.title = args.getString(VoiceListFragment.ARG_VOICE_NAME)
        }
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                performHomeAction()
            }
        })
        val recyclerView = view.findViewById<RecyclerView>(R.id.voice_instructions_recycler)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        if (args != null) {
            mSrc = args.getString(VoiceListFragment.ARG_SRC)
            mDest = args.getString(VoiceListFragment.ARG_DEST)
        }
        // Created before onPrepareOptionsMenu is called below, which reads it; reversing the order
        // would touch an uninitialized lateinit property.
        mInstructionsAdapter = InstructionsAdapter(context, mSrc, mDest)
        mInstructionsAdapter.setOnItemClickListener(object : InstructionsAdapter.OnItemClickListener {
            // The tapped item's destination file becomes AudioFragment's ARG_ORIG_FILE; the
            // activity must implement FragmentManagerInterface or the cast throws.
            override fun onItemClick(destFile: String) {
                val bundle = Bundle()
                bundle.putString(AudioFragment.ARG_ORIG_FILE, destFile)
                (activity as FragmentManagerInterface).replaceFragment(AudioFragment::class.java,
                        "audio", true, bundle)
            }
        })
        recyclerView.adapter = mInstructionsAdapter

        toolbar.inflateMenu(R.menu.instructions_menu)
        val menu = toolbar.menu
        // Called directly so that export starts enabled only if the adapter already reports a
        // checked item, since this menu belongs to the toolbar rather than passing through the
        // usual options-menu callbacks.
        onPrepareOptionsMenu(menu)
        // Toolbar clicks are routed into onOptionsItemSelected, so the toolbar and any framework
        // options menu share one handler.
        toolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                return onOptionsItemSelected(item)
            }
        })

        return view
    }

    private fun onActionExport() {
        val args = Bundle()
        args.putString(FinishFragment.ARG_DESTINATION, mDest)
        args.putString(FinishFragment.ARG_SOURCE, mSrc)
        (activity as FragmentManagerInterface).replaceFragment(FinishFragment::class.java,
                "finish", false, args)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Disable menu items which demand something checked
        val item: MenuItem? = menu.findItem(R.id.action_export)
        // findItem gives null for a menu without action_export, so such a menu is left as is.
        item?.isEnabled = mInstructionsAdapter.isOneChecked
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_export -> {
                onActionExport()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }
}
