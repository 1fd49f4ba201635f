package com.dalteno.sambaplayer.browse.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceScannerTest {

    @BeforeClass
    public static void samba() throws Exception {
        SambaHost.start();
    }

    @Test
    public void scanOfTheLoopbackSubnetFindsTheSambaHost() throws Exception {
        // The device's own address (127.0.0.2) is skipped, so the scan reaches 127.0.0.1.
        System.setProperty("sambaplayer.scan.subnet", "127.0.0.2/24");
        DeviceScanner scanner = DeviceScanner.getInstance();
        assertEquals(true, scanner.startScan(RuntimeEnvironment.getApplication()));
        long end = System.currentTimeMillis() + 60000;
        while (scanner.isRunning() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // 127.0.0.1 to .254 but the own address: every one is reported.
        assertEquals(253, scanner.completed);
        assertEquals(1, scanner.getDeviceCount());
        // No NetBIOS name service on the host: the device is named by its address.
        assertEquals("127.0.0.1", scanner.getDevice(0).ipAddr);
        assertEquals("127.0.0.1", scanner.getDevice(0).name);
    }
}
