/*
 * Adapter that shows the entries of one Folder by position, each row with the entry's name and an
 * icon. For remote audio files a ThumbnailLoader is started on a shared executor when the entry's
 * cache info is not yet known, and the cached icon replaces the remote one when the copied size
 * equals the full size.
 */
package com.dalteno.sambaplayer.browse.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalteno.sambaplayer.ExecutorHolder;
import com.dalteno.sambaplayer.FileEntry;
import com.dalteno.sambaplayer.R;

import thumbnails.ThumbnailLoader;

public class FolderAdapter extends BaseAdapter {
    Folder folder;
    LayoutInflater inflater;

    public FolderAdapter(Context context, Folder folder) {
        this.folder = folder;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return folder.size();
    }

    @Override
    public Object getItem(int position) {
        return folder.getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the entry's hashCode and are declared stable, so they follow equal entries
        // rather than positions.
        return folder.getEntry(position).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused, so name and icon are set again on every call.
            convertView = inflater.inflate(R.layout.file_view, parent, false);
        }
        FileEntry folderItem = folder.getEntry(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(folderItem.getName());
        ImageView iconView = convertView.findViewById(R.id.icon);
        int resId = folderItem.getIconResource();
        iconView.setImageResource(resId);
        if (resId == R.drawable.file_music_remote) {
            if (folderItem.getCopiedSize() < 0) {  // cache info not initialized
                // A negative copied size marks unknown cache info; the loader is given this row's
                // icon view.
                new ThumbnailLoader(folderItem, iconView, null)
                        .executeOnExecutor(ExecutorHolder.getExecutor());
            }
            // E.g. size 5000 and copied 5000 give the cached icon; copied 0, 2000 or -1 keep the
            // remote icon.
            boolean isPlayedFromCache = folderItem.getCopiedSize() > 0 && folderItem.getCopiedSize() == folderItem.getSize();

            iconView.setImageResource(isPlayedFromCache ?
                    R.drawable.file_music_cached : R.drawable.file_music_remote);
        }
        return convertView;
    }
}
