/*
 * Builds LocalFileEntry objects for a folder and five files in a temporary directory, sorts them
 * by their natural order, and checks each type code and name.
 */
package com.dalteno.sambaplayer.browse.browser;

import static org.junit.Assert.assertEquals;

import com.dalteno.sambaplayer.FileEntry;
import com.dalteno.sambaplayer.LocalFileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareBrowserTest {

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
        // Z sorts before a.m4a, which shows folders come first; a, B, c, d then shows that names
        // compare ignoring case.
        Collections.sort(entries);
        List<String> listed = new ArrayList<>();
        for (FileEntry e : entries) listed.add(e.getType() + " " + e.getName());
        // Type 0 is the folder and 1 the audio files, B.MP3 included, so the extension match
        // ignores case; notes.txt gets 7.
        assertEquals(Arrays.asList("0 Z", "1 a.m4a", "1 B.MP3", "1 c.ogg", "1 d.amr", "7 notes.txt"), listed);
    }
}
