/*
 * Reports a lost link; GPStreamWR sends -1 on I/O failure, 0 on detach and 1 on attach.
 */
package com.bd.dvrkit;

public interface IGPStreamWRCallback {
    void lost(int reason);
}
