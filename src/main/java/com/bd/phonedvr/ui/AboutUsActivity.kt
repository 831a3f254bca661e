/*
 * Shows the app version, lets the user check for and download an update, and shows the download
 * progress in a circular bar. onCreate wires the toolbar and row clicks and registers one listener
 * with the UpdateManager singleton; onDestroy unregisters it. Tapping the update row calls
 * checkUpdate, and the manager reports back through the listener: checking, no update, network
 * errors, a new version (which opens the confirm dialog), progress, and install. Every callback
 * does its view work inside runOnUiThread.
 */
package com.bd.phonedvr.ui

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.bd.dvrkit.Util
import com.bd.phonedvr.R
import com.bd.phonedvr.UpdateManager
import com.bd.phonedvr.databinding.ActivityAboutUsBinding
import com.bd.phonedvr.ui.base.BaseActivity
import com.kongzue.dialogx.DialogX
import com.kongzue.dialogx.dialogs.MessageDialog

 class AboutUsActivity: BaseActivity() {

    private lateinit var binding: ActivityAboutUsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutUsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolBar)
        supportActionBar?.setDefaultDisplayHomeAsUpEnabled(true)
        binding.toolBar.setNavigationOnClickListener { finish() }

        // The version name gets a "v" prefix in front of it.
        binding.appVersion.setText("v" + Util.getVersionName(this))

        binding.wechatLayout.setOnClickListener{
            safeStartActivity(Intent(this, WechatActivity::class.java))
        }

        binding.updateLayout.setOnClickListener{
            checkUpdate()
        }

        binding.privacyPolicyClick.setOnClickListener{
            safeStartActivity(Intent(this, PrivacyPolicyActivity::class.java))
        }
        // Only the update row stays visible, so the WeChat and privacy-policy click listeners set
        // above fire only if these rows are shown again.
        binding.wechatLayout.visibility = View.GONE
        binding.wechatLayoutDivider.visibility = View.GONE
        binding.updateLayout.visibility = View.VISIBLE
        binding.updateLayoutDivider.visibility = View.VISIBLE
        binding.privacyPolicyClick.visibility = View.GONE

        // This runs before hasUpdate, so the icon choice below uses whatever version data it has
        // loaded.
        UpdateManager.getInstance().loadLocalNewVersion(this)
        if (UpdateManager.getInstance().hasUpdate(this)) binding.right.setImageResource(R.mipmap.icon_tip_new)
        else binding.right.setImageResource(R.mipmap.icon_arrow_right)

        // Integer percent with zero max guarded, e.g. progress 37 of max 120 gives 3700 / 120 =
        // 30, shown as "30%".
        binding.circle.setUIProgressBarTextGenerator { bar, progress, maxProgress ->
            if(maxProgress == 0) "0%" else (progress*100/maxProgress).toString()+"%"
        }

        // This is the only listener registered here; onDestroy's unregister takes no argument.
        UpdateManager.getInstance().register(object : UpdateManager.UpdateListener {
            override fun onNetworkUnavailable() {
                runOnUiThread {
                    hideLoading()
                    toast(Gravity.BOTTOM, R.string.app_network_unavailable)
                }
            }

            override fun onNetworkAnomaly() {
                runOnUiThread {
                    hideLoading()
                    toast(Gravity.BOTTOM, R.string.app_network_anomaly)
                }
            }

            override fun onChecking() {
                runOnUiThread { showLoading(R.string.detect_updates) }
            }

            override fun onNoUpdates() {
                runOnUiThread {
                    hideLoading()
                    toast(Gravity.BOTTOM, R.string.no_updates)
                }
            }

            override fun onNewUpdates(version:UpdateManager.Version?) {
                runOnUiThread {
                    hideLoading()
                    binding.right.setImageResource(R.mipmap.icon_tip_new)
                    // A null version here throws, because of the non-null assertion.
                    showUpdate(version!!)
                }
            }

            // Swaps the arrow for the progress circle and resets its max on each call, so a
            // changing total is followed.
            override fun onUpdateProgress(total:Int, current:Int) {
                runOnUiThread{
                    binding.right.visibility = View.GONE
                    binding.circle.visibility = View.VISIBLE
                    binding.circle.setMaxValue(total)
                    binding.circle.setProgress(current)
                }
            }

            override fun onUpdateError() {
                runOnUiThread{ }
            }

            override fun onUpdateInstall(filename:String?) {
                runOnUiThread{
                    UpdateManager.installApp(baseContext, filename)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        UpdateManager.getInstance().unregister()
    }

    /**
     * Held so showUpdate can tell whether a dialog is already showing.
     */
    private var mDialog: MessageDialog? = null
     private fun checkUpdate(){
         UpdateManager.getInstance().checkUpdate(this)
     }
     private fun showUpdate(version:UpdateManager.Version){
         // This keeps repeated onNewUpdates calls from stacking several update dialogs.
         if(mDialog?.isShow == true) return
         mDialog = MessageDialog.build()
             .setTheme(DialogX.THEME.LIGHT)
             .setTitle(R.string.version_update)
             .setMessage(version.versionName)
             .setCancelable(true)
             .setOkButton(R.string.app_common_confirm, { _, v ->
                 UpdateManager.getInstance().startUpdate(baseContext)
                 // Returning false lets the dialog close after the download is started.
                 false
             })
             .setCancelButton(R.string.app_common_cancel, { _, v ->
                 UpdateManager.getInstance().stopUpdate(baseContext)
                 // Cancelling tells the manager to stop the update, not just hide the dialog.
                 false
             })
             .setOnBackPressedListener { baseDialog -> false }
             .show()
     }
}
