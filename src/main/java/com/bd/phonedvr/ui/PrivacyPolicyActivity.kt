/*
 * Shows a privacy policy screen: onCreate reads the raw resource privacy_policy once into a text
 * view, and the toolbar's up arrow and both the agree and disagree buttons just close the
 * activity.
 */
package com.bd.phonedvr.ui

import android.os.Bundle
import com.bd.phonedvr.R
import com.bd.phonedvr.databinding.ActivityPrivacyPolicyBinding
import com.bd.phonedvr.ui.base.BaseActivity

class PrivacyPolicyActivity : BaseActivity() {

    private lateinit var binding: ActivityPrivacyPolicyBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPrivacyPolicyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolBar)
        supportActionBar?.setDefaultDisplayHomeAsUpEnabled(true)
        binding.toolBar.setNavigationOnClickListener { finish() }
        binding.disagreeBtn.setOnClickListener { finish() }
        binding.agreeBtn.setOnClickListener { finish() }
        val inputStream = resources.openRawResource(R.raw.privacy_policy)
        // The buffer is sized from available() and filled by a single read call, then decoded with
        // the platform default charset.
        val buffer = ByteArray(inputStream.available())
        inputStream.read(buffer)
        val content = String(buffer)
        inputStream.close()
        binding.contentTv.text = content
    }
}
