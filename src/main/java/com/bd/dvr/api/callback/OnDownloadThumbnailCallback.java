package com.bd.dvr.api.callback;

import com.bd.dvr.api.IDvr;

/**
 * Download Thumbnail trigger
 **/
public interface OnDownloadThumbnailCallback{
    
    /**
     * @param current Amount of the thumbnail downloaded so far
     * @param total   Size of the whole thumbnail
     **/
    void onDownloadThumbnail(IDvr dvr, int current, int total);
}
