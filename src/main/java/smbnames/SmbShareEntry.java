package smbnames;

import java.net.UnknownHostException;

import jcifs.NetbiosAddress;
import smb.SmbBrowser;

/**
 * One NetBIOS name a host has registered (from a node status query).
 */
public class SmbShareEntry {

    private final NetbiosAddress address;

    public SmbShareEntry(NetbiosAddress address) {
        this.address = address;
    }

    public String getName() {
        return address.getName().getName();
    }

    public int getType() {
        return address.getNameType();
    }

    public boolean isGroup(SmbBrowser browser) throws UnknownHostException {
        return address.isGroupAddress(browser.getContext());
    }
}
