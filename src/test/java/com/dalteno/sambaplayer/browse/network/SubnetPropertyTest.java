package com.dalteno.sambaplayer.browse.network;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubnetPropertyTest {

    @After
    public void clear() {
        System.clearProperty("sambaplayer.scan.subnet");
    }

    @Test
    public void theSettingKeepsTheScanOnLoopback() {
        System.setProperty("sambaplayer.scan.subnet", "127.0.0.2/24");
        HostIterator hosts = SubnetInfo.detect(RuntimeEnvironment.getApplication()).toRange();
        List<String> scanned = new ArrayList<>();
        for (String h = hosts.nextHost(); !h.isEmpty(); h = hosts.nextHost()) scanned.add(h);
        assertEquals(253, scanned.size());
        assertEquals(253, scanned.stream().filter(h -> h.startsWith("127.0.0.")).count());
        assertEquals(true, scanned.contains("127.0.0.1"));
    }
}
