/*
 * Runs a first-run walkthrough. Resource arrays of pictures, texts and titles become pages in a
 * ViewPager, and a page indicator follows that pager. The start button's text switches to
 * frw_start once the last page is selected. Tapping the start button on any page stores
 * PREF_IS_FRW as false, which SplashFragment reads with a default of true, and then swaps in
 * VoiceListFragment with the packs action.
 */
package com.cyvavia.voice.fragments

import android.content.res.TypedArray
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.cyvavia.voice.R
import com.cyvavia.voice.adapters.FrwPagerAdapter
import com.cyvavia.voice.databinding.FragmentFrwBinding
import com.cyvavia.voice.interfaces.FragmentManagerInterface

class FrwFragment : AbstractFragment() {

    companion object {
        /**
         * Preference key read by SplashFragment, where an absent value counts as true, so the
         * walkthrough keeps appearing until the start button is tapped.
         */
        const val PREF_IS_FRW = "pref_is_frw"
    }

    private lateinit var mBinding: FragmentFrwBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mBinding = FragmentFrwBinding.inflate(inflater, container, false)
        mBinding.startButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Save in preferences that FRW was shown
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putBoolean(PREF_IS_FRW, false).apply()
                startApp()
            }
        })

        // The pager gets its adapter here, before the indicator is bound to it.
        loadPages()
        mBinding.pagerIndicator.setViewPager(mBinding.viewPager)
        mBinding.pagerIndicator.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // With four pages endPosition is 3, so the label changes only on reaching the
                // fourth page.
                val endPosition = mBinding.viewPager.adapter!!.count - 1
                if (position == endPosition) {
                    mBinding.startButton.setText(R.string.frw_start)
                }
            }
        })

        return mBinding.root
    }

    private fun loadPages() {
        val pictures: TypedArray = resources.obtainTypedArray(R.array.frw_pictures)
        val texts: TypedArray = resources.obtainTypedArray(R.array.frw_texts)
        val titles: TypedArray = resources.obtainTypedArray(R.array.frw_titles)
        // The three arrays are read in parallel by index, with the picture count as the page
        // count; an entry that isn't a resource yields 0.
        val size = pictures.length()
        val listPictures = ArrayList<Int>(size)
        val listTexts = ArrayList<Int>(size)
        val listTitles = ArrayList<Int>(size)
        for (i in 0 until size) {
            listPictures.add(pictures.getResourceId(i, 0))
            listTexts.add(texts.getResourceId(i, 0))
            listTitles.add(titles.getResourceId(i, 0))
        }
        // Recycled only after all ids are copied out, since a recycled TypedArray must not be read
        // again.
        pictures.recycle()
        texts.recycle()
        titles.recycle()

        mBinding.viewPager.adapter = FrwPagerAdapter(childFragmentManager, listPictures, listTexts,
                listTitles)
    }

    private fun startApp() {
        val args = Bundle()
        // The activity must implement FragmentManagerInterface or the cast throws; the packs
        // action and the tag match SplashFragment's path for returning users.
        args.putString(VoiceListFragment.ARG_ACTION, VoiceListFragment.ACT_PACKS)
        (activity as FragmentManagerInterface).replaceFragment(VoiceListFragment::class.java,
                "splash", false, args)
    }
}
