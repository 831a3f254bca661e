/*
 * Delivers the playback entries as a List of DvrFile; AbstractDvrCallback's default body discards
 * the list.
 */
package com.bd.dvr.api.callback;

import com.bd.dvr.api.DvrFile;
import com.bd.dvr.api.IDvr;

import java.util.List;

/**
 * Load Playback trigger
 **/
public interface OnLoadPlaybackCallback{
    
    void onLoadPlayback(IDvr dvr, List<DvrFile> playbacks);
}
