/*
 * Lists Bluetooth devices by name. Each name gets a suffix built from the last two address
 * segments, which tells apart devices that share a name. A device with a null or empty name shows
 * the unknown-device string instead.
 */
package com.briroza.nuskin.ui.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.common.utils.Utils;
import com.briroza.nuskin.R;

public class LeDeviceListAdapter extends ListAdapter<BluetoothDevice, LeDeviceListAdapter.ViewHolder> {

    public LeDeviceListAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int itemType) {
        View rootView = mLayoutInflater.inflate(R.layout.item_device, null);
        return new ViewHolder(rootView, itemType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int itemType) {

        BluetoothDevice device = getItem(position);
        final String deviceName = device.getName();

        // getShowName is used only when the device has a name. Unnamed devices get no address
        // suffix.
        if (TextUtils.isEmpty(deviceName)) {
            holder.name.setText(R.string.unknown_device);
        } else {
            holder.name.setText(getShowName(device));
        }
    }

    /**
     * Splits the address on colons and keeps the last two segments inside parentheses. An address
     * ending in 12:34 yields (1234).
     */
    public String getFlag(BluetoothDevice device) {
        String flag = "";
        String address = device.getAddress();
        // A null or empty address gives an empty suffix.
        if (TextUtils.isEmpty(address)) {
            flag = "";
        } else {
            String[] adds = address.split(":");
            int length = adds.length;
            if (length >= 2) {
                flag = Utils.plusString("(", adds[length - 2], adds[length - 1], ")");
            } else {
                flag = Utils.plusString("(", adds, ")");
            }
        }
        return flag;
    }

    public String getShowName(BluetoothDevice device) {
        // The device name followed directly by the parenthesised suffix from getFlag.
        return Utils.plusString(device.getName(), getFlag(device));
    }


    public class ViewHolder extends Holder {

        TextView name;

        public ViewHolder(View itemView, int itemType) {
            super(itemView, itemType);
            name = (TextView) itemView.findViewById(R.id.txt_device_name);
        }
    }

}
