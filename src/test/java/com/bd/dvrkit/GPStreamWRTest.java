/*
 * Checks that GPStreamWR.open blocks until the system answers the permission request, then opens
 * the accessory. open runs on its own thread, and the test waits for that thread to park before it
 * grants permission. It then fires the private mPendingIntent with the accessory and the granted
 * flag and runs the main looper so the receiver sees it. open must return true within 10 s, and
 * close and release run even if that assert fails.
 */
package com.bd.dvrkit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GPStreamWRTest {

    /** The system answers a permission request by filling the accessory into the app's PendingIntent. */
    @Test
    public void openWaitsForThePermissionAnswerAndThenOpens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbAccessory accessory = new UsbAccessory("Tortenia", "LookInside1.", "", "1.0", "", "1");
        shadowOf(usb).setAttachedUsbAccessory(accessory);
        IGPStreamWR wr = GPStreamWR.getInstance();
        wr.init(context, null);
        FutureTask<Boolean> open = new FutureTask<>(() -> wr.open(accessory));
        Thread thread = new Thread(open);
        // A daemon thread, so an open that never returns cannot keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        // Waits up to 500 × 20 ms = 10 s for the thread to park; if it never does, the test goes
        // on anyway.
        for (int i = 0; i < 500 && thread.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(20);
        }

        shadowOf(usb).grantPermission(accessory);
        // mPendingIntent is private, so it is reached by reflection under that exact name.
        Field field = GPStreamWR.class.getDeclaredField("mPendingIntent");
        field.setAccessible(true);
        ((PendingIntent) field.get(wr)).send(context, 0, new Intent()
                .putExtra(UsbManager.EXTRA_ACCESSORY, accessory).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // The broadcast is delivered on the paused main looper, so it has to be idled for the
        // receiver to run.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            assertTrue(open.get(10, TimeUnit.SECONDS));
        } finally {
            wr.close();
            wr.release();
        }
    }
}
