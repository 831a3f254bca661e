/*
 * Shows the DVR's live stream and sends commands to the device from duplicate sets of controls,
 * where each copy calls the same handler. onCreate gets a stream view from the DVR and adds and
 * attaches it. onResume and onPause start and stop the stream, and onDestroy detaches and destroys
 * the view. The record, snapshot and audio result callbacks and onDvrStatus all end in
 * updateStatus, which reads the DVR's status again and redraws the icons, so the icons follow the
 * device rather than the taps. onConfigurationChanged calls updateViews, which rearranges the
 * layout only when the screen turns between portrait and landscape.
 */
package com.bd.phonedvr.ui

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import com.bd.dvrkit.AbstractDvr
import com.bd.dvrkit.AdasView
import com.bd.dvrkit.DvrManager
import com.bd.dvrkit.DvrState
import com.bd.dvrkit.DvrStatus
import com.bd.dvrkit.EEDvr
import com.bd.phonedvr.R
import com.bd.phonedvr.databinding.ActivityDvrPreviewBinding
import com.bd.phonedvr.ui.base.BaseDvrActivity
import git.my.map.MapLocation
import git.my.map.callback.AppCallback
import git.my.map.callback.OnLocationCallback
import org.greenrobot.eventbus.EventBus

/**
 * Live preview of the connected DVR: record, snapshot, sound, camera switch and brightness, its
 * status icons and GPS readout, and the way to its settings and album.
 */
class DvrPreviewActivity : BaseDvrActivity() {

    private lateinit var binding: ActivityDvrPreviewBinding

    /**
     * Null until the first updateViews call, so that call always applies a layout; the orientation
     * button does nothing while it is null.
     */
    private var isPortrait: Boolean ?= null                 // 横竖屏
    private var previewView: View ?= null                   // DVR给的预览视图
    /**
     * Alternates between 0 and 1 on each press of the switch button.
     */
    private var position: Int = 0                           // 前后视角

    //---------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDvrPreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolBar)
        supportActionBar?.apply {
            setDefaultDisplayHomeAsUpEnabled(true)
        }
        binding.toolBar.setNavigationOnClickListener {
            finish()
        }

        val dvr = DvrManager.getInstance().getDvr()
        binding.toolBarTitle.text = dvr.getDisplayName()

        //---------------------------------------------------------------

        binding.orientationBtn.setOnClickListener {
            // A null isPortrait matches neither branch, so the tap is ignored.
            if (isPortrait == true) {
                forceOrientationLandscape()
            } else if (isPortrait == false) {
                forceOrientationPortrait()
            }
        }
        binding.fullBackBtn.setOnClickListener {
            forceOrientationPortrait()
        }

        // All three record buttons share onClickRecord, which picks start or stop from the DVR
        // status.
        for (btn in arrayOf(binding.videoBtn, binding.fullVideoBtn, binding.mapVideoBtn)) {
            btn.setOnClickListener { onClickRecord() }
        }
        for (btn in arrayOf(binding.photoBtn, binding.fullPhotoBtn, binding.mapPhotoBtn)) {
            // The DVR reports the snapshot result in onSnapshot.
            btn.setOnClickListener { DvrManager.getInstance().getDvr().snapshot() }
        }
        for (btn in arrayOf(binding.audioBtn, binding.fullAudioBtn)) {
            btn.setOnClickListener { onClickAudio() }
        }
        binding.previewSwitchBtn.setOnClickListener {
            // Toggles the value: (0+1)%2 = 1 and (1+1)%2 = 0.
            position = (position + 1) % 2
            DvrManager.getInstance().getDvr().changePosition(position)
        }
        // The seek bar runs 0..100 for the device's brightness -50..50.
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // Only releasing the finger sends a value, so a drag sends one command. Progress 70
            // sends 20 and progress 0 sends -50.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                DvrManager.getInstance().getDvr().adjustBrightness(seekBar.progress - 50)
            }
        })

        // Both settings entries open the same screen.
        for (v in arrayOf(binding.goSettingsLayout, binding.mapGoSettingsLayout)) {
            v.setOnClickListener {
                safeStartActivity(Intent(this, DvrSettingsActivity::class.java))
            }
        }
        for (v in arrayOf(binding.goPlaybackLayout, binding.mapGoPlaybackLayout)) {
            v.setOnClickListener {
                val intent = Intent(this, DvrListActivity::class.java)
                // Opens the DVR's own file list, which is the isLocal false side of the same
                // extras DownloadFileActivity sends with true.
                intent.putExtra("isLocal", false)
                intent.putExtra("isEvent", true)
                intent.putExtra("index", 0)
                safeStartActivity(intent)
            }
        }

        //---------------------------------------------------------------

        // The DVR makes the view its stream is drawn on; the ADAS overlay sits above it for the
        // camera that sends ADAS data.
        previewView = dvr.createPreview()
        // If the DVR returns no view, nothing is added or attached.
        previewView?.let {
            binding.previewLayout.addView(it, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            dvr.attachedPreview(it)
        }
        // Added after the preview so that it draws on top. Other code reaches it through
        // DvrManager.sAdasView, onPreviewRunning switches it, and onDestroy clears it.
        if (dvr is EEDvr) {
            val adasView = AdasView(this, false)
            binding.previewLayout.addView(adasView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            DvrManager.sAdasView = adasView
        }

        // GPS points arrive on the DVR's socket thread.
        AppCallback.onLocationCallback = OnLocationCallback { location ->
            runOnUiThread { updateLocation(location) }
        }

        // Sets the layout and icons once before any DVR event arrives.
        updateViews()
        updateStatus()

        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // Ties the stream to the foreground: it starts here and stops in onPause.
        DvrManager.getInstance().getDvr().startPreview()
    }

    override fun onPause() {
        super.onPause()
        DvrManager.getInstance().getDvr().stopPreview()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Clears the shared references first, then detaches the view before destroying it, which
        // reverses the create-then-attach order of onCreate.
        AppCallback.onLocationCallback = null
        DvrManager.sAdasView = null
        val dvr = DvrManager.getInstance().getDvr()
        dvr.detachedPreview()
        dvr.destroyPreview()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Called only when the activity handles the change itself instead of being recreated.
        updateViews()
    }

    //-----------------------------------------------------------------------------------

    private fun updateViews() {
        val dm = resources.displayMetrics
        // A square screen counts as landscape.
        val isNewPortrait = (dm.widthPixels < dm.heightPixels)
        // When the orientation is unchanged nothing is redone, so configuration changes other than
        // rotation leave the layout alone.
        if (isPortrait != isNewPortrait) {
            isPortrait = isNewPortrait
            val portrait: Boolean = (isPortrait == true)
            binding.orientationBtn.setImageResource(if (portrait) R.mipmap.landscape_btn else R.mipmap.portrait_btn)
            binding.toolBar.visibility = if (portrait) View.VISIBLE else View.GONE
            binding.subLayout.visibility = if (portrait) View.VISIBLE else View.GONE
            binding.fullBackBtn.visibility = if (portrait) View.GONE else View.VISIBLE
            binding.fullVideoPhotoLayout.visibility = if (portrait) View.GONE else View.VISIBLE
            val layoutParams = binding.mainLayout.getLayoutParams()
            if (portrait) {
                changeToNotFullScreen()
                // Height follows the recorder's aspect ratio.
                val w: Int = DvrManager.getInstance().getDvr().getWidth()
                val h: Int = DvrManager.getInstance().getDvr().getHeight()
                layoutParams.width = dm.widthPixels
                // Multiplying before dividing keeps integer precision: a 1080 px wide screen and a
                // 1920x1080 DVR give 1080*1080/1920 = 607 px.
                layoutParams.height = dm.widthPixels * h / w
            } else {
                changeToFullScreen()
                // In landscape the video area fills the screen.
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            binding.mainLayout.setLayoutParams(layoutParams)
        }
    }

    private fun updateStatus() {
        val dvr = DvrManager.getInstance().getDvr()
        val status = dvr.getDvrStatus()
        // ON and EVENT both count as recording; EVENT also shows the lock icon below.
        val recording = (status.mRecordStatus == DvrStatus.RecordStatus.ON
                || status.mRecordStatus == DvrStatus.RecordStatus.EVENT)
        for (btn in arrayOf(binding.videoBtn, binding.fullVideoBtn, binding.mapVideoBtn)) {
            btn.setImageResource(if (recording) R.mipmap.camera_ic_video_pressed else R.mipmap.camera_ic_video_normal)
        }
        val audioOn = (status.mAudioStatus == DvrStatus.AudioStatus.ON)
        binding.audioBtn.setImageResource(if (audioOn) R.mipmap.audio_on else R.mipmap.audio_off)
        binding.fullAudioBtn.setImageResource(if (audioOn) R.mipmap.audio_on_w else R.mipmap.audio_off_w)

        binding.lightImageView.setImageResource(if (recording) R.mipmap.record_light_up else R.mipmap.record_light_down)
        binding.lockImageView.visibility =
            if (status.mRecordStatus == DvrStatus.RecordStatus.EVENT) View.VISIBLE else View.GONE
        // The photo mode icon shows only in the IN_PREVIEW_CAPTURE state; every other state shows
        // the video icon.
        binding.modeImageView.setImageResource(
            if (dvr.getDvrState() == DvrState.IN_PREVIEW_CAPTURE) R.mipmap.camera_ic_photo_w else R.mipmap.camera_ic_video_w)

        // The card line only shows when the card is missing or unusable.
        val card = when (status.mTFStatus) {
            DvrStatus.TFStatus.GONE -> R.string.tf_card_gone
            DvrStatus.TFStatus.FULL -> R.string.tf_card_full
            DvrStatus.TFStatus.ERROR -> R.string.tf_card_error
            else -> 0
        }
        binding.tipBtn.visibility = if (card != 0) View.VISIBLE else View.GONE
        if (card != 0) {
            binding.tipBtn.setText(card)
        }

        binding.previewSwitchBtn.visibility = if (status.mIsChangePosition) View.VISIBLE else View.GONE
        binding.brightnessLayout.visibility = if (status.mIsBrightness) View.VISIBLE else View.GONE
        // A value of -1 leaves the seek bar where it is. Otherwise the device value is shifted
        // back, e.g. -20 becomes progress 30.
        if (status.mBrightnessValue != -1) {
            binding.seekBar.progress = status.mBrightnessValue + 50
        }
    }

    private fun updateLocation(location: MapLocation) {
        // The speed and coordinate views stay hidden until the first location arrives.
        binding.speedViewLayout.visibility = View.VISIBLE
        binding.coordinateView.visibility = View.VISIBLE
        // toInt drops the fraction, so 42.9 km/h shows as "42".
        binding.speedTv.text = location.speedKmh.toInt().toString()
        binding.altitudeTv.text = location.altitude.toInt().toString()
        binding.bearingIv.rotation = location.bearing.toFloat()
        binding.gpsSignalIv.setImageResource(when {
            // Signal bars by star count: 0 or less, below 4, below 8, and the rest.
            location.star <= 0 -> R.mipmap.gps_icon_signal_0
            location.star < 4 -> R.mipmap.gps_icon_signal_1
            location.star < 8 -> R.mipmap.gps_icon_signal_2
            else -> R.mipmap.gps_icon_signal_3
        })
    }

    //-----------------------------------------------------------------------------------

    private fun onClickRecord() {
        val dvr = DvrManager.getInstance().getDvr()
        // Decided from the DVR's last status, not from the icon.
        val record = dvr.getDvrStatus().mRecordStatus
        if (record == DvrStatus.RecordStatus.ON || record == DvrStatus.RecordStatus.EVENT) {
            dvr.stopRecord()
        } else {
            dvr.startRecord()
        }
    }

    private fun onClickAudio() {
        val dvr = DvrManager.getInstance().getDvr()
        if (dvr.getDvrStatus().mAudioStatus == DvrStatus.AudioStatus.ON) {
            dvr.audioOff()
        } else {
            dvr.audioOn()
        }
    }

    //-----------------------------------------------------------------------------------

    override fun onDisconnected() {
        // Any disconnect closes the preview.
        finish()
    }

    override fun onDvrStatus() {
        updateStatus()
    }

    override fun onPreviewRunning(result: Int) {
        // Only a result of 1 counts as previewing for the ADAS overlay.
        DvrManager.sAdasView?.setPreviewing(result == 1)
    }

    override fun onStartRecord(state: AbstractDvr.EventState) {
        // These result handlers toast only on success but redraw in every case, so the icons show
        // the device's actual state even after a failed command.
        if (state == AbstractDvr.EventState.SUCCESS) {
            toast(Gravity.CENTER, R.string.tip_start_record)
        }
        updateStatus()
    }

    override fun onStopRecord(state: AbstractDvr.EventState) {
        if (state == AbstractDvr.EventState.SUCCESS) {
            toast(Gravity.CENTER, R.string.tip_stop_record)
        }
        updateStatus()
    }

    override fun onEventRecord(state: AbstractDvr.EventState) {
        if (state == AbstractDvr.EventState.SUCCESS) {
            toast(Gravity.CENTER, R.string.tip_sos_record)
        }
        updateStatus()
    }

    override fun onSnapshot(state: AbstractDvr.EventState) {
        if (state == AbstractDvr.EventState.SUCCESS) {
            toast(Gravity.CENTER, R.string.tip_capture_photo)
        }
        updateStatus()
    }

    override fun onAudioOn(state: AbstractDvr.EventState) {
        if (state == AbstractDvr.EventState.SUCCESS) {
            toast(Gravity.CENTER, R.string.tip_audio_on)
        }
        updateStatus()
    }

    override fun onAudioOff(state: AbstractDvr.EventState) {
        if (state == AbstractDvr.EventState.SUCCESS) {
            toast(Gravity.CENTER, R.string.tip_audio_off)
        }
        updateStatus()
    }
}
