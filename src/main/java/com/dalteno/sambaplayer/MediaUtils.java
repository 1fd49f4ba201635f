/*
 * Static helpers with no shared state: a null-safe string comparison, a file-size lookup that logs
 * how long it took, and formatters that turn milliseconds and byte counts into short display
 * strings.
 */
package com.dalteno.sambaplayer;

import android.annotation.SuppressLint;

import java.io.File;

import utils.ElapsedTimer;
import logging.AppLog;

public class MediaUtils {

	public static boolean equalsNullSafe(String lhs, String rhs) {
		if (lhs == null)
			return rhs == null;
		else
			return lhs.equals(rhs);
	}

	public static long getFileSize(String path) {
		ElapsedTimer timer = new ElapsedTimer();

		long length = 0;
		if (path != null) {
			File f = new File(path);
			long candidate = 0;
			if (f.exists() && f.isFile())
				candidate = f.length();

			// A missing path, a directory or a negative length all come out as 0.
			length = (candidate >= 0) ? candidate : 0;
		}

		AppLog.e("FileSize took: %d ms", timer.elapsedMillis());
		return length;
	}

	// seconds in string format, up to hours (e.g. "1:23" or "1:52:32")
	@SuppressLint("DefaultLocale")
	public static String formatDuration(long millis) {

		long seconds = millis / 1000;
		long minutes = 0;
		// Hours appear only from 3600 seconds on, e.g. 3725000 ms gives 3725 s, 62 min, 5 s and
		// "1:02:05".
		if (seconds >= 60) {
			minutes = seconds / 60;
			seconds = seconds % 60;

			if (minutes >= 60) {
				long hours = minutes / 60;
				minutes = minutes % 60;
				return String.format("%d:%02d:%02d", hours, minutes, seconds);
			}
		}

		// Below an hour, minutes are not zero-padded, e.g. 45000 ms gives "0:45".
		return String.format("%d:%02d", minutes, seconds);
	}

	// file size in string format up to gb (e.g. "24B", "12.3kB", "34.5GB")
	@SuppressLint("DefaultLocale")
	public static String formatFileSize(long fileSize) {

		if (fileSize < 1024) {
			return String.format("%dB", fileSize);
		} else if (fileSize < 1024 * 1024) {
			return String.format("%.1fkB", fileSize / 1024.0f);
		} else if (fileSize < 1024 * 1024 * 1024) {
			return String.format("%.1fMB", fileSize / (1024.0f * 1024.0f));
		} else {
			return String.format("%.1fGB", fileSize / (1024.0f * 1024.0f * 1024.0f));
		}
	}

}
