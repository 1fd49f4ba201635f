/*
 * Checks the host order SubnetInfo.toRange produces for a network scan, the int form of dotted
 * addresses, and the credential encoding for smb URLs. walk drains a HostIterator until it ends.
 * subnet builds a SubnetInfo from dotted local, mask, network and broadcast addresses.
 */
package com.dalteno.sambaplayer.browse.network;

import static org.junit.Assert.assertEquals;

import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class HostRangeTest {

    private static List<String> walk(HostIterator hosts) {
        List<String> out = new ArrayList<>();
        for (String h = hosts.nextHost(); !h.isEmpty(); h = hosts.nextHost()) out.add(h);
        return out;
    }

    private static SubnetInfo subnet(String address, String mask, String network, String broadcast) {
        return new SubnetInfo(SubnetInfo.ipToInt(address), SubnetInfo.ipToInt(mask),
                SubnetInfo.ipToInt(network), SubnetInfo.ipToInt(broadcast), "test");
    }

    @Test
    public void scanWalksEveryHostOfTheSubnetButTheLocalOneEndsFirstThenOutward() {
        HostIterator hosts = subnet("192.168.7.100", "255.255.255.0", "192.168.7.0", "192.168.7.255").toRange();
        List<String> order = walk(hosts);
        assertEquals(Arrays.asList("192.168.7.254", "192.168.7.1", "192.168.7.101", "192.168.7.99"),
                order.subList(0, 4));
        // There are 254 usable hosts, .1 to .254. The scan skips the local one, so it yields 253
        // distinct addresses, while getHostCount still counts 254.
        assertEquals(253, order.size());
        assertEquals(254, hosts.getHostCount());
        assertEquals(253, new java.util.HashSet<>(order).size());
        assertEquals(false, order.contains("192.168.7.100"));
        assertEquals(false, order.contains("192.168.7.0") || order.contains("192.168.7.255"));
    }

    @Test
    public void localHostAtAnEdgeOrHighOctetsStillYieldsTheRestOnce() {
        // local address next to the network address: the low end is the local host itself
        assertEquals(Arrays.asList("10.0.0.6", "10.0.0.2", "10.0.0.3", "10.0.0.4", "10.0.0.5"),
                walk(subnet("10.0.0.1", "255.255.255.248", "10.0.0.0", "10.0.0.7").toRange()));
        // local address next to the broadcast address
        assertEquals(Arrays.asList("10.0.0.1", "10.0.0.5", "10.0.0.4", "10.0.0.3", "10.0.0.2"),
                walk(subnet("10.0.0.6", "255.255.255.248", "10.0.0.0", "10.0.0.7").toRange()));
        // octets of 128 and above survive the int round trip (sign bit)
        assertEquals("200.255.128.1", SubnetInfo.intToIp(SubnetInfo.ipToInt("200.255.128.1")));
        // A /30 has the usable hosts .1 and .2; with .1 local, .2 is the only one left.
        assertEquals(Arrays.asList("200.255.128.2"),
                walk(subnet("200.255.128.1", "255.255.255.252", "200.255.128.0", "200.255.128.3").toRange()));
    }

    @Test
    public void encodedCredentialsKeepTheSmbUrlIntactAndDecodeBack() throws Exception {
        // The backslash between domain and user comes back as a semicolon. The password's at sign,
        // colon, slash, backslash and percent come back unchanged.
        String user = UrlCredentialEncoder.encodeUser("WORK\\josé doe");
        String pass = UrlCredentialEncoder.encodePass("p@ss:w/rd\\%ü");
        URI uri = new URI("smb://" + user + ":" + pass + "@nas.local/music/");
        // The encoded parts hold nothing that ends the user info early, so host and path parse as
        // if no credentials were there.
        assertEquals("nas.local", uri.getHost());
        assertEquals("/music/", uri.getPath());
        String[] info = uri.getRawUserInfo().split(":");
        assertEquals("WORK;josé doe", URLDecoder.decode(info[0], "UTF-8"));
        assertEquals("p@ss:w/rd\\%ü", URLDecoder.decode(info[1], "UTF-8"));
    }
}
