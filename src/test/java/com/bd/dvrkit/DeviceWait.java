package com.bd.dvrkit;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the device tests share: waiting on a camera's threads, counting its card's files. */
final class DeviceWait {
    private DeviceWait() {
    }

    static void await(BooleanSupplier done) {
        // Each wait fails after 60 s.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // time passes for the device threads' delayed messages (the hello loop) too
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                // A real sleep lets the device threads run between looper turns.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static int count(AbstractDvr dvr, DvrFile.Category category) {
        int n = 0;
        // Files are grouped by time key; the count sums every group.
        for (ArrayList<DvrFile> group : dvr.getPlaybackList(category).values()) {
            n += group.size();
        }
        return n;
    }
}
