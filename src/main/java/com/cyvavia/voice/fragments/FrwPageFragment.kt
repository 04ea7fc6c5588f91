/*
 * Shows one walkthrough page. newInstance packs a drawable id and two string ids into the
 * fragment's arguments, and onCreateView reads them back into the image, text and title views.
 */
package com.cyvavia.voice.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.cyvavia.voice.databinding.FragmentFrwPageBinding

class FrwPageFragment : Fragment() {

    companion object {
        private const val ARG_IMAGE_ID = "image_id"
        private const val ARG_TEXT_ID = "text_id"
        private const val ARG_TITLE_ID = "title_id"

        /**
         * Keeping the ids in arguments rather than in fields lets the fragment manager rebuild the
         * page with the same content after recreation.
         */
        fun newInstance(@DrawableRes imageId: Int, @StringRes textId: Int, @StringRes
                        titleId: Int): Fragment {
            val fragment = FrwPageFragment()
            val args = Bundle()
            args.putInt(ARG_IMAGE_ID, imageId)
            args.putInt(ARG_TEXT_ID, textId)
            args.putInt(ARG_TITLE_ID, titleId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val binding = FragmentFrwPageBinding.inflate(inflater, container, false)
        // Without arguments the views keep whatever the layout defines.
        arguments?.let {
            binding.imageView.setImageResource(it.getInt(ARG_IMAGE_ID))
            binding.textView.setText(it.getInt(ARG_TEXT_ID))
            binding.titleView.setText(it.getInt(ARG_TITLE_ID))
        }

        return binding.root
    }
}
