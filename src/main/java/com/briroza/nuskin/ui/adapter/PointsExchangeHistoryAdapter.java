/*
 * Shows the user's past gift exchanges page by page, with a point breakdown, the pickup state, and
 * buttons to confirm receipt or cancel an exchange. The constructor reads the area once into
 * isMainland, which decides whether uncollected gifts offer a cancel button. Binding is split
 * between bindState and bindPoint. Both buttons carry the row's Gift as a tag, and the holder's
 * onClick routes by view id. Cancel goes through a confirmation dialog and then a POST with the
 * record id; on success the gift is removed from mData and the list redraws. Any other clicked
 * view opens EnsureReceiveDialog. mLoadingDialog holds the progress dialog of the latest cancel
 * request.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.briroza.common.adapter.ListAdapter;
import com.briroza.common.utils.TextViewUtils;
import com.briroza.common.utils.Utils;
import com.briroza.common.widget.YToast;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.manager.AreaManager;
import com.briroza.nuskin.model.Gift;
import com.briroza.nuskin.ui.widget.dialog.EnsureReceiveDialog;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

public class PointsExchangeHistoryAdapter extends ListAdapter<Gift, PointsExchangeHistoryAdapter.ViewHolder> {

    /**
     * Progress dialog of the cancel request in flight; each new request overwrites it, and both
     * callbacks dismiss it.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Computed once in the constructor, so a later change of area is not reflected until a new
     * adapter is created.
     */
    private boolean isMainland;

    public PointsExchangeHistoryAdapter(Context context) {
        super(context);
        int area = AreaManager.getInstance(context).getAreaId();
        // Only area id 1 sets the flag. Any other id keeps the cancel button available for
        // uncollected gifts.
        isMainland = area == 1;
    }

    @Override
    public String getParam() {
        JSONObject json = new JSONObject();
        // Same paging body as the other list requests; for example, page 1 sends
        // {"pageNo":1,"pageSize":10}.
        json.put("pageNo", getPagerNumber());
        json.put("pageSize", 10);
        return json.toString();
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int type) {
        View item = mLayoutInflater.inflate(R.layout.item_exchange_points_history, null);
        return new ViewHolder(item, type);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        Gift entry = getItem(position);
        Glide.with(mContext).load(entry.mediumImgurl).placeholder(R.drawable.about).into(holder.photo);
        // History rows take their title from goodname, not name.
        holder.title.setText(entry.goodname);
        holder.number.setText(mContext.getString(R.string.link_no, entry.num));
        bindState(holder, entry);
        bindPoint(holder, entry);
        holder.date.setText(entry.getExchangeDate(mContext));
        holder.count.setText(mContext.getString(R.string.link_gift_count, entry.goodsNum));
        holder.store.setText(entry.storename);
        holder.address.setText(entry.address);
        // Tagged for the default branch of onClick, which confirms the collection.
        holder.getGift.setTag(entry);
    }

    private void bindPoint(ViewHolder holder, Gift entry) {
        String tip = mContext.getString(R.string.tip_exchange_point);
        // Colours only the unit price that follows the tip text; the span starts at tip.length().
        String pointString = Utils.plusString(tip, entry.exchangePoint);
        SpannableString spanPoint = TextViewUtils.getForegroundColorSpan(pointString, tip.length(), pointString.length(),
                0xFFEF8936);
        holder.point.setText(spanPoint);
        // Points spent = unit points × quantity, both parsed from strings. For example, "200" and
        // "3" give 600. Text that is not numeric makes Integer.valueOf throw
        // NumberFormatException, which stops the bind.
        int conSumePoint = Integer.valueOf(entry.getExchangePoint()) * Integer.valueOf(entry.getGoodsNum());
        // The balance before the exchange is rebuilt as spent plus remaining; 600 spent and 150
        // left shows 750.
        int orginPoint = conSumePoint + entry.getSurplusPoint();
        holder.oldPoint.setText(mContext.getString(R.string.link_old_point, orginPoint));
        holder.consumePoint.setText(mContext.getString(R.string.link_consume_point, conSumePoint));
        holder.surplusPoint.setText(mContext.getString(R.string.link_surplus_point, entry.surplusPoint));
    }

    private void bindState(ViewHolder holder, Gift entry) {
        // The receive button's label comes from the record's remarks field.
        holder.getGift.setText(entry.remarks);
        // The tag is reset on every bind, so a recycled row cancels the gift it currently shows.
        holder.cancelExchange.setTag(entry);
        String stateString;
        // Status 1 is treated as collected: the pick date is shown and cancel is hidden. Every
        // other status value takes the not-collected branch.
        if (entry.status == 1) {
            stateString = mContext.getString(R.string.receive_gift);
            holder.pickDate.setVisibility(View.VISIBLE);
            holder.pickDate.setText(entry.getFormatPickDate());
            holder.cancelExchange.setVisibility(View.GONE);
        } else {
            holder.pickDate.setVisibility(View.GONE);
            stateString = mContext.getString(R.string.not_receive_gift);
            // Uncollected gifts offer cancel only when isMainland is false.
            holder.cancelExchange.setVisibility(isMainland ? View.GONE : View.VISIBLE);
        }
        holder.state.setText(mContext.getString(R.string.link_state, stateString));
    }

    public class ViewHolder extends Holder implements View.OnClickListener {

        ImageView photo;
        TextView title;
        TextView number;
        TextView state;
        TextView date;
        TextView pickDate;
        TextView point;
        TextView count;
        TextView oldPoint;
        TextView consumePoint;
        TextView surplusPoint;
        TextView store;
        TextView address;
        TextView getGift;
        TextView cancelExchange;

        public ViewHolder(View item, int type) {
            super(item, type);
            photo = (ImageView) item.findViewById(R.id.photo);
            title = (TextView) item.findViewById(R.id.title);
            number = (TextView) item.findViewById(R.id.number);
            state = (TextView) item.findViewById(R.id.state);
            date = (TextView) item.findViewById(R.id.date);
            pickDate = (TextView) item.findViewById(R.id.pick_date);
            point = (TextView) item.findViewById(R.id.point);
            point = (TextView) item.findViewById(R.id.point);
            count = (TextView) item.findViewById(R.id.count);
            oldPoint = (TextView) item.findViewById(R.id.old_point);
            consumePoint = (TextView) item.findViewById(R.id.consume_point);
            surplusPoint = (TextView) item.findViewById(R.id.surplus_point);
            store = (TextView) item.findViewById(R.id.store);
            address = (TextView) item.findViewById(R.id.address);
            getGift = (TextView) item.findViewById(R.id.get_gift);
            cancelExchange = (TextView) item.findViewById(R.id.cancel_exchange);
            // Both buttons share this holder as their listener; onClick tells them apart by view
            // id.
            cancelExchange.setOnClickListener(this);
            getGift.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The cancel button has its own case; the default branch is getGift's.
            switch (v.getId()) {
                case R.id.cancel_exchange:
                    // The tag comes from bindState, so the Gift is the one shown in this row.
                    ensureCancel((Gift) v.getTag());
                    break;
                default:
                    // The tag comes from onBindViewHolder.
                    Gift gift = (Gift) v.getTag();
                    EnsureReceiveDialog dialog = new EnsureReceiveDialog(mContext);
                    dialog.setGift(gift);
                    dialog.show();
                    break;
            }
        }

        /**
         * Only the positive button starts the request; the negative button is given no listener.
         */
        private void ensureCancel(final Gift gift) {
            BaseDialog dialog = new BaseDialog.Builder(mContext).setMessage(R.string.ensure_cancel_exchane)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelExchane(gift);
                        }
                    }).create();
            dialog.show();
        }

        private void cancelExchane(final Gift gift) {
            // Shown before the request is sent and dismissed first in each callback, whether the
            // request succeeds or fails.
            mLoadingDialog = LoadingDialog.show(mContext);
            JSONObject jsonParam = new JSONObject();
            // The server identifies the exchange record only by gift.id, sent as recordId.
            jsonParam.put("recordId", gift.id);
            NuskinHttp.post(Url.cancelExchange(), jsonParam.toJSONString(), new HttpCallBack(mContext) {
                @Override
                public boolean onError(String errorMessage, int requestCode, Exception e) {
                    LoadingDialog.dismiss(mLoadingDialog);
                    // The failure toast appears only when the base handler returns false.
                    // Returning true reports the error as handled either way.
                    if (!super.onError(errorMessage, requestCode, e)) {
                        YToast.makeText(mContext, R.string.cancel_exchange_fail, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

                @Override
                public void onSuccess(String response) {
                    LoadingDialog.dismiss(mLoadingDialog);
                    // Removes the first element of mData equal to gift, and notifyDataSetChanged
                    // rebinds all rows so the cancelled exchange disappears.
                    mData.remove(gift);
                    notifyDataSetChanged();
                }
            });
        }

    }

}
