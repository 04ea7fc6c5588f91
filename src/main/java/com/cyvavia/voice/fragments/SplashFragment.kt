/*
 * Shows a splash view for two seconds, then replaces itself with either the first-run walkthrough
 * or the voice pack list, depending on PREF_IS_FRW. The delay is an RxJava Maybe that emits
 * nothing and completes after two seconds. Its Disposable is kept so that onDestroyView can cancel
 * it.
 */
package com.cyvavia.voice.fragments

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cyvavia.voice.databinding.FragmentSplashBinding
import com.cyvavia.voice.interfaces.FragmentManagerInterface
import io.reactivex.Maybe
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import java.util.concurrent.TimeUnit

class SplashFragment : AbstractFragment() {

    private var mTimer: Disposable? = null

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setHasOptionsMenu(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val binding = FragmentSplashBinding.inflate(inflater, container, false)
        // An empty Maybe completes with no item, so the delay only postpones completion, and
        // doOnComplete then triggers navigation.
        mTimer = Maybe.empty<Any>().delay(2, TimeUnit.SECONDS)
                .doOnComplete(object : Action {
                    override fun run() {
                        replaceSplashScreen()
                    }
                })
                .subscribe()


        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A splash left before its 2 s navigates nowhere.
        mTimer?.dispose()
    }

    private fun replaceSplashScreen() {
        // If the fragment has detached by then, there is no context and no navigation happens.
        val ctx = context ?: return
        // If the context is not a FragmentManagerInterface, fmi is null and neither branch
        // navigates.
        val fmi = ctx as? FragmentManagerInterface
        val sp = PreferenceManager.getDefaultSharedPreferences(ctx)
        // Defaults to true, so a fresh install shows the walkthrough; FrwFragment stores false
        // once its start button is tapped.
        if (sp.getBoolean(FrwFragment.PREF_IS_FRW, true)) {
            // Show FRW
            fmi?.replaceFragment(FrwFragment::class.java, "frw", false)
        } else {
            val args = Bundle()
            args.putString(VoiceListFragment.ARG_ACTION, VoiceListFragment.ACT_PACKS)
            fmi?.replaceFragment(VoiceListFragment::class.java, "splash", false, args)
        }
    }
}
