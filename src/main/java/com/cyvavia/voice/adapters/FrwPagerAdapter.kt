/*
 * Serves a pager one page fragment per index, built from the values at that same index in the
 * image, text and title lists.
 */
package com.cyvavia.voice.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.cyvavia.voice.fragments.FrwPageFragment

class FrwPagerAdapter(fm: FragmentManager, private val mImages: List<Int>, private val mTexts: List<Int>, private val mTitles: List<Int>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return FrwPageFragment.newInstance(mImages[position], mTexts[position], mTitles[position])
    }

    override fun getCount(): Int {
        // Page count follows mImages alone, so mTexts and mTitles must be at least as long or
        // getItem throws.
        return mImages.size
    }
}
