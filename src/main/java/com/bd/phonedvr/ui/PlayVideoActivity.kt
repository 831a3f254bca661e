/*
 * Plays one file chosen elsewhere. isLocal is fixed in onCreate and decides which path every
 * control and the cleanup take. For a local file, mTicker polls the VideoView twice a second. For
 * a DVR file, the overridden onPlayback callbacks carry time and state. Both paths feed
 * onPlaybackTime and the state methods, which keep isPlaying and isStopped. Share and save need an
 * MP4, which withMp4 supplies by exporting other containers first. Download passes the file to
 * DownloadFileActivity, and delete removes it locally or on the DVR.
 */
package com.bd.phonedvr.ui

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.VideoView
import com.bd.dvrkit.AbstractDvr
import com.bd.dvrkit.DvrFile
import com.bd.dvrkit.DvrManager
import com.bd.dvrkit.Mylib
import com.bd.phonedvr.App
import com.bd.phonedvr.R
import com.bd.phonedvr.databinding.ActivityPlayVideoBinding
import com.bd.phonedvr.ui.base.BaseDvrActivity
import com.kongzue.dialogx.DialogX
import com.kongzue.dialogx.dialogs.MessageDialog
import java.io.File
import org.greenrobot.eventbus.EventBus

/**
 * Plays App.select: a local file with the platform player, a DVR file through the DVR's own
 * playback on the view it creates. Times are in seconds.
 */
class PlayVideoActivity : BaseDvrActivity() {

    private lateinit var binding: ActivityPlayVideoBinding

    /**
     * Null until the first updateViews call, so that call always lays the screen out.
     */
    private var isPortrait: Boolean ?= null                 // 横竖屏

    /**
     * Set from App.select in onCreate before anything reads it.
     */
    private lateinit var dvrFile: DvrFile                   // 当前播放的视频
    /**
     * Set once in onCreate; it picks the VideoView path or the DVR path in every handler and in
     * onDestroy.
     */
    private var isLocal: Boolean = true
    private var isPlaying: Boolean = false
    /**
     * onClickPlayPause reads this: a stopped file is started again from the beginning, while a
     * paused one is resumed.
     */
    private var isStopped: Boolean = false                  // 播放到结尾
    /**
     * While this is true, onPlaybackTime leaves the bar alone, so it does not jump under the
     * user's finger.
     */
    private var isTracking: Boolean = false                 // 拖动进度条中

    private var videoView: VideoView ?= null                // 本地播放
    private var previewView: View ?= null                   // DVR回放

    private var mDialog: MessageDialog ?= null              // 消息确认框

    /**
     * Bound to the main looper, so the ticker runs on the UI thread and may touch views.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    private val mTicker = object : Runnable {
        override fun run() {
            videoView?.let {
                // VideoView gives milliseconds and integer division turns them into seconds, e.g.
                // 65400 becomes 65. A duration under one second becomes 0, and onPlaybackTime then
                // leaves the bar unchanged.
                onPlaybackTime(it.currentPosition / 1000, it.duration / 1000)
            }
            // Schedules itself again every 500 ms until onDestroy removes all of the handler's
            // callbacks.
            mHandler.postDelayed(this, 500)
        }
    }

    //---------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityPlayVideoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolBar)
        supportActionBar?.apply {
            setDefaultDisplayHomeAsUpEnabled(true)
        }
        binding.toolBar.setNavigationOnClickListener {
            finish()
        }

        dvrFile = App.select
        // Whether the file is local comes from its category, not from an intent extra.
        isLocal = dvrFile.category.isLocal()
        binding.toolBarTitle.text = dvrFile.name

        //---------------------------------------------------------------

        binding.orientationBtn.setOnClickListener {
            if (isPortrait == true) {
                forceOrientationLandscape()
            } else if (isPortrait == false) {
                forceOrientationPortrait()
            }
        }
        binding.fullBackBtn.setOnClickListener {
            forceOrientationPortrait()
        }

        binding.downloadBtn.setOnClickListener { onClickDownload() }
        binding.shareBtn.setOnClickListener { onClickShare() }
        binding.saveBtn.setOnClickListener { onClickSave() }
        binding.deleteBtn.setOnClickListener { onClickDelete() }

        binding.ppBtn.setOnClickListener { onClickPlayPause() }
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isTracking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isTracking = false
                if (isLocal) {
                    // The bar holds seconds, so its value is scaled back to milliseconds for
                    // VideoView.
                    videoView?.seekTo(seekBar.progress * 1000)
                } else {
                    // The DVR gets the bar value in seconds, unscaled.
                    DvrManager.getInstance().getDvr().seekPlayback(seekBar.progress)
                }
            }
        })

        //---------------------------------------------------------------

        binding.bottomView.visibility = View.VISIBLE
        // Download is offered only for DVR files; share and save only for local ones.
        binding.downloadBtn.visibility = if (isLocal) View.GONE else View.VISIBLE
        binding.shareBtn.visibility = if (isLocal) View.VISIBLE else View.GONE
        binding.saveBtn.visibility = if (isLocal) View.VISIBLE else View.GONE
        binding.deleteBtn.visibility = View.VISIBLE

        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
        if (isLocal) {
            binding.tipTv.visibility = View.GONE
            videoView = VideoView(this).apply {
                // Playback starts as soon as the file is prepared, and the UI is then switched to
                // its playing state.
                setOnPreparedListener { start(); onPlaybackStared() }
                setOnCompletionListener { onPlaybackStopped() }
                setVideoPath(dvrFile.fileFilename)
            }
            binding.previewLayout.addView(videoView, lp)
            // Only local playback needs polling.
            mHandler.post(mTicker)
        } else {
            // A DVR file plays more smoothly, and with sound, once it is in the local album.
            val dvr = DvrManager.getInstance().getDvr()
            binding.tipTv.visibility = View.VISIBLE
            // The tip text depends on whether the DVR plays audio back during playback.
            binding.tipTv.setText(if (dvr.getDvrStatus().mIsPlaybackAudio)
                R.string.download_to_local_album_and_watch_more_smoothly else R.string.sound_playback_by_local_album)
            previewView = dvr.createPreview()
            previewView?.let {
                binding.previewLayout.addView(it, lp)
                dvr.attachedPreview(it)
            }
            // Registers only in DVR mode, and onDestroy unregisters only in DVR mode; the two must
            // stay paired.
            EventBus.getDefault().register(this)
            // Started after the view is attached, so the stream has a surface to draw on.
            dvr.startPlayback(dvrFile)
        }

        updateViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticker before the VideoView is torn down.
        mHandler.removeCallbacksAndMessages(null)
        if (isLocal) {
            videoView?.stopPlayback()
        } else {
            EventBus.getDefault().unregister(this)
            val dvr = DvrManager.getInstance().getDvr()
            // Playback is stopped before the view is detached and destroyed.
            dvr.stopPlayback()
            dvr.detachedPreview()
            dvr.destroyPreview()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updateViews()
    }

    //-----------------------------------------------------------------------------------

    private fun updateViews() {
        val dm = resources.displayMetrics
        val isNewPortrait = (dm.widthPixels < dm.heightPixels)
        // Runs only when the orientation actually flips.
        if (isPortrait != isNewPortrait) {
            isPortrait = isNewPortrait
            val portrait: Boolean = (isPortrait == true)
            binding.orientationBtn.setImageResource(if (portrait) R.mipmap.landscape_btn else R.mipmap.portrait_btn)
            binding.toolBar.visibility = if (portrait) View.VISIBLE else View.GONE
            binding.subLayout.visibility = if (portrait) View.VISIBLE else View.GONE
            binding.fullBackBtn.visibility = if (portrait) View.GONE else View.VISIBLE
            val layoutParams = binding.mainLayout.getLayoutParams()
            if (portrait) {
                changeToNotFullScreen()
                // Height follows the recorder's aspect ratio.
                val w: Int = DvrManager.getInstance().getDvr().getWidth()
                val h: Int = DvrManager.getInstance().getDvr().getHeight()
                layoutParams.width = dm.widthPixels
                // Height is the screen width scaled by the DVR's height/width, e.g. 720 * 1080 /
                // 1920 = 405 px.
                layoutParams.height = dm.widthPixels * h / w
            } else {
                changeToFullScreen()
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            binding.mainLayout.setLayoutParams(layoutParams)
        }
    }

    private fun onClickPlayPause() {
        if (isLocal) {
            videoView?.let {
                // VideoView reports its own playing state, and the state callbacks are called
                // directly here to update the button.
                if (it.isPlaying) {
                    it.pause()
                    onPlaybackPaused()
                } else {
                    it.start()
                    onPlaybackStared()
                }
            }
        } else {
            val dvr = DvrManager.getInstance().getDvr()
            // DVR path: if playing, pause; if it ran to the end, start the file again; otherwise
            // resume.
            if (isPlaying) {
                dvr.pausePlayback()
            } else if (isStopped) {
                dvr.startPlayback(dvrFile)
            } else {
                dvr.restartPlayback()
            }
        }
    }

    //-----------------------------------------------------------------------------------

    override fun onPlaybackTime(position: Int, duration: Int) {
        // A duration of 0 or less leaves the bar unchanged, though the label below still updates
        // with negative values shown as 0.
        if (!isTracking && duration > 0) {
            binding.seekBar.max = duration
            binding.seekBar.progress = position
        }
        binding.timeLabel.text = App.getTimeString(Math.max(position, 0)) + "/" + App.getTimeString(Math.max(duration, 0))
    }

    override fun onPlaybackStared() {
        isPlaying = true
        isStopped = false
        // The loading layout shown by onPlaybackCaching is hidden once playback runs or ends.
        binding.loadingLayout.visibility = View.GONE
        binding.ppBtn.setImageResource(R.mipmap.video_pause)
    }

    override fun onPlaybackPaused() {
        isPlaying = false
        binding.ppBtn.setImageResource(R.mipmap.video_play)
    }

    override fun onPlaybackStopped() {
        isPlaying = false
        isStopped = true
        binding.loadingLayout.visibility = View.GONE
        binding.ppBtn.setImageResource(R.mipmap.video_play)
    }

    override fun onPlaybackCaching() {
        binding.loadingLayout.visibility = View.VISIBLE
        binding.loadingTv.setText(R.string.app_common_loading)
        binding.loadingTip.setText(R.string.playback_by_local_album_more_smoothly)
    }

    override fun onDisconnected() {
        // Only DVR playback needs the connection; a local file keeps playing.
        if (!isLocal) {
            finish()
        }
    }

    //-----------------------------------------------------------------------------------

    private fun onClickDownload() {
        if (!isLocal) {
            // Only one download runs at a time, so a running one stops this request with a toast.
            if (DvrManager.getInstance().getDvr().isDownloadFile()) {
                toast(Gravity.CENTER, R.string.tip_downloading)
            } else {
                val filename = dvrFile.fileFilename
                // If there is no local copy, this screen closes and the download screen opens with
                // this file as the only selection, after earlier selections are cleared.
                if (TextUtils.isEmpty(filename) || !File(filename).exists()) {
                    finish()
                    App.selectArray.clear()
                    App.selectArray.add(dvrFile)
                    safeStartActivity(Intent(this, DownloadFileActivity::class.java))
                } else {
                    toast(Gravity.CENTER, R.string.tip_downloaded)
                }
            }
        }
    }

    /**
     * Hands an MP4 of the file to done: the file itself, or for AVI, MOV and TS its export,
     * made first when there is none yet.
     */
    private fun withMp4(done: (File) -> Unit) {
        if (dvrFile.isMp4()) {
            done(File(dvrFile.fileFilename))
        } else if (dvrFile.isAvi() || dvrFile.isMov() || dvrFile.isTs()) {
            val exportMp4File: File = AbstractDvr.getExportMp4File(dvrFile)
            // An existing non-empty export is reused; a zero-length file is exported again.
            if (exportMp4File.exists() && exportMp4File.length() > 0) {
                done(exportMp4File)
            } else {
                // Each callback moves to the UI thread before touching views or calling done.
                Mylib.export(dvrFile.fileFilename, exportMp4File.absolutePath, object : Mylib.Callback {
                    override fun onStart(isProgress: Boolean) {
                        // Shows a progress bar or a spinner, depending on what the export reports.
                        runOnUiThread { if (isProgress) showProgress() else showLoading() }
                    }

                    override fun onSuccess() {
                        runOnUiThread {
                            hideProgress()
                            hideLoading()
                            done(exportMp4File)
                        }
                    }

                    // On failure done is never called, so the share or save does not happen. A
                    // format that is not MP4, AVI, MOV or TS also never reaches done.
                    override fun onFailed() {
                        runOnUiThread {
                            hideProgress()
                            hideLoading()
                        }
                    }

                    override fun onProgress(current: Int, total: Int) {
                        runOnUiThread { updateProgress(current, total) }
                    }
                })
            }
        }
    }

    private fun onClickShare() {
        if (isLocal) {
            // The share intent is built by App from the MP4 file.
            withMp4 { file -> safeStartActivity(App.shareVideoIntent(this, file)) }
        }
    }

    private fun onClickSave() {
        if (isLocal) {
            // 保存为文件名: 方便识别: "录制_AB-CD-EF.mp4"
            val saveFile = App.getSaveMoviesFile(dvrFile.displayName + "_" + dvrFile.datetime + ".mp4")
            // A non-empty file under the same save name stops the save with a toast, so nothing is
            // overwritten.
            if (saveFile.exists() && saveFile.length() > 0) {
                toast(Gravity.CENTER, R.string.app_save_exists)
                return
            }
            if (mDialog?.isShow == true) {
                return
            }
            mDialog = MessageDialog.build()
                .setTheme(DialogX.THEME.LIGHT)
                .setTitle(R.string.confirm_save_file)
                .setCancelable(true)
                .setOkButton(R.string.app_common_confirm) { _, _ ->
                    withMp4 { file ->
                        // Copying a video takes a while, so it runs off the main thread.
                        showLoading()
                        Thread {
                            App.saveVideo(this, file, saveFile)
                            // Returns to the UI thread to hide the spinner and confirm.
                            runOnUiThread {
                                hideLoading()
                                toast(Gravity.CENTER, R.string.app_save_success)
                            }
                        }.start()
                    }
                    false
                }
                .setCancelButton(R.string.app_common_think_again) { _, _ -> false }
                .show()
        }
    }

    private fun onClickDelete() {
        if (mDialog?.isShow == true) {
            return
        }
        mDialog = MessageDialog.build()
            .setTheme(DialogX.THEME.LIGHT)
            .setTitle(R.string.confirm_delete_file)
            .setCancelable(true)
            .setOkButton(R.string.app_common_confirm) { _, _ ->
                finish()
                if (isLocal) {
                    val list = ArrayList<DvrFile>()
                    list.add(dvrFile)
                    // A local file goes through runDeleteLocals as a one-element list.
                    DvrManager.getInstance().runDeleteLocals(list)
                } else {
                    // A DVR file is deleted on the device itself.
                    DvrManager.getInstance().getDvr().deleteFile(dvrFile)
                }
                false
            }
            .setCancelButton(R.string.app_common_think_again) { _, _ -> false }
            .show()
    }
}
