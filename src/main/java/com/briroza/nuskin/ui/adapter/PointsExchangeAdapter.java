/*
 * Shows a paged list of gifts that can be bought with points, and opens an exchange dialog for the
 * gift whose button is tapped. getParam builds the JSON page request from the base adapter's pager
 * number with a fixed page size of 10. onBindViewHolder fills a row and stores its Gift on the
 * exchange button, and the holder's click handler reads that tag back to build a new
 * ExchangePointDialog. The latest dialog is kept in mDialog for getDialog, and onDismiss drops it.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.briroza.common.adapter.ListAdapter;
import com.briroza.common.utils.TextViewUtils;
import com.briroza.common.utils.Utils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.Gift;
import com.briroza.nuskin.ui.widget.dialog.ExchangePointDialog;

public class PointsExchangeAdapter extends ListAdapter<Gift, PointsExchangeAdapter.ViewHolder> implements DialogInterface.OnDismissListener {

    /**
     * Most recently opened exchange dialog: null before the first tap, replaced on every tap, and
     * set back to null when onDismiss is called.
     */
    private ExchangePointDialog mDialog;

    public PointsExchangeAdapter(Context context) {
        super(context);
    }

    @Override
    public String getParam() {
        // Request body for one page; a pager number of 2 gives {"pageNo":2,"pageSize":10}.
        JSONObject json = new JSONObject();
        json.put("pageNo", getPagerNumber());
        json.put("pageSize", 10);
        return json.toString();
    }

    @Override
    public ViewHolder onCreateViewHolder(int parent, int type) {
        View item = mLayoutInflater.inflate(R.layout.item_exchange_points, null);
        return new ViewHolder(item, type);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        Gift entry = getItem(position);
        // Glide shows the placeholder drawable until the gift's medium image has loaded into the
        // recycled ImageView.
        Glide.with(mContext).load(entry.mediumImgurl).placeholder(R.drawable.about).into(holder.photo);
        holder.title.setText(entry.name);
        holder.number.setText(mContext.getString(R.string.link_no, entry.num));
        holder.date.setText(entry.getExchangePeriod(mContext));
        bindPoint(holder.point, entry.exchangePoint);
        holder.detail.setText(entry.description);
        // The exchange button's tag is how the holder's onClick finds its gift. Rebinding a
        // recycled row overwrites the tag, so a tap always refers to the gift currently shown.
        holder.exchange.setTag(entry);
    }

    /**
     * Appends the point value after the localized tip text and colours only the appended part. The
     * span runs from tip.length() to the end, so a 5-character tip followed by "300" colours
     * characters 5 to 8.
     */
    private void bindPoint(TextView textView, String point) {
        String tip = mContext.getString(R.string.tip_exchange_point);
        String pointString = Utils.plusString(tip, point);
        SpannableString spanPoint = TextViewUtils.getForegroundColorSpan(pointString, tip.length(), pointString.length(),
                0xFFEF8936);
        textView.setText(spanPoint);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mDialog = null;
    }

    public ExchangePointDialog getDialog() {
        return mDialog;
    }

    public class ViewHolder extends Holder implements View.OnClickListener {

        ImageView photo;
        TextView title;
        TextView number;
        TextView date;
        TextView point;
        TextView detail;
        TextView exchange;

        public ViewHolder(View item, int type) {
            super(item, type);
            photo = (ImageView) item.findViewById(R.id.photo);
            title = (TextView) item.findViewById(R.id.title);
            number = (TextView) item.findViewById(R.id.number);
            date = (TextView) item.findViewById(R.id.date);
            point = (TextView) item.findViewById(R.id.point);
            point = (TextView) item.findViewById(R.id.point);
            detail = (TextView) item.findViewById(R.id.detail);
            exchange = (TextView) item.findViewById(R.id.exchange);
            // One listener per holder; the gift comes from the view's tag at click time rather
            // than from a field, so it stays correct after rebinding.
            exchange.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Gift entry = (Gift) v.getTag();
            // Each tap builds a fresh dialog and replaces the reference held by the adapter.
            mDialog = new ExchangePointDialog(mContext);
            mDialog.setGift(entry);
            mDialog.show();
        }

    }

}
