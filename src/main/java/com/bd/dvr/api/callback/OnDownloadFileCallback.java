package com.bd.dvr.api.callback;

import com.bd.dvr.api.IDvr;

/**
 * Download File trigger
 **/
public interface OnDownloadFileCallback{
    
    /**
     * @param index   File index of current DVR connection
     * @param playbacks File list count of current DVR connection
     **/
    void onDownloadFile(IDvr dvr, int index, int playbacks);
}
