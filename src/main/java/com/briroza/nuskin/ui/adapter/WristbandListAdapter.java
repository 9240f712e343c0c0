package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.Wristband;

import java.util.Iterator;

/**
 * Wristbands found by the scan, by name with the address suffix and their state: 1 connected,
 * 2 connecting, anything else (3) not connected. Each address is listed once; the connected one
 * is moved to the top.
 */
public class WristbandListAdapter extends ListAdapter<Wristband, WristbandListAdapter.ViewHolder> {

    public WristbandListAdapter(Context context) {
        super(context);
    }

    /**
     * Adds a wristband unless one with the same address is listed already (the scan reports a
     * device again and again).
     */
    @Override
    public void plusOneData(Wristband wristband) {
        // The same object is always skipped. Address matches count only when the listed address is
        // non-empty, so wristbands with no address are never merged by address.
        for (Wristband listed : mData) {
            if (listed == wristband || (!TextUtils.isEmpty(listed.getAddress())
                    && TextUtils.equals(listed.getAddress(), wristband.getAddress()))) {
                return;
            }
        }
        super.plusOneData(wristband);
    }

    /**
     * Puts the wristband first, in place of any row with its address.
     */
    public void setFirstDate(Wristband wristband) {
        // Rows are removed through the iterator. Removing from mData inside a for-each loop would
        // throw ConcurrentModificationException.
        Iterator<Wristband> iterator = mData.iterator();
        while (iterator.hasNext()) {
            Wristband listed = iterator.next();
            // Unlike plusOneData, equal addresses match here even when both are empty or both
            // null.
            if (listed == wristband || TextUtils.equals(listed.getAddress(), wristband.getAddress())) {
                iterator.remove();
            }
        }
        // Adding after the removal leaves exactly one row for this address, at index 0.
        mData.add(0, wristband);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int type) {
        View item = mLayoutInflater.inflate(R.layout.item_wristband, null);
        return new ViewHolder(item, type);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        Wristband wristband = getItem(position);
        // With an empty name, the unknown-device text is shown and getShowName() is not used.
        if (TextUtils.isEmpty(wristband.getName())) {
            holder.name.setText(R.string.unknown_device);
        } else {
            holder.name.setText(wristband.getShowName());
        }
        // Only status 1 is drawn selected. Every branch sets the selected state, because rows are
        // reused.
        switch (wristband.getStatus()) {
            case 1:
                holder.status.setText(R.string.wristband_status_connected);
                holder.status.setSelected(true);
                break;
            case 2:
                holder.status.setText(R.string.wristband_status_connecting);
                holder.status.setSelected(false);
                break;
            default:
                holder.status.setText(R.string.wristband_status_disconnected);
                holder.status.setSelected(false);
                break;
        }
    }

    public class ViewHolder extends Holder {
        TextView name;
        TextView status;

        public ViewHolder(View item, int type) {
            super(item, type);
            name = (TextView) item.findViewById(R.id.name);
            status = (TextView) item.findViewById(R.id.status);
        }
    }
}
