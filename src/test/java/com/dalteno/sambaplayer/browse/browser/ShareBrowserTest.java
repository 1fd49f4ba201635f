package com.dalteno.sambaplayer.browse.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalteno.sambaplayer.FileEntry;
import com.dalteno.sambaplayer.LocalFileEntry;
import com.dalteno.sambaplayer.browse.browser.Browser.Result;
import com.dalteno.sambaplayer.browse.browser.share.ShareBrowser;
import com.dalteno.sambaplayer.browse.network.SambaHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ShareBrowser against the Samba server on 127.0.0.1, as BrowseFragment drives it. */
@RunWith(RobolectricTestRunner.class)
public class ShareBrowserTest {

    @BeforeClass
    public static void samba() throws Exception {
        SambaHost.start();
    }

    private static Result await(Browser<?> browser) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (browser.result == Result.PENDING && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return browser.result;
    }

    private static List<String> names(Folder folder) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < folder.size(); i++) names.add(folder.getEntry(i).getName());
        return names;
    }

    private static FileEntry first(Browser<?> browser) {
        return ((Folder) browser.getCurrentFolder()).getEntry(0);
    }

    @Test
    public void listsTheSharesThenFoldersBeforeTracksAndGoesUp() throws Exception {
        ShareBrowser browser = ShareBrowser.getInstance();
        browser.openHost("SAMBATEST", "127.0.0.1", "SAMBATEST");
        browser.startLoad();
        assertEquals(Result.OK, await(browser));
        // IPC$ is a hidden share and is left out.
        assertEquals(Arrays.asList("music/", "private/"), names(browser.getCurrentFolder()));

        browser.open(first(browser));
        assertEquals(Result.OK, await(browser));
        // Folders come before tracks; readme.txt is no track and is left out.
        assertEquals(Arrays.asList("Album/", "intro.wav"), names(browser.getCurrentFolder()));

        browser.open(first(browser));
        assertEquals(Result.OK, await(browser));
        assertEquals("Album", browser.getCurrentFolder().getDisplayName());
        assertEquals(Arrays.asList("01 first.wav", "02 second.wav"), names(browser.getCurrentFolder()));

        assertEquals("music", browser.goUp().getDisplayName());
        assertEquals(Arrays.asList("Album/", "intro.wav"), names(browser.getCurrentFolder()));
    }

    @Test
    public void protectedShareAsksForTheLoginAndOpensWithTheRightOne() throws Exception {
        ShareBrowser browser = ShareBrowser.getInstance();
        browser.openShare("SAMBATEST", "127.0.0.1", "private/", null, null, "private");
        browser.startLoad();
        assertEquals(Result.AUTH, await(browser));
        browser.connect("sambaplayer", "wrong", true);
        assertEquals(Result.AUTH, await(browser));
        browser.connect("sambaplayer", "sambapass", true);
        assertEquals(Result.OK, await(browser));
        assertEquals(Arrays.asList("secret.wav"), names(browser.getCurrentFolder()));
    }

    @Test
    public void entriesSortFoldersFirstThenByNameIgnoringCaseAndOnlyAudioExtensionsArePlayable() throws Exception {
        // The same FileEntry order and extension list ShareBrowser applies, on files made here.
        File dir = RuntimeEnvironment.getTempDirectory().create("entries").toFile();
        new File(dir, "Z").mkdir();
        for (String name : new String[]{"d.amr", "B.MP3", "notes.txt", "c.ogg", "a.m4a"}) {
            new File(dir, name).createNewFile();
        }
        List<FileEntry> entries = new ArrayList<>();
        for (File f : dir.listFiles()) entries.add(new LocalFileEntry(f));
        Collections.sort(entries);
        List<String> listed = new ArrayList<>();
        for (FileEntry e : entries) listed.add(e.getType() + " " + e.getName());
        assertEquals(Arrays.asList("0 Z", "1 a.m4a", "1 B.MP3", "1 c.ogg", "1 d.amr", "7 notes.txt"), listed);
    }
}
