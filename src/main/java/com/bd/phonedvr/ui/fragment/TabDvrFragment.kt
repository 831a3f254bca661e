package com.bd.phonedvr.ui.fragment

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bd.dvrkit.AbstractDvr
import com.bd.dvrkit.AbstractDvr.DvrCallbackMsg
import com.bd.dvrkit.DvrManager
import com.bd.phonedvr.R
import com.bd.phonedvr.databinding.FragmentTabDvrBinding
import com.bd.phonedvr.ui.DvrPreviewActivity
import com.bd.phonedvr.ui.base.BaseActivity
import com.bd.phonedvr.ui.base.BaseFragment
import git.my.lib.util.NetworkUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The DVR tab: the connect button, the loading view and the connection status. The button asks
 * DvrManager to connect the camera the phone can reach; the status follows the connect events, and
 * a camera that is ready opens the live preview.
 */
class TabDvrFragment : BaseFragment() {

    private var _binding: FragmentTabDvrBinding? = null
    private val binding get() = _binding!!

    // a camera answered and has not reached INITIALIZED yet
    private var isAnswered = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentTabDvrBinding.inflate(inflater, container, false)
        binding.connectBtn.setOnClickListener { connect() }
        EventBus.getDefault().register(this)
        // A camera already set up shows at once, because its INITIALIZED event has already passed.
        if (DvrManager.getInstance().dvr.isInitialized) {
            showConnected()
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        _binding = null
    }

    private fun connect() {
        val manager = DvrManager.getInstance()
        // An initialized camera goes straight to preview without reconnecting.
        if (manager.dvr.isInitialized) {
            showConnected()
            goDvrPreviewActivity()
        } else if (manager.connect()) {
            showStatus(R.string.tab_dvr_wait_device, true)
        } else {
            // Nothing the phone reaches is a camera: a USB device that isn't one, a Wi-Fi network
            // outside the cameras' subnets, or nothing at all.
            val usbManager = requireContext().getSystemService(Context.USB_SERVICE) as UsbManager
            val ip = NetworkUtil.getIpAddressByWifi(requireContext())
            // accessoryList may be null, and any attached USB device or accessory counts as an
            // unknown device.
            if (usbManager.deviceList.isNotEmpty() || !usbManager.accessoryList.isNullOrEmpty()) {
                showStatus(R.string.tab_dvr_unknown_device, false)
            } else if (ip.isNotEmpty() && ip != "0.0.0.0") {
                showStatus(R.string.tab_dvr_unknown_wifi, false)
            } else {
                showStatus(R.string.tab_dvr_not_found, false)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(eventMsg: AbstractDvr.EventMessage) {
        when (eventMsg.code) {
            DvrCallbackMsg.ON_UNCONNECTED_CALLBACK -> showStatus(R.string.tab_dvr_not_found, false)
            DvrCallbackMsg.ON_CONNECTING_CALLBACK -> showStatus(R.string.tab_dvr_wait_device, true)
            // The "waiting" status stays shown; this only records the answer for a later
            // disconnect.
            DvrCallbackMsg.ON_CONNECTED_CALLBACK -> isAnswered = true
            // A camera that answered but dropped before its setup finished is none the app knows.
            DvrCallbackMsg.ON_DISCONNECTED_CALLBACK -> showStatus(if (isAnswered) R.string.tab_dvr_unknown_device else R.string.tab_dvr_not_found, false)
            DvrCallbackMsg.ON_INITIALIZED_CALLBACK -> {
                showConnected()
                goDvrPreviewActivity()
            }
        }
    }

    private fun showStatus(resId: Int, waiting: Boolean) {
        // Any final status ends the answered state, so a later disconnect reports "not found". It
        // is updated even without a view.
        if (!waiting) isAnswered = false
        val b = _binding ?: return
        b.connectLv.visibility = if (waiting) View.VISIBLE else View.GONE
        b.connectTv.setText(resId)
    }

    private fun showConnected() {
        // A ready camera is no longer just answered.
        isAnswered = false
        val b = _binding ?: return
        b.connectLv.visibility = View.GONE
        b.connectTv.text = DvrManager.getInstance().dvr.displayName
    }

    private fun goDvrPreviewActivity() {
        // Nothing is started if the fragment is detached.
        val activity = activity as BaseActivity? ?: return
        activity.safeStartActivity(Intent(activity, DvrPreviewActivity::class.java))
    }
}
