package com.dalteno.sambaplayer;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    @Test
    public void durationsShowMinutesAndSecondsThenHours() {
        assertEquals("0:00", MediaUtils.formatDuration(999));
        assertEquals("0:59", MediaUtils.formatDuration(59_999));
        assertEquals("1:00", MediaUtils.formatDuration(60_000));
        assertEquals("59:59", MediaUtils.formatDuration(3_599_000));
        assertEquals("1:00:00", MediaUtils.formatDuration(3_600_000));
        assertEquals("1:52:32", MediaUtils.formatDuration(6_752_000));
    }

    @Test
    public void sizesStepByPowersOf1024() {
        Locale.setDefault(Locale.US);
        assertEquals("1023B", MediaUtils.formatFileSize(1023));
        assertEquals("1.0kB", MediaUtils.formatFileSize(1024));
        assertEquals("1.5kB", MediaUtils.formatFileSize(1536));
        assertEquals("1.0MB", MediaUtils.formatFileSize(1024 * 1024));
        assertEquals("1.0GB", MediaUtils.formatFileSize(1024L * 1024 * 1024));
        assertEquals("5.5GB", MediaUtils.formatFileSize(5_905_580_032L));
    }

    @Test
    public void fileSizeIsZeroForNullMissingAndFolders() throws Exception {
        File dir = Files.createTempDirectory("mu").toFile();
        File f = new File(dir, "a.mp3");
        Files.write(f.toPath(), new byte[1234]);
        assertEquals(1234, MediaUtils.getFileSize(f.getPath()));
        assertEquals(0, MediaUtils.getFileSize(dir.getPath()));
        assertEquals(0, MediaUtils.getFileSize(new File(dir, "none").getPath()));
        assertEquals(0, MediaUtils.getFileSize(null));
        assertEquals(true, MediaUtils.equalsNullSafe(null, null));
        assertEquals(false, MediaUtils.equalsNullSafe(null, "a"));
    }
}
