/*
 * Describes a file on local storage and classifies it from the File at construction. A leading dot
 * marks it hidden before the directory and file checks run; a regular file is FILE only when
 * MimeTypes knows its extension. Its copied size equals its size, so local files always count as
 * complete.
 */
package com.dalteno.sambaplayer;

import java.io.File;

import com.dalteno.sambahttp.MimeTypes;

public class LocalFileEntry extends FileEntry {

	private String parentPath;

	public LocalFileEntry() {
	}

	public LocalFileEntry(File file) {
		parentPath = file.getParent();
		setName(file.getName());
		setDate(file.lastModified());
		setSize(file.length());
	
		if (getName().startsWith(".")) {
			setType(FileEntry.TYPE_HIDDEN);
		} else if (file.isDirectory()) {
			setType(FileEntry.TYPE_DIR);
		} else if (file.isFile()) {
			if(MimeTypes.mimeTypeFor(getName()) != null) {
				setType(FileEntry.TYPE_FILE);
			} else {
				setType(FileEntry.TYPE_OTHER);
			}
		} else {
			setType(FileEntry.TYPE_IGNORED);
		}
	}

	@Override
	public long getCopiedSize() {
		return getSize();
	}

	public String getFullPath() {
		return parentPath + "/" + getName();
	}

	@Override
	public String getUrl() {
		return null;
	}

	@Override
	public int getMusicIcon() {
		return R.drawable.file_music_cached;
	}

	@Override
	public void setCopied(long totalBytesDownloaded) {

	}
}
