package com.bd.phonedvr.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bd.phonedvr.databinding.FragmentTabDvrBinding
import com.bd.phonedvr.ui.base.BaseFragment

/**
 * The DVR tab: the connect button, the loading view and the connection status.
 */
class TabDvrFragment : BaseFragment() {

    private var _binding: FragmentTabDvrBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentTabDvrBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
