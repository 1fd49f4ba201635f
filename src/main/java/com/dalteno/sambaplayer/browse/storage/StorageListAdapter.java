/*
 * Adapts a list of LocalStorageInfo to grid cells, each showing the entry's describe label and an
 * icon chosen from its kind and removable flag.
 */
package com.dalteno.sambaplayer.browse.storage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalteno.sambaplayer.R;

import java.util.List;

class StorageListAdapter extends BaseAdapter {

    LayoutInflater inflater;

    List<LocalStorageInfo> items;

    StorageListAdapter(Context context, List<LocalStorageInfo> items) {
        // The inflater comes from the given context, and the list is kept by reference, so later
        // changes to it show up through getCount and getItem.
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public LocalStorageInfo getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id identifies an entry only while the list stays
        // unchanged.
        return position;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled cell from the grid is reused, and storage_view is inflated only when none is
        // passed.
        if (view == null) {
            view = inflater.inflate(R.layout.storage_view, parent, false);
        }
        LocalStorageInfo info = getItem(position);

        TextView name = view.findViewById(R.id.name);
        name.setText(info.describe(parent.getContext()));

        // This is a starting value; each current enum case assigns its own icon below.
        int imageId = R.drawable.primary;
        ImageView icon = view.findViewById(R.id.icon);
        switch (info.rootType) {
            case PRIMARY :
            // PRIMARY falls through to SECONDARY, so both choose the icon from the removable flag,
            // and a removable primary shows the sdcard icon.
            case SECONDARY: imageId = info.removable ? R.drawable.sdcard : R.drawable.primary;
                break;
            case MUSIC: imageId = R.drawable.folder_music;
                break;
            case CACHE: imageId = R.drawable.folder_cache;
                break;
            default:
                break;
        }
        icon.setImageResource(imageId);

        return view;
    }

}
