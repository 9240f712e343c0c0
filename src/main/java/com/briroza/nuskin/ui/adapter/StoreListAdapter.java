/*
 * Binds Store objects to item_store_list rows. The holder caches the name, address, phone and
 * selection-mark views. Binding writes each field through setTextOrHide, so empty fields take up
 * no space in the row.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.Store;

/**
 * Stores of an area: name, address and phone; the store chosen before carries a mark.
 */
public class StoreListAdapter extends ListAdapter<Store, StoreListAdapter.ViewHolder> {

    public StoreListAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int type) {
        View item = mLayoutInflater.inflate(R.layout.item_store_list, null);
        return new ViewHolder(item, type);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        Store store = getItem(position);
        holder.name.setText(store.name);
        // When the address is empty the detail is shown instead. For example, address "" with
        // detail "2F, Hall B" shows "2F, Hall B". If both are empty, the line is hidden.
        setTextOrHide(holder.address, TextUtils.isEmpty(store.address) ? store.detail : store.address);
        setTextOrHide(holder.tel, store.tel);
        // INVISIBLE keeps the mark's space on rows that are not selected, so the row layout stays
        // the same whether the mark is shown or not.
        holder.state.setVisibility(store.isSelected ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Both null and "" count as empty and collapse the view with GONE. Any other text makes the
     * view VISIBLE again, which undoes a hide left over from an earlier bind.
     */
    private void setTextOrHide(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public class ViewHolder extends Holder {
        TextView name;
        TextView address;
        TextView tel;
        ImageView state;

        public ViewHolder(View item, int type) {
            super(item, type);
            name = (TextView) item.findViewById(R.id.name);
            address = (TextView) item.findViewById(R.id.address);
            tel = (TextView) item.findViewById(R.id.tel);
            state = (ImageView) item.findViewById(R.id.state_selected);
        }
    }
}
