package com.dalteno.sambaplayer.browse.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;

public class SubnetInfo {

    public static final String TAG = SubnetInfo.class.getSimpleName();

    int address;
    int netmask;
    int networkAddress;
    int broadcastAddress;
    /**
     * Holds the interface name, or "hardcoded" or "property" when the values did not come from an
     * interface.
     */
    String interfaceName;

    /**
     * Construct subnet info from raw values.
     *
     * @param address The device address on the subnet.
     * @param netmask The subnet mask.
     * @param network The network address.
     * @param broadcast The broadcast address.
     * @param interfaceName The interface name.
     */
    public SubnetInfo(int address, int netmask, int network, int broadcast, String interfaceName ) {
        this.address = address;
        this.netmask = netmask;
        this.networkAddress = network;
        this.broadcastAddress = broadcast;
        this.interfaceName = interfaceName;
    }

    /**
     * Construct the subnet from a hardcoded address - used when running on an emulator.
     *
     * @return A SubnetInfo object.
     */
    static SubnetInfo createHardcoded() {
        int addr = ipToInt("192.168.1.99");
        int netMask = ipToInt("255.255.255.0");
        int network = ipToInt("192.168.1.0");
        int broadcast = ipToInt("192.168.1.255");
        return new SubnetInfo(addr, netMask, network, broadcast, "hardcoded");
    }

    /**
     * Detect the current subnet information or return null if there is no active network.
     */
    static SubnetInfo detect(Context context) {
        // Because this check comes first, the property and emulator cases also return null while
        // offline.
        if (!isNetworkConnected(context)) {
            return null;
        }
        // Tests and runs here set "address/prefix" (the device's own address, which the scan
        // skips), e.g. 127.0.0.2/24, so the scan stays on loopback.
        String fixed = System.getProperty("sambaplayer.scan.subnet");
        if (fixed != null) {
            String[] parts = fixed.split("/");
            // The property must have the form address/prefix, and the part after the slash is
            // parsed as the prefix length.
            int prefix = Integer.parseInt(parts[1]);
            // For prefix 24, (1 << 24) - 1 is 0x00FFFFFF, and shifting it left by 8 gives
            // 0xFFFFFF00, which is 255.255.255.0.
            int netmask = ((1 << prefix) - 1) << (32 - prefix);
            int address = ipToInt(parts[0]);
            return new SubnetInfo(address, netmask, address & netmask, (address & netmask) | ~netmask, "property");
        }
        if (isEmulator()) {
            return createHardcoded();
        }
        return probeInterfaces();
    }

    /**
     * Walks the names in list order and returns the first address on an up interface that has a
     * broadcast address, a prefix from 8 to 30 and a non-null address; returns null if none
     * qualifies.
     */
    private static SubnetInfo probeInterfaces() {
        String[] interfaces = new String[] {"eth0", "wlan0", "ppp0", "tun0"};

        for (String iface : interfaces) {
            Log.v(SubnetInfo.TAG, "Probing network interface: " + iface);
            NetworkInterface networkInterface;
            try {
                networkInterface = NetworkInterface.getByName(iface);
                if (networkInterface == null) {
                    continue;
                }
                if (!networkInterface.isUp()) {
                    continue;
                }
            } catch (SocketException e) {
                Log.v(TAG, e.getMessage() + ": " + iface);
                continue;
            }
            Log.v(TAG, " -> is UP");

            for (InterfaceAddress ifAddress : networkInterface.getInterfaceAddresses()) {
                InetAddress broadcastAddress= ifAddress.getBroadcast();
                Log.v(TAG, " -> Broadcast address: " + broadcastAddress);
                // IPv6 interface addresses have no broadcast address, so this test limits the
                // search to IPv4 entries.
                if (broadcastAddress == null) {
                    continue;
                }
                short prefix = ifAddress.getNetworkPrefixLength();
                Log.v(TAG, " -> Prefix length: " + prefix);
                // Only prefixes from 8 to 30 are accepted; for /32 the broadcast equals the
                // network, and the host count in toString would be -1.
                if (prefix < 8 || prefix > 30)  {
                    continue;
                }
                InetAddress address = ifAddress.getAddress();
                Log.v(TAG, " -> Inet address: " + address);
                if (address == null) {
                    continue;
                }
                // Mask with the top prefix bits set
                int netmask = ((1 << prefix) - 1) << (32 - prefix);
                int netAddr = netmask & ipToInt(address.getHostAddress());
                return new SubnetInfo(
                        ipToInt(address.getHostAddress()),
                        netmask,
                        netAddr,
                        ipToInt(broadcastAddress.getHostAddress()),
                        iface);
            }
        }

        return null;
    }

    static int ipToInt(String addrString) {
        if (addrString == null) {
            return 0;
        }
        String[] addrBytes = addrString.split("\\.");
        return (Integer.parseInt(addrBytes[0]) << 24)
                + (Integer.parseInt(addrBytes[1]) << 16)
                + (Integer.parseInt(addrBytes[2]) << 8)
                + (Integer.parseInt(addrBytes[3]));
    }

    /**
     * Reverses ipToInt; masking each shifted value with 0xFF drops the sign bits that >> copies in
     * for negative packed addresses.
     */
    static String intToIp(int addr) {
        return ((addr >> 24) & 0xFF) + "." +
                ((addr >> 16) & 0xFF) + "." +
                ((addr >> 8) & 0xFF) + "." +
                (addr & 0xFF) ;
    }

    /**
     * Return true if the network is connected, otherwise false.
     *
     * @param context Our context, needed for getSystemService()
     * @return True if the network is connected, otherwise false.
     */
    public static boolean isNetworkConnected(Context context) {
        // Only the active network is checked, and a network that is still connecting counts as
        // connected.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            Log.i(TAG, "Network is: " + networkInfo.getTypeName());
            if (networkInfo.isConnectedOrConnecting()) {
                Log.i(TAG, "Network is connected or connecting.");
                return true;
            } else {
                Log.i(TAG, "Network is not connected");
            }
        } else {
            Log.i(TAG, "There is no active network at all!");
        }

        return false;
    }

    /**
     * Reports an emulator when Build.PRODUCT equals one of four names, starts with "sdk" or
     * contains "Emulator", with case-sensitive matching.
     */
    private static boolean isEmulator() {
        String product = Build.PRODUCT;
        Log.d(TAG, "PRODUCT: " + product);
        if (product.equals("Genymotion")) {
            return true;
        }
        if (product.equals("vbox86p")) {
            return true;
        }
        if (product.equals("full_x86")) {
            return true;
        }
        if (product.equals("google_sdk_x86")) {
            return true;

        }
        if (product.startsWith("sdk")) {
            return true;
        }
        if (product.contains("Emulator")) {
            return true;
        }
        return false;
    }

    public HostIterator toRange() {
        return new HostIterator(address, netmask, networkAddress, broadcastAddress);
    }

    @Override
    public String toString() {
        String text;
        text  = "Network interface: " + interfaceName + "\n";
        text += "   IP Address: " + intToIp(address) + "\n";
        text += "     Net Mask: " + intToIp(netmask) + "\n";
        text += "  Net Address: " + intToIp(networkAddress) + "\n";
        text += "BCast Address: " + intToIp(broadcastAddress) + "\n";
        text += "  Total Hosts: " + (broadcastAddress - networkAddress - 1) + "\n";
        return text;
    }
}
