/*
 * Runs the src/test/samba start script and fails the calling test unless it exits with 0. Only
 * then does it hand SmbBrowser the client properties from SambaApp.
 */
package com.dalteno.sambaplayer.browse.network;

import static org.junit.Assert.assertEquals;

import com.dalteno.sambaplayer.SambaApp;

import java.io.File;

import smb.SmbBrowser;

/** The Samba server of src/test/samba on 127.0.0.1 (started if it is not running), for the SMB tests. */
public class SambaHost {

    /** Starts the server and gives the client the settings the app runs with. */
    public static void start() throws Exception {
        Process p = new ProcessBuilder(new File("src/test/samba/start.sh").getAbsolutePath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        SmbBrowser.configure(SambaApp.smbClientProperties());
    }
}
