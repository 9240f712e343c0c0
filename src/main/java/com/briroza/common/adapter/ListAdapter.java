package com.briroza.common.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.briroza.common.utils.Utils;
import com.renrera.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list adapter: subclasses create a holder per item type and bind it by position; views are
 * reused through the holder kept on each row view.
 * <p>
 * It also keeps the paging state of a list screen: the page number (from 0, see
 * {@link #resetPagerNumber()}), whether the running request loads more or refreshes, a key such
 * as a search word and the request url, which {@link #getParam()} joins into a request.
 */
public abstract class ListAdapter<T, VH extends ListAdapter.Holder> extends BaseAdapter {
    /**
     * Item type values a subclass may return from getItemViewType; each must stay below
     * VIEW_TYPE_COUNT.
     */
    public static final int ADAPTER_ITEM_TYPE0 = 0;
    public static final int ADAPTER_ITEM_TYPE1 = 1;
    /** Item types run from 0 to VIEW_TYPE_COUNT - 1. */
    private static final int VIEW_TYPE_COUNT = 3;
    /** Default page size of {@link #getParam()}. */
    private static final int PAGE_SIZE = 10;

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData = new ArrayList<>();

    protected int mPagerNumber = 0;
    private boolean mLoadingMore;
    private String mParamKey;
    private String mUrl;

    public ListAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Creates the holder of a new row; its item view becomes the row view.
     */
    public abstract VH onCreateViewHolder(int position, int type);

    /**
     * Runs on every getView, for new and reused holders alike, so it must set every view it uses;
     * a reused row still shows the item it was last bound to.
     */
    public abstract void onBindViewHolder(VH holder, int position, int type);

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        VH holder = null;
        if (convertView != null) {
            Object tag = convertView.getTag(R.id.common_list_adapter_holder);
            // ListView only hands back a view of the same item type, so its holder fits.
            if (tag instanceof Holder) {
                holder = (VH) tag;
            }
        }
        // Reached when there is no convertView or its tag holds no Holder; the new holder is
        // stored on its item view so the next reuse of that view finds it.
        if (holder == null) {
            holder = onCreateViewHolder(position, type);
            holder.getItemView().setTag(R.id.common_list_adapter_holder, holder);
        }
        onBindViewHolder(holder, position, type);
        return holder.getItemView();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A subclass that overrides this must return a value from 0 to VIEW_TYPE_COUNT - 1;
        // ListView indexes its recycled views by this value.
        return ADAPTER_ITEM_TYPE0;
    }

    @Override
    public int getViewTypeCount() {
        // Fixed at 3 even when only type 0 is used, because ListView reads the count once, when
        // the adapter is set.
        return VIEW_TYPE_COUNT;
    }

    /**
     * Replaces the items; null leaves the list empty.
     */
    public void setData(List<T> data) {
        setData(data, true);
    }

    /**
     * Replaces the items; notify false leaves telling the list to the caller.
     */
    public void setData(List<T> data, boolean notify) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Appends the items (a loaded page); null adds nothing.
     */
    public void plusData(List<T> data) {
        if (data != null) {
            mData.addAll(data);
        }
        // Notifies even when nothing was added.
        notifyDataSetChanged();
    }

    /**
     * Replaces the items with this one.
     */
    public void setOnlyOneData(T item) {
        mData.clear();
        mData.add(item);
        notifyDataSetChanged();
    }

    /**
     * Same as setOnlyOneData.
     */
    public void setOneData(T item) {
        setOnlyOneData(item);
    }

    /**
     * Appends one item.
     */
    public void plusOneData(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public int getPagerNumber() {
        return mPagerNumber;
    }

    public void plusPagerNumber() {
        // The next getParam asks for the following page.
        mPagerNumber++;
    }

    public void resetPagerNumber() {
        mPagerNumber = 0;
    }

    /**
     * true while the running request loads the next page (its items are appended), false while it
     * refreshes the list (its items replace the old ones).
     */
    public void setLoadingMoreState(boolean loadingMore) {
        mLoadingMore = loadingMore;
    }

    public boolean isLoadingMoreState() {
        return mLoadingMore;
    }

    public void setParamKey(String key) {
        mParamKey = key;
    }

    public String getParamKey() {
        return mParamKey;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * The request of the current page: the url with pageNo and pageSize, plus searchKey when a
     * key is set, e.g. "http://host/list?pageNo=2&pageSize=10&searchKey=abc".
     */
    public String getParam() {
        // A null url yields only the query, e.g. "?pageNo=0&pageSize=10".
        String url = mUrl == null ? "" : mUrl;
        // "&" extends a url that already has a query, e.g. "list?type=1" gives
        // "list?type=1&pageNo=0&pageSize=10".
        String param = Utils.plusString(url, url.contains("?") ? "&" : "?",
                "pageNo=", getPagerNumber(), "&pageSize=", PAGE_SIZE);
        if (!TextUtils.isEmpty(mParamKey)) {
            // Encoding keeps spaces and "&" inside the value, e.g. "a b" becomes "a%20b".
            param = Utils.plusString(param, "&searchKey=", Uri.encode(mParamKey));
        }
        return param;
    }

    /**
     * Holds a row view and its item type.
     */
    public static class Holder {
        private final View mItemView;
        private final int mType;

        public Holder(View itemView, int type) {
            mItemView = itemView;
            mType = type;
        }

        public View getItemView() {
            return mItemView;
        }

        public int getType() {
            return mType;
        }
    }
}
