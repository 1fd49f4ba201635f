/*
 * Describes a file or directory on an SMB source, built either from a live SmbFile or from a row
 * of the files table. Paths are rebuilt lazily by walking parent ids through the database, and the
 * owning Source is loaded on demand from sourceId. The copied byte count, set from outside,
 * decides whether the entry shows as cached.
 */
package com.dalteno.sambaplayer;

import android.database.Cursor;
import android.util.Log;

import com.dalteno.sambahttp.MimeTypes;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import sources.Source;

public class SMBFileEntry extends FileEntry {

	// db columns
	long id;
	long sourceId;
	long parent;
	
	String relativePath;
	
	/**
	 * Stays -1 until setCopied is called.
	 */
	long copied = -1;

    Source source;

	public SMBFileEntry(SmbFile aFile) throws SmbException {
		populateFrom(aFile);
	}

    /**
     * Columns must come in this order: id, parent, source id, name, type, date, size.
     */
    public SMBFileEntry(Cursor cursor) {
        int col = 0;
        id = cursor.getLong(col++);
        parent = cursor.getLong(col++);
        sourceId = cursor.getInt(col++);

        setName(cursor.getString(col++));
        setType(cursor.getInt(col++));
        setDate(cursor.getLong(col++));
        setSize(cursor.getLong(col));
    }
	
    /**
     * Loads the source once and caches it; a missing source is logged and null is returned, and
     * the lookup is tried again on the next call.
     */
    private Source getSource() {
	    if (source == null) {
	        source = Source.load(MusicDatabase2.getDatabase(), sourceId);
            if (source == null) {
                Log.e(TAG, "Error looking up source '" + sourceId + "' in DB!");
            }
        }
        return source;
    }

    public String getRelativePath() {
		// Computed once and cached.
		if (relativePath == null) {
			if (parent == 0) {
				relativePath = getName();
			} else {
				relativePath = "";
				SMBFileEntry entry = this;
				// Prepends each entry's name while its parent id is nonzero, loading the parent
				// row at each step; no separator is added between names.
				while( entry.parent != 0) {
					// gather all names up to source by looking up every parent
					relativePath = entry.getName() + relativePath;
					Cursor results = MusicDatabase2.getDatabase().query(
                            "files",
							null,
							"_id = '" + entry.parent + "'",
							null,
							null, null, null);
					results.moveToFirst();
					if(!results.isAfterLast()) {
						entry = new SMBFileEntry(results);
					}
					results.close();
				}
			}
		}
		return relativePath;
    }

    /**
     * Like the other source accessors, this reads the field directly, so setSource or a getSource
     * call must have filled it first.
     */
    public String getSourceUser() {
        return source.user;
    }

	public void populateFrom(SmbFile aFile) throws SmbException {
		setName(aFile.getName());
		setDate(aFile.getDate());
		setSize(aFile.getContentLengthLong());
		if (aFile.isDirectory()) {
			// Directory names ending in "$/" are treated as hidden.
			if (getName().endsWith("$/")) {
				setType(TYPE_HIDDEN);
			} else {
				setType(TYPE_DIR);
			}
		} else if (aFile.isFile()) {
			if(MimeTypes.mimeTypeFor(getName()) != null) {
				setType(TYPE_FILE);
			} else {
				setType(TYPE_OTHER);
			}
		} else {
			setType(TYPE_IGNORED);
		}
	}

	public void setSource(Source sourceEntry) {
		source = sourceEntry;
	}

	@Override
	public void setCopied(long total) {
		copied = total;
	}

	@Override
	public String getUrl() {
		// Returns null when no cache location is available.
		String cachePath = CacheManager.getCachePath();
		if (cachePath != null) {
			return cachePath + getFullPath();
		}
		return null;
	}

	@Override
	public long getCopiedSize() {
		return copied;
	}

	@Override
	public int getMusicIcon() {
		// An entry counts as cached once the copied count equals the full size.
		if (copied == getSize()) {
			return R.drawable.file_music_cached;
		} else {
			return R.drawable.file_music_remote;
		}
	}

	public String getFullPath() {
	    if (getSource() == null) {
	        return null;
        }
		String relativePath = getRelativePath();
		return source.getBasePath() + "/" + relativePath;
	}

	public String getSourceTitle() {
		return source.title;
	}

	public String getSourceHost() {
		return source.host;
	}

    public String getSourcePassword() {
        return source.password;
    }

    public String getSourceUri() {
        return source.uri + getRelativePath();
    }
}
