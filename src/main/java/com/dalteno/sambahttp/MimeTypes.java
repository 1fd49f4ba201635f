/*
 * Maps the ending of a file name to an audio MIME type and returns null for anything else. Callers
 * use null to mark a file as non-audio.
 */
package com.dalteno.sambahttp;

import android.annotation.SuppressLint;

public class MimeTypes {
    @SuppressLint("DefaultLocale")
    public static String mimeTypeFor(String fileName) {
        String lowerName = fileName.toLowerCase();
        // Only the suffix is tested, without a dot, so both "track.MP3" and "xmp3" match.
        if (lowerName.endsWith("mp3")) {
            return "audio/mpeg";
        } else if (lowerName.endsWith("m4a")) {
            return "audio/mp4";
        } else if(lowerName.endsWith("flac")) {
            return "audio/x-flac";
        } else if(lowerName.endsWith("ogg")) {
            return "audio/vorbis";
        } else if(lowerName.endsWith("wav")) {
            return "audio/x-wav";
        } else if(lowerName.endsWith("amr")) {
            return "audio/amr";
        }
        return null;
    }
}
