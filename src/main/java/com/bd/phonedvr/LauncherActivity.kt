/*
 * Shows the launch layout and, one second later, opens MainActivity and finishes itself.
 */
package com.bd.phonedvr

import android.content.Intent
import android.os.Bundle
import com.bd.phonedvr.databinding.ActivityLauncherBinding
import com.bd.phonedvr.ui.base.BaseActivity

/**
 * The launcher: shows the launch screen for a moment, then opens MainActivity.
 */
class LauncherActivity : BaseActivity() {

    private lateinit var binding: ActivityLauncherBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLauncherBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.root.postDelayed({
            // If the user left during the delay, the activity is finishing and MainActivity is not
            // opened.
            if (!isFinishing) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }, 1000)
    }
}
