package com.dalteno.sambaplayer.browse.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import jcifs.CIFSContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbFile;
import smb.SmbBrowser;

/** Against the Samba server of src/test/samba on 127.0.0.1 (started here if it is not running). */
public class SambaShareTest {

    @BeforeClass
    public static void startSamba() throws Exception {
        Process p = new ProcessBuilder(new File("src/test/samba/start.sh").getAbsolutePath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        // The settings SambaApp.configureSmb gives the client.
        Properties props = new Properties();
        props.setProperty("jcifs.smb.client.dfs.disabled", "true");
        props.setProperty("jcifs.smb.client.signingPreferred", "false");
        props.setProperty("jcifs.smb.client.signingEnforced", "false");
        props.setProperty("jcifs.smb.client.ipcSigningEnforced", "false");
        props.setProperty("jcifs.smb.client.disableSpnegoIntegrity", "true");
        SmbBrowser.configure(props);
    }

    private static List<String> list(String url, CIFSContext context) throws Exception {
        List<String> names = new ArrayList<>();
        for (SmbFile f : new SmbFile(url, context).listFiles()) names.add(f.getName());
        names.sort(null);
        return names;
    }

    @Test
    public void guestListsTheSharesAndAFolder() throws Exception {
        CIFSContext guest = SmbBrowser.getInstance().guestContext();
        List<String> shares = list("smb://127.0.0.1/", guest);
        assertEquals(true, shares.containsAll(Arrays.asList("music/", "private/")));
        assertEquals(Arrays.asList("Album/", "intro.wav", "readme.txt"), list("smb://127.0.0.1/music/", guest));
    }

    @Test
    public void protectedShareNeedsTheUser() throws Exception {
        try {
            list("smb://127.0.0.1/private/", SmbBrowser.getInstance().guestContext());
            fail("guest listed the protected share");
        } catch (SmbAuthException expected) {
        }
        try {
            list("smb://127.0.0.1/private/", SmbBrowser.getInstance().credentialsContext(new NtlmPasswordAuthenticator("sambaplayer", "wrong")));
            fail("wrong password listed the protected share");
        } catch (SmbAuthException expected) {
        }
        assertEquals(Arrays.asList("secret.wav"), list("smb://127.0.0.1/private/",
                SmbBrowser.getInstance().credentialsContext(new NtlmPasswordAuthenticator("sambaplayer", "sambapass"))));
    }
}
