package com.bd.dvr.api.callback;

import com.bd.dvr.api.IDvr;

/**
 * Download Thumbnail trigger
 **/
public interface OnDownloadThumbnailCallback{
    
    /**
     * @param index   Thumbnail index of current DVR connection
     * @param playbacks Thumbnail list count of current DVR connection
     **/
    void onDownloadThumbnail(IDvr dvr, int index, int playbacks);
}
