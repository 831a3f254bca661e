/*
 * Checks the status the DVR tab's connect button shows under different Wi-Fi leases, and the
 * events a BaseDvrActivity hears on a successful connect. A NetDvrCamera runs for each test, and
 * the DVR is disconnected and awaited before the camera stops. joinWifi fakes the DHCP lease, and
 * MainActivity is built after it so the tab sees that network when the button is clicked.
 * ProbeActivity registers on the default EventBus and records each callback, so the order of
 * connecting, connected and initialized can be compared.
 */
package com.bd.phonedvr.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bd.dvrkit.DvrManager;
import com.bd.dvrkit.IDvr;
import com.bd.dvrkit.NetDvr;
import com.bd.phonedvr.MainActivity;
import com.bd.phonedvr.R;
import com.bd.phonedvr.ui.DvrPreviewActivity;
import com.bd.phonedvr.ui.base.BaseDvrActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.NetDvrCamera;

/** The DVR tab's connect button, with the phone on a Wi-Fi network. */
@RunWith(RobolectricTestRunner.class)
public class TabDvrFragmentTest {

    /** A screen of the app: it hears the connect events through BaseDvrActivity. */
    public static class ProbeActivity extends BaseDvrActivity {
        /**
         * Callback names in the order they arrive; the successful test compares the whole list at
         * the end.
         */
        final List<String> heard = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The default EventBus keeps references to registered subscribers, so this
            // registration is undone in onDestroy.
            EventBus.getDefault().register(this);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            EventBus.getDefault().unregister(this);
        }

        @Override
        public void onConnecting() {
            heard.add("connecting");
        }

        @Override
        public void onConnected() {
            heard.add("connected");
        }

        @Override
        public void onInitialized(boolean result) {
            // The result is recorded so that a failed initialization shows up as initialized
            // false.
            heard.add("initialized " + result);
        }
    }

    private NetDvrCamera camera;

    @Before
    public void startCamera() throws Exception {
        camera = NetDvrCamera.start(Files.createTempDirectory("card").toFile()).pointNetDvr();
    }

    @After
    public void stopCamera() {
        // DvrManager is a single shared instance, so whichever DVR the test used is disconnected
        // here before the camera stops.
        IDvr dvr = DvrManager.getInstance().getDvr();
        dvr.disconnect();
        await(dvr::isDisconnected);
        camera.stop();
    }

    private static void joinWifi(int lastByte, int thirdByte, int secondByte, int firstByte) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = lastByte << 24 | thirdByte << 16 | secondByte << 8 | firstByte;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    private static void await(BooleanSupplier condition) {
        // Tries up to 3000 times at 10 ms, about 30 s, idling the main looper each time. The final
        // assert fails the test if the condition never held.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private static MainActivity startMain() {
        // MainApplication has created DvrManager's devices
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void connectReachesTheCameraOnThePhonesWifi() {
        joinWifi(100, 1, 168, 192);
        MainActivity main = startMain();
        ProbeActivity probe = Robolectric.buildActivity(ProbeActivity.class).setup().get();
        TextView status = main.findViewById(R.id.connect_tv);

        main.findViewById(R.id.connect_btn).performClick();
        // Right after the click, with no idling yet, the status already reads the wait message and
        // connect_lv is visible.
        assertEquals(main.getString(R.string.tab_dvr_wait_device), status.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.connect_lv).getVisibility());

        IDvr dvr = DvrManager.getInstance().getDvr();
        // On this lease DvrManager's current DVR is the NetDvr.
        assertTrue(dvr instanceof NetDvr);
        // On success the status shows the camera's SSID.
        await(() -> dvr.isInitialized() && camera.getSsid().equals(status.getText().toString()));
        assertEquals(View.GONE, main.findViewById(R.id.connect_lv).getVisibility());
        // Each of the three events arrives exactly once, and in this order.
        assertEquals(Arrays.asList("connecting", "connected", "initialized true"), probe.heard);
        // A successful connect goes straight on to the preview screen.
        assertEquals(DvrPreviewActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statusTellsAForeignWifiFromAMissingCamera() {
        joinWifi(5, 0, 0, 10);
        MainActivity main = startMain();
        TextView status = main.findViewById(R.id.connect_tv);
        main.findViewById(R.id.connect_btn).performClick();
        assertEquals(main.getString(R.string.tab_dvr_unknown_wifi), status.getText().toString());

        // the camera's subnet, but no camera answers there
        joinWifi(100, 1, 168, 192);
        // netdvr.host is pointed at port 1 on loopback, where the test relies on nothing
        // listening.
        System.setProperty("netdvr.host", "127.0.0.1:1");
        main.findViewById(R.id.connect_btn).performClick();
        // The failure is reported later, so the not-found status is awaited; after it, connect_lv
        // is hidden.
        await(() -> main.getString(R.string.tab_dvr_not_found).equals(status.getText().toString()));
        assertEquals(View.GONE, main.findViewById(R.id.connect_lv).getVisibility());
    }
}
