/*
 * Declares what the app can ask of a device: connection lifecycle and state queries, live preview
 * with recording, snapshots and audio, loading and posting settings, browsing and playing back
 * recorded files, a multi-file selection, and thumbnail download, file download and delete jobs,
 * each with a busy check and a cancel. State comes back through getDvrState and getDvrStatus as
 * DvrState and DvrStatus values. Preview views are created, attached, detached and destroyed
 * through separate calls.
 */
package com.bd.dvrkit;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 行车记录仪
 */

public interface IDvr {

    String getName();

    String getPasswd();

    String getDescribe();

    String getUrlByDvrFile(DvrFile dvrFile);

    void connect(String sno);

    void disconnect();

    void destroy();

    boolean isDisconnected();

    boolean isConnected();

    boolean isInitialized();

    String getDisplayName();

    int getWidth();

    int getHeight();

    boolean isVideoName(String name);

    boolean isPhotoName(String name);

    boolean isEventName(String name);

    DvrState getDvrState();

    DvrStatus getDvrStatus();

    boolean isDvrStatusSync();


    void startPreview();

    void stopPreview();

    void eventRecord();


    void startRecord();

    void stopRecord();

    void snapshot();

    void audioOn();

    void audioOff();

    boolean isAudioInPreview();


    View createPreview();

    void attachedPreview(View view);

    void detachedPreview();

    void destroyPreview();


    void loadSettings();

    boolean isSettingsLoaded();

    /**
     * DvrSetting.Option defines no equals or hashCode, so keys in the returned map match only the
     * same Option object, not an equal-looking one.
     */
    HashMap<DvrSetting.Option, ArrayList<DvrSetting>> initSettings();

    DvrSetting findSettings(int cmd);

    DvrSetting findSettings(int cmd, List<DvrSetting> list);

    void exitSettings();

    boolean isModifySSID(DvrSetting setting);

    boolean isModifyPasswd(DvrSetting setting);

    boolean isRestoreFactorySettings(DvrSetting setting);

    boolean isFormatTFCard(DvrSetting setting);

    void postSetting(DvrSetting setting);

    void formatTFCard();


    void loadPlaybackList();

    boolean isPlaybackListLoaded();

    void exitPlaybackList();


    void startPlayback(DvrFile file);

    void stopPlayback();

    void pausePlayback();

    void restartPlayback();

    void seekPlayback(int par);


    boolean isMultiple();

    void clearSelect();

    /**
     * Returns a Set, so each DvrFile appears at most once according to its own equals.
     */
    Set<DvrFile> getSelect();

    boolean hasSelect(DvrFile file);

    void insertSelect(DvrFile file);

    void removeSelect(DvrFile file);


    void downloadThumbnail(DvrFile file);

    void downloadThumbnail(ArrayList<DvrFile> fileArrayList);

    boolean isDownloadThumbnail();

    void downloadThumbnailCancel();

    void downloadFile(DvrFile file);

    void downloadFile(ArrayList<DvrFile> fileArrayList);

    boolean isDownloadFile();

    void downloadFileCancel();


    void deleteFile(DvrFile file);

    void deleteFile(ArrayList<DvrFile> fileArrayList);

    boolean isDeleteFile();

    void deleteFileCancel();


    void changePosition(int par);

    void clearCacheDir();

    void clearLocalFiles();

    void adjustBrightness(int value);

}
