package com.bd.dvr.api.callback;

import com.bd.dvr.api.IDvr;

/**
 * Download File trigger
 **/
public interface OnDownloadFileCallback{
    
    /**
     * @param current Amount of the file downloaded so far
     * @param total   Size of the whole file
     **/
    void onDownloadFile(IDvr dvr, int current, int total);
}
