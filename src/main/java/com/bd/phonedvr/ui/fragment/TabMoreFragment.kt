/*
 * Shows the More tab, whose two rows open the app settings screen and the about screen through the
 * host activity's safeStartActivity. The binding is made in onCreateView and dropped in
 * onDestroyView.
 */
package com.bd.phonedvr.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bd.phonedvr.databinding.FragmentTabMoreBinding
import com.bd.phonedvr.ui.AboutUsActivity
import com.bd.phonedvr.ui.AppSettingsActivity
import com.bd.phonedvr.ui.base.BaseActivity
import com.bd.phonedvr.ui.base.BaseFragment

/**
 * The More tab: app settings and about us.
 */
class TabMoreFragment : BaseFragment() {

    private var _binding: FragmentTabMoreBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; read outside that span, the !! throws.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentTabMoreBinding.inflate(inflater, container, false)
        binding.moreAppSettingsLayout.setOnClickListener {
            (activity as BaseActivity).safeStartActivity(Intent(activity, AppSettingsActivity::class.java))
        }
        binding.moreAboutUsLayout.setOnClickListener {
            (activity as BaseActivity).safeStartActivity(Intent(activity, AboutUsActivity::class.java))
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped to free the destroyed view
        // tree.
        _binding = null
    }
}
