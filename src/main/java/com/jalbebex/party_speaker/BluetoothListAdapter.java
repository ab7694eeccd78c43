/*
 * Adapter that shows a list of DeviceEntry items as rows holding each device's name, coloured by
 * the entry's state. The list passed in is held by reference, so changes made to it by its owner
 * show once the adapter is told the data changed.
 */
package com.jalbebex.party_speaker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class BluetoothListAdapter extends BaseAdapter {

    private List<DeviceEntry> mItems;

    public BluetoothListAdapter(List<DeviceEntry> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids do not stay with an entry when the list is
        // reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the recycled view argument is not used.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bluetooth_list_item, null);
        TextView tvName = itemView.findViewById(R.id.bluetooth_item_name);
        DeviceEntry deviceEntry = mItems.get(i);
        tvName.setText(deviceEntry.device.getName());
        // An entry whose state is 11 is drawn in the primary colour; every other state uses the
        // normal text colour.
        if (deviceEntry.state == 11) {
            tvName.setTextColor(viewGroup.getResources().getColor(R.color.colorPrimary));
        } else {
            tvName.setTextColor(viewGroup.getResources().getColor(R.color.text_color));
        }
        return itemView;
    }
}
