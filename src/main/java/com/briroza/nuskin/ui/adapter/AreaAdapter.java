/*
 * Lists area names as plain text rows, left-aligned and vertically centred on the register screen
 * and using the layout's own alignment otherwise.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.Area;

public class AreaAdapter extends ListAdapter<Area, AreaAdapter.ViewHolder> {
    public static int TYPE_REGISTER = 0;
    /**
     * The one-argument constructor picks this type.
     */
    public static int TYPE_LOGIN = 1;
    private int mType;

    public AreaAdapter(Context context) {
        this(context, TYPE_LOGIN);
    }

    public AreaAdapter(Context context, int type) {
        super(context);
        mType = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int type) {
        // The inflated layout's root is itself a TextView, so the row is cast directly and serves
        // as its own text holder.
        TextView item = (TextView) mLayoutInflater.inflate(R.layout.select_dialog_item, null);
        if (mType == TYPE_REGISTER) {
            item.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        ViewHolder holder = new ViewHolder(item, type);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        TextView item = (TextView) holder.getItemView();
        // Reads mData directly; the position is assumed to be within the list.
        Area area = mData.get(position);
        item.setText(area.name);
    }

    /**
     * No view lookups are needed, because the item view is the TextView that gets the text.
     */
    public class ViewHolder extends Holder {
        public ViewHolder(View item, int type) {
            super(item, type);
        }
    }
}
