/*
 * Shared lifecycle and UI helpers for the app's screens. onCreate adds each activity to App's list
 * and onDestroy removes it. That removal comes after any loading or progress dialog is dismissed.
 * attachBaseContext wraps the context with the language LanguageUtil reports before anything else
 * runs. Both dialogs are built lazily, once per activity, and reused by later show calls. The
 * toolbar, orientation and full-screen helpers only change this activity's action bar and window.
 */
package com.bd.phonedvr.ui.base

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.bd.dvrkit.MyLog
import com.bd.phonedvr.ApiCompat
import com.bd.phonedvr.App
import com.bd.phonedvr.LanguageUtil
import com.bd.phonedvr.R
import com.bd.phonedvr.databinding.DialogLoadingViewBinding
import com.bd.phonedvr.databinding.DialogProgressViewBinding

/**
 * Base of every screen: keeps App's activity list, applies the saved language, and offers the
 * toast, loading and progress dialogs, orientation and full-screen helpers the screens share.
 */
open class BaseActivity : AppCompatActivity() {

    private var mLoadingDialog: Dialog? = null
    private var mLoadingBinding: DialogLoadingViewBinding? = null
    private var mProgressDialog: Dialog? = null
    private var mProgressBinding: DialogProgressViewBinding? = null

    override fun attachBaseContext(newBase: Context) {
        // Runs before onCreate, so every string and resource a screen loads comes from the wrapped
        // context.
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, LanguageUtil.getLanguage(newBase)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.addActivity(this)
    }

    /**
     * A screen's title is its tool_bar_title; the Toolbar shows the back arrow that its navigation
     * listener serves.
     */
    override fun setSupportActionBar(toolbar: Toolbar?) {
        super.setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy() so a dialog still showing is not left on a destroyed
        // window.
        hideLoading()
        hideProgress()
        App.removeActivity(this)
        super.onDestroy()
    }

    fun safeStartActivity(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // A missing target is only logged; the caller gets no sign that nothing started.
            MyLog.e("UI", "safeStartActivity: $e")
        }
    }

    fun toast(gravity: Int, resId: Int) {
        App.makeToast(this, gravity, resId).show()
    }

    fun toast(gravity: Int, text: String) {
        App.makeToast(this, gravity, text).show()
    }

    fun showLoading() {
        showLoading(R.string.app_common_loading)
    }

    fun showLoading(resId: Int) {
        // Dialog and binding are made once; later calls only change the text, so the last resId
        // wins.
        if (mLoadingDialog == null) {
            val binding = DialogLoadingViewBinding.inflate(layoutInflater)
            mLoadingBinding = binding
            mLoadingDialog = Dialog(this, R.style.UIDialogStyle).apply {
                setContentView(binding.root)
                // Back cannot close it; only hideLoading() or onDestroy() does.
                setCancelable(false)
            }
        }
        mLoadingBinding?.tipTv?.setText(resId)
        // Skipped while finishing, and never shown twice.
        if (!isFinishing && mLoadingDialog?.isShowing == false) mLoadingDialog?.show()
    }

    fun hideLoading() {
        mLoadingDialog?.dismiss()
    }

    fun showProgress() {
        if (mProgressDialog == null) {
            val binding = DialogProgressViewBinding.inflate(layoutInflater)
            // Long math keeps value*100 from overflowing Int: 30 of 200 gives 15%; a max of 0
            // shows 0% rather than dividing by zero.
            binding.uiProgress.setUIProgressBarTextGenerator { _, value, maxValue ->
                if (maxValue == 0) "0%" else (value.toLong() * 100 / maxValue).toString() + "%"
            }
            mProgressBinding = binding
            mProgressDialog = Dialog(this, R.style.UIDialogStyle).apply {
                setContentView(binding.root)
                setCancelable(false)
            }
        }
        // Each show starts at 0 of 0, so a reused dialog does not show the last run's value.
        updateProgress(0, 0)
        if (!isFinishing && mProgressDialog?.isShowing == false) mProgressDialog?.show()
    }

    fun hideProgress() {
        mProgressDialog?.dismiss()
    }

    fun updateProgress(current: Int, total: Int) {
        mProgressBinding?.uiProgress?.setMaxValue(total)
        mProgressBinding?.uiProgress?.setProgress(current)
    }

    fun forceOrientationLandscape() {
        // Sensor landscape follows the device between both landscape directions.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    fun forceOrientationPortrait() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    fun changeToFullScreen() {
        // Cutout mode exists only from API 28; below that only the flags apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val params = window.attributes
            ApiCompat.setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
            window.attributes = params
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Immersive sticky: the bars come back on a swipe and hide again by themselves.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    fun changeToNotFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val params = window.attributes
            ApiCompat.setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT)
            window.attributes = params
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // One write clears every system UI flag changeToFullScreen set.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }
}
