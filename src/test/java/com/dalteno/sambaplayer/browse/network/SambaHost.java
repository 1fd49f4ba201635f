package com.dalteno.sambaplayer.browse.network;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Properties;

import smb.SmbBrowser;

/** The Samba server of src/test/samba on 127.0.0.1 (started if it is not running), for the SMB tests. */
public class SambaHost {

    /** Starts the server and gives the client the settings SambaApp.configureSmb gives it. */
    public static void start() throws Exception {
        Process p = new ProcessBuilder(new File("src/test/samba/start.sh").getAbsolutePath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        Properties props = new Properties();
        props.setProperty("jcifs.smb.client.dfs.disabled", "true");
        props.setProperty("jcifs.smb.client.responseTimeout", "10000");
        props.setProperty("jcifs.smb.client.soTimeout", "15000");
        props.setProperty("jcifs.smb.client.signingPreferred", "false");
        props.setProperty("jcifs.smb.client.signingEnforced", "false");
        props.setProperty("jcifs.smb.client.ipcSigningEnforced", "false");
        props.setProperty("jcifs.smb.client.disablePlainTextPasswords", "false");
        props.setProperty("jcifs.smb.client.disableSpnegoIntegrity", "true");
        SmbBrowser.configure(props);
    }
}
