/*
 * Lists the events a DVR reports to its listener as abstract methods, each receiving the
 * AbstractDvr that raised it. Connection and preview events carry no extra data. Operations such
 * as loading settings, downloading, deleting, recording and snapshots report progress through an
 * AbstractDvr.EventState, and some also pass a response object. A subclass has to implement every
 * method, even for events it ignores.
 */
package com.bd.dvrkit;

public abstract class AbstractDvrCallback {
    public abstract void onUnconnected(AbstractDvr dvr);                                                    // DVR不在线
    public abstract void onConnecting(AbstractDvr dvr);                                                     // DVR正在连接
    public abstract void onConnected(AbstractDvr dvr);                                                      // DVR连接成功状态变化后回调
    public abstract void onDisconnecting(AbstractDvr dvr);                                                  // DVR正在断开连接
    public abstract void onDisconnected(AbstractDvr dvr);                                                   // DVR连接断开状态变化后回调
    public abstract void onDvrStatus(AbstractDvr dvr);                                                      // DVR当前状态
    public abstract void onPreviewAttached(AbstractDvr dvr);                                                // 预览连接上
    public abstract void onPreviewDetached(AbstractDvr dvr);                                                // 预览断开连接
    public abstract void onPreviewRunning(AbstractDvr dvr, int channel);                                    // 预览图传开始
    public abstract void onInitialized(AbstractDvr dvr, boolean silence);                                   // DVR初始化完成状态变化后回调
    public abstract void onLoadSettings(AbstractDvr dvr, AbstractDvr.EventState state);                     // DVR加载设置状态变化后回调
    public abstract void onPostSetting(AbstractDvr dvr, AbstractDvr.EventState state, Object resp);         // DVR发送设置状态变化后回调
    public abstract void onLoadPlaybackList(AbstractDvr dvr, AbstractDvr.EventState state);                 // DVR加载播放列表状态变化后回调
    public abstract void onDownloadThumbnail(AbstractDvr dvr, AbstractDvr.EventState state, Object resp);   // DVR下载缩略图状态变化后回调
    public abstract void onDownloadFile(AbstractDvr dvr, AbstractDvr.EventState state, Object resp);        // DVR下载视频文件状态变化后回调
    public abstract void onDeleteFile(AbstractDvr dvr, AbstractDvr.EventState state, Object resp);          // DVR删除视频文件状态变化后回调
    /**
     * Playback lifecycle events carry only the DVR; progress arrives separately through
     * onPlaybackTime.
     */
    public abstract void onPlaybackStared(AbstractDvr dvr);
    public abstract void onPlaybackCaching(AbstractDvr dvr);
    public abstract void onPlaybackPaused(AbstractDvr dvr);
    public abstract void onPlaybackStopped(AbstractDvr dvr);
    public abstract void onPlaybackTime(AbstractDvr dvr, int currentTime, int totalTime);                   // 播放进度
    public abstract void onStartRecord(AbstractDvr dvr, AbstractDvr.EventState state);                                  // 启动录像状态变化后回调
    public abstract void onStopRecord(AbstractDvr dvr, AbstractDvr.EventState state);                                   // 停止录像状态变化后回调
    public abstract void onAudioOn(AbstractDvr dvr, AbstractDvr.EventState state);                                      // 开启音频状态变化后回调
    public abstract void onAudioOff(AbstractDvr dvr, AbstractDvr.EventState state);                                     // 关闭音频
    /**
     * Like the record callbacks, this reports its progress through EventState alone.
     */
    public abstract void onEventRecord(AbstractDvr dvr, AbstractDvr.EventState state);
    public abstract void onSnapshot(AbstractDvr dvr, AbstractDvr.EventState state);                                     // 截屏
}
