/*
 * Gives DVR screens one main-thread event bus subscriber that sorts each AbstractDvr.EventMessage
 * by its code and calls a matching open hook. Every hook is empty here, so a subclass overrides
 * only the events it needs and the rest are dropped, as are codes that match no branch. Operation
 * results pass their EventState, and sometimes obj, straight through, while connection, preview
 * and playback notices unpack obj first.
 */
package com.bd.phonedvr.ui.base

import com.bd.dvrkit.AbstractDvr
import com.bd.dvrkit.AbstractDvr.DvrCallbackMsg
import com.bd.dvrkit.AbstractDvr.DvrMsg
import com.bd.dvrkit.DvrManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseDvrActivity : BaseActivity() {

    /**
     * ThreadMode.MAIN makes the bus deliver on the UI thread, so hooks may touch views directly
     * whatever thread posted the message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(eventMsg: AbstractDvr.EventMessage) {
        // Kotlin's when takes the first branch that matches, so a code equal to one of the named
        // constants never reaches the locals range at the end, even if it lies inside it.
        when (eventMsg.code) {
            DvrMsg.LOAD_SETTINGS -> onLoadSettings(eventMsg.state)
            DvrMsg.POST_SETTING -> onPostSetting(eventMsg.state, eventMsg.obj)
            DvrMsg.LOAD_PLAYBACK_LIST -> onLoadPlaybackList(eventMsg.state)
            DvrMsg.DOWNLOAD_THUMBNAIL -> onDownloadThumbnail(eventMsg.state, eventMsg.obj)
            DvrMsg.DOWNLOAD_FILE -> onDownloadFile(eventMsg.state, eventMsg.obj)
            DvrMsg.DELETE_FILE -> onDeleteFile(eventMsg.state, eventMsg.obj)

            // Connection, preview and playback notifications count up from Int.MIN_VALUE
            DvrCallbackMsg.ON_UNCONNECTED_CALLBACK -> onUnconnected()
            DvrCallbackMsg.ON_CONNECTING_CALLBACK -> onConnecting()
            DvrCallbackMsg.ON_CONNECTED_CALLBACK -> onConnected()
            DvrCallbackMsg.ON_DISCONNECTING_CALLBACK -> onDisconnecting()
            DvrCallbackMsg.ON_DISCONNECTED_CALLBACK -> onDisconnected()
            // These casts throw if obj is null or of another type, so the poster must send a
            // Boolean here and an Int for preview running.
            DvrCallbackMsg.ON_INITIALIZED_CALLBACK -> onInitialized(eventMsg.obj as Boolean)
            DvrCallbackMsg.ON_PREVIEW_ATTACHED_CALLBACK -> onPreviewAttached()
            DvrCallbackMsg.ON_PREVIEW_DETACHED_CALLBACK -> onPreviewDetached()
            DvrCallbackMsg.ON_PREVIEW_RUNNING_CALLBACK -> onPreviewRunning(eventMsg.obj as Int)
            DvrCallbackMsg.ON_DVR_STATUS_CALLBACK -> onDvrStatus()
            DvrCallbackMsg.ON_PLAYBACK_TIME_CALLBACK -> {
                // The cast to HashMap is unchecked. A missing duration or position key becomes 0,
                // and the hook takes position first, so a map with duration 60 and position 12
                // calls onPlaybackTime(12, 60).
                val data = eventMsg.obj as HashMap<String, Int>
                val duration = data["duration"]
                val position = data["position"]
                onPlaybackTime(position ?: 0, duration ?: 0)
            }
            DvrCallbackMsg.ON_PLAYBACK_STARTED_CALLBACK -> onPlaybackStared()
            DvrCallbackMsg.ON_PLAYBACK_STOPPED_CALLBACK -> onPlaybackStopped()
            DvrCallbackMsg.ON_PLAYBACK_PAUSED_CALLBACK -> onPlaybackPaused()
            DvrCallbackMsg.ON_PLAYBACK_CACHING_CALLBACK -> onPlaybackCaching()

            DvrMsg.START_RECORD -> onStartRecord(eventMsg.state)
            DvrMsg.STOP_RECORD -> onStopRecord(eventMsg.state)
            DvrMsg.EVENT_RECORD -> onEventRecord(eventMsg.state)
            DvrMsg.SNAPSHOT -> onSnapshot(eventMsg.state)
            DvrMsg.AUDIO_OFF -> onAudioOff(eventMsg.state)
            DvrMsg.AUDIO_ON -> onAudioOn(eventMsg.state)

            in DvrManager.LOCALS_LOAD_START..DvrManager.LOCALS_DELETE_ONE -> {
                // The range includes both of its end codes, and the raw code is passed on so that
                // one hook can tell every code in the range apart.
                onLocalsCallback(eventMsg.code, eventMsg.obj)
            }
        }
    }

    /**
     * The hooks below default to doing nothing, so overriding one needs no call to super.
     */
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
