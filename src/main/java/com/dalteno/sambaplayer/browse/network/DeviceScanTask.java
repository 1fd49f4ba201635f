package com.dalteno.sambaplayer.browse.network;

import java.net.MalformedURLException;
import java.net.UnknownHostException;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;

import logging.AppLog;
import smbnames.SmbShareEntry;
import smb.SmbBrowser;

/**
 * Device scanning Runnable
 */
public class DeviceScanTask implements Runnable {
    /**
     * Creates the Device for the address and connects up the reporting listener.
     *
     * @param listener Where to report the Device info when done.
     */
    public DeviceScanTask(String ipAddress, DeviceScanner listener) {
        this.device = new Device(ipAddress);
        this.listener = listener;
    }

    /**
     * Overriding the run() method is required by the Runnable interface.
     */
    @Override
    public void run() {
        // Progress is reported once per address before probing, whatever the outcome.
        listener.reportProgress();
        try {
            // A listing or an authentication failure both mean an SMB server answered
            if (SmbFileFactory.INSTANCE.createFromIp(this.device.ipAddr).listFiles() != null) {
                // A device that answers is named by its IP address unless the name lookup below
                // finds an entry.
                this.device.name = this.device.ipAddr;
                this.device.result = 0;
            }
        } catch (SmbAuthException aex) {
            this.device.name = this.device.ipAddr;
            this.device.result = 0;
            AppLog.debug("Device: " + this.device.ipAddr + " " + aex.getMessage());
        } catch (SmbException sex) {
            AppLog.debug("Device: " + this.device.ipAddr + " " + sex.getMessage());
        } catch (MalformedURLException mex) {
            AppLog.debug("Device: " + this.device.ipAddr + " " + mex.getMessage());
        }
        if (this.device.result == 0) {
            try {
                AppLog.debug("Scanning: %s", this.device.ipAddr);
                SmbShareEntry[] shares = SmbBrowser.getInstance().getNameService().lookupAllByAddress(this.device.ipAddr);
                for (SmbShareEntry share : shares) {
                    boolean group = share.isGroup(SmbBrowser.getInstance());
                    String attrs = String.format(" (%c:0x%02X): ", group ? 'G' : 'U', share.getType());
                    AppLog.debug(this.device.ipAddr + attrs + "'" + share.getName() + "'");
                    // A unique entry of type 0x20 replaces the address as the name. If several
                    // match, the last one wins.
                    if (0x020 == share.getType() && !group) {
                        this.device.name = share.getName();
                    }
                }
            } catch (UnknownHostException uhe) {
            }
        }
        // Every scanned address is reported, whether a server answered or not.
        this.listener.reportResult( this.device );
    }

    Device device;
    DeviceScanner listener;
}
