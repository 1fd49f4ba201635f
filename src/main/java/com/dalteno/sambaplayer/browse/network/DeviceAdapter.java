/*
 * Feeds the device grid straight from the DeviceScanner singleton without a copy of its own. Each
 * call reads the scanner's current list, so a change needs only notifyDataSetChanged.
 */
package com.dalteno.sambaplayer.browse.network;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalteno.sambaplayer.R;

public class DeviceAdapter extends BaseAdapter {

    LayoutInflater inflater;
    DeviceScanner scanner;

    public DeviceAdapter (Context context, DeviceScanner scanner) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.scanner = scanner;
    }

    @Override
    public Device getItem (int i) {
        return scanner.getDevice(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return scanner.getDeviceCount();
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its name text is reset below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.device_view, parent, false);
        }
        TextView name = convertView.findViewById(R.id.name);
        name.setText(scanner.getDevice(position).name);
        return convertView;
    }
}
