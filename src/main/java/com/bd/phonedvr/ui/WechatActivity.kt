/*
 * Shows a screen whose button copies the bundled QR code image into a file named qr_code.png,
 * passing it through App.saveJpeg and then App.saveImageFile, and then shows a toast with the
 * result.
 */
package com.bd.phonedvr.ui

import android.os.Bundle
import android.view.Gravity
import com.bd.phonedvr.App
import com.bd.phonedvr.R
import com.bd.phonedvr.databinding.ActivityWechatBinding
import com.bd.phonedvr.ui.base.BaseActivity

class WechatActivity : BaseActivity() {

    private lateinit var binding: ActivityWechatBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWechatBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolBar)
        supportActionBar?.setDefaultDisplayHomeAsUpEnabled(true)
        binding.toolBar.setNavigationOnClickListener { finish() }
        binding.saveQrCodeBtn.setOnClickListener {
            val destination = App.getSavePicturesFile("qr_code.png")
            // A file that exists but is empty does not count as saved, so a zero-length leftover
            // is written over rather than reported as already present.
            if (destination.exists() && destination.length() > 0) {
                toast(Gravity.BOTTOM, R.string.app_save_exists)
                return@setOnClickListener
            }
            App.saveJpeg(this, R.mipmap.qr_code, destination)
            App.saveImageFile(this, destination)
            toast(Gravity.BOTTOM, R.string.app_save_success)
        }
    }
}
