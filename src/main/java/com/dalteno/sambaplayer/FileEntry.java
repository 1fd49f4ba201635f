/*
 * Base class for listed files, holding name, type, size and date, and ordering entries by type and
 * then by name ignoring case. Subclasses supply the copy progress, the music icon and the URL,
 * while getIconResource picks the icon from the type.
 */
package com.dalteno.sambaplayer;

import java.io.Serializable;

import cache.CacheCopier.Entry;

public abstract class FileEntry implements Comparable<FileEntry>, Serializable, Entry {

	private static final long serialVersionUID = 8829038268400786764L;

	public static final String TAG = FileEntry.class.getSimpleName();
	
	public final static int TYPE_DIR = 0;
	public final static int TYPE_FILE = 1;
	public final static int TYPE_IGNORED = 9;
	public final static int TYPE_HIDDEN = 8;
	public final static int TYPE_OTHER = 7;
		
	/**
	 * Type values also set the sort order: DIR 0, FILE 1, OTHER 7, HIDDEN 8, IGNORED 9 and the
	 * parent entry 10, so directories come first and the parent entry comes last.
	 */
	private int type = TYPE_IGNORED;
	private String name;
	/**
	 * -1 means unknown, for both size and date.
	 */
	private long size = -1;
	private long date = -1;

	/**
	 * Builds the parent-folder entry with type 10 and name "[..]"; subclass constructors that set
	 * a name and a type overwrite both.
	 */
	public FileEntry() {
		type = 10;
		name = "[..]";
	}
	
	@Override
	public abstract void setCopied(long total);
	
	@Override
	public long getSize() {
		return size;
	}
	
	@Override
	public int compareTo(FileEntry compared) {
		if (this.type < compared.type) {
			return -1;
		} else if (this.type > compared.type) {
			return 1 ;
		} else {
			return name.compareToIgnoreCase(compared.name);
		}
	}

	public int getIconResource() {
		switch (type) {
		case TYPE_DIR:
			return R.drawable.file_folder;
		case TYPE_HIDDEN:
			return R.drawable.file_invalid;
		case TYPE_FILE:
			return getMusicIcon();
		case TYPE_OTHER:
			return R.drawable.file_generic;
		case 10:
			return R.drawable.file_parent;
		default:
			return R.drawable.file_invalid;
		}
	}

	public abstract long getCopiedSize();

	public abstract int getMusicIcon();

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public void setDate(long date) {
		this.date  = date;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(long size) {
		this.size = size;
	}
	
	public void setType(int type) {
		this.type = type;
	}
}
