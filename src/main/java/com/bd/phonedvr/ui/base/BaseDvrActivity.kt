package com.bd.phonedvr.ui.base

import com.bd.dvrkit.AbstractDvr
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Receives DVR event messages on the main thread and turns each code into an overridable no-op
 * hook, so subclasses override only the events they need.
 */
open class BaseDvrActivity : BaseActivity() {

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(eventMsg: AbstractDvr.EventMessage) {
        // Codes with no branch, including any not listed, are dropped without a callback.
        when (eventMsg.code) {
            14 -> onLoadSettings(eventMsg.state)
            16 -> onPostSetting(eventMsg.state, eventMsg.obj)
            17 -> onLoadPlaybackList(eventMsg.state)
            19 -> onDownloadThumbnail(eventMsg.state, eventMsg.obj)
            21 -> onDownloadFile(eventMsg.state, eventMsg.obj)
            23 -> onDeleteFile(eventMsg.state, eventMsg.obj)

            // Connection, preview and playback notifications count up from Int.MIN_VALUE
            Int.MIN_VALUE -> onUnconnected()
            Int.MIN_VALUE + 1 -> onConnecting()
            Int.MIN_VALUE + 2 -> onConnected()
            Int.MIN_VALUE + 3 -> onDisconnecting()
            Int.MIN_VALUE + 4 -> onDisconnected()
            // obj is cast without a check, so it must be a Boolean here, an Int for preview
            // running and a String-to-Int map for playback time, or the cast throws.
            Int.MIN_VALUE + 5 -> onInitialized(eventMsg.obj as Boolean)
            Int.MIN_VALUE + 6 -> onPreviewAttached()
            Int.MIN_VALUE + 7 -> onPreviewDetached()
            Int.MIN_VALUE + 8 -> onPreviewRunning(eventMsg.obj as Int)
            Int.MIN_VALUE + 9 -> onDvrStatus()
            Int.MIN_VALUE + 10 -> {
                val data = eventMsg.obj as HashMap<String, Int>
                // A missing key becomes 0, so a map without both entries still reports a time of
                // 0.
                val duration = data["duration"]
                val position = data["position"]
                onPlaybackTime(position ?: 0, duration ?: 0)
            }
            Int.MIN_VALUE + 11 -> onPlaybackStared()
            Int.MIN_VALUE + 12 -> onPlaybackStopped()
            Int.MIN_VALUE + 13 -> onPlaybackPaused()
            Int.MIN_VALUE + 14 -> onPlaybackCaching()

            6 -> onStartRecord(eventMsg.state)
            7 -> onStopRecord(eventMsg.state)
            8 -> onEventRecord(eventMsg.state)
            9 -> onSnapshot(eventMsg.state)
            10 -> onAudioOff(eventMsg.state)
            11 -> onAudioOn(eventMsg.state)

            in 16711680..16711686 -> {
                onLocalsCallback(eventMsg.code, eventMsg.obj)
            }
        }
    }

    open fun onUnconnected() {}

    open fun onConnecting() {}

    open fun onConnected() {}

    open fun onDisconnecting() {}

    open fun onDisconnected() {}

    open fun onInitialized(result: Boolean) {}

    open fun onPreviewAttached() {}

    open fun onPreviewDetached() {}

    open fun onPreviewRunning(result: Int) {}

    open fun onDvrStatus() {}

    open fun onPlaybackTime(position: Int, duration: Int) {}

    open fun onPlaybackStared() {}

    open fun onPlaybackStopped() {}

    open fun onPlaybackPaused() {}

    open fun onPlaybackCaching() {}

    open fun onStartRecord(state: AbstractDvr.EventState) {}

    open fun onStopRecord(state: AbstractDvr.EventState) {}

    open fun onEventRecord(state: AbstractDvr.EventState) {}

    open fun onSnapshot(state: AbstractDvr.EventState) {}

    open fun onAudioOff(state: AbstractDvr.EventState) {}

    open fun onAudioOn(state: AbstractDvr.EventState) {}

    open fun onLoadSettings(state: AbstractDvr.EventState) {}

    open fun onPostSetting(state: AbstractDvr.EventState, obj: Any) {}

    open fun onLoadPlaybackList(state: AbstractDvr.EventState) {}

    open fun onDownloadThumbnail(state: AbstractDvr.EventState, obj: Any) {}

    open fun onDownloadFile(state: AbstractDvr.EventState, obj: Any) {}

    open fun onDeleteFile(state: AbstractDvr.EventState, obj: Any) {}

    open fun onLocalsCallback(what: Int, obj: Any) {}
}
