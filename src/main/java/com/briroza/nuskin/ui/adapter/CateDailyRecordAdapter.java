/*
 * Shows a list whose position 0 is a profile header and whose later positions are daily records,
 * so each record's data index is its position minus one. setHeader supplies the header's picture,
 * name and sex, and the list reports no rows until that name is non-empty. getParam and
 * getRefreshParam build the paging URL for either the user's own records or a friend's records,
 * chosen by the type given to the constructor. Each ViewHolder handles its own clicks: the like
 * icon posts a like or unlike request and keeps the record's flag in step, the comment icon opens
 * the record's detail screen, and the ranking buttons open the rankings screen. A server "deleted"
 * error shows a dialog that drops that record from the list.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.adapter.ListAdapter;
import com.briroza.common.utils.Utils;
import com.briroza.common.utils.glide.GlideUtils;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.DailyRecord;
import com.briroza.nuskin.ui.activity.DailyRecordDetailActivity;
import com.briroza.nuskin.ui.activity.RankingsActivty;
import com.briroza.nuskin.ui.widget.RankingButton;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 集成Header
 */
public class CateDailyRecordAdapter extends ListAdapter<DailyRecord, CateDailyRecordAdapter.ViewHolder> {
    /**
     * TYPE_OTHERS requests a friend's records filtered by getParamKey(), and any other value
     * requests the user's own. Only TYPE_MINE shows the header's ranking row.
     */
    public static final int TYPE_MINE = 1;//自己
    public static final int TYPE_OTHERS = 2;//其他人

    /**
     * Read when the header is bound and also forwarded to the rankings screen. mSex equal to 1
     * picks the boy icon, and any other value picks the girl icon.
     */
    public String mHeaderPic;
    public String mName;
    public int mSex;
    public int mAdapterType;/*{TYPE_MINE, TYPE_OTHERS}*/

    public CateDailyRecordAdapter(Context context, int type) {
        super(context);
        this.mAdapterType = type;
    }

    /**
     * A null or empty name still hides every row, records included, because getCount checks it.
     */
    public void setHeader(String mHeaderPic, String mName, int mSex) {
        this.mHeaderPic = mHeaderPic;
        this.mName = mName;
        this.mSex = mSex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Records that are already loaded stay hidden until a name is set, so setHeader must run
        // before the list shows anything.
        if (TextUtils.isEmpty(mName)) {
            return 0;
        }
        // With 3 records this returns 4: position 0 is the header and positions 1 to 3 show
        // records 0 to 2.
        return mData.size() + 1/*Header*/;
    }

    /***
     * 实际返回数量
     */
    public int getRealCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and 1 is a record. onCreateViewHolder, onBindViewHolder and the
        // ViewHolder constructor all branch on these same two values.
        return position == 0 ? 0 : 1;
    }

    @Override
    public String getParam() {
        if (mAdapterType == TYPE_OTHERS) {
            // The page size is fixed at 10, and the page number comes from getPagerNumber, which
            // setPagerNumber writes through mPagerNumber.
            return Utils.plusString(Url.getFriendDailyRecords(), "?pageNo=", getPagerNumber(),
                                    "&pageSize=10&friendUserId=", getParamKey());
        }
        return Utils.plusString(Url.getMineDailyRecords(), "?pageNo=", getPagerNumber(), "&pageSize=10");
    }

    /***
     * 刷新时按当前已加载的数量（至少10条）请求
     */
    public String getRefreshParam() {
        // The refresh size is the loaded records without the header row; with 25 records it asks
        // for 25, and with nothing loaded it asks for 10.
        int pageSize = Math.max(10, getRealCount());
        if (mAdapterType == TYPE_OTHERS) {
            return Utils.plusString(Url.getFriendDailyRecords(), "?pageNo=", getPagerNumber(), "&pageSize=",
                                    pageSize, "&friendUserId=", getParamKey());
        }
        return Utils.plusString(Url.getMineDailyRecords(), "?pageNo=", getPagerNumber(), "&pageSize=", pageSize);
    }

    /**
     * Matches the single header row that getCount adds to the record count.
     */
    public int getAdapterHeaderCount() {
        return 1;
    }

    public void setPagerNumber(int mPagerNumber) {
        this.mPagerNumber = mPagerNumber;
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int type) {
        View item;
        if (type == 0) {/*Header*/
            item = mLayoutInflater.inflate(R.layout.item_mine_friend_circle_header, null);
        } else {
            item = mLayoutInflater.inflate(R.layout.item_daily_record, null);
        }
        return new ViewHolder(item, type);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int posotion, int type) {
        if (type == 0) {
            // Both branches receive the list position, not the data index. bindBody does the shift
            // itself.
            bindHeader(holder);
        } else {
            bindBody(holder, posotion);
        }
    }

    public void bindHeader(ViewHolder holder) {
        GlideUtils.loadHeader(mContext, mHeaderPic, holder.header);
        holder.name.setText(mName);
        Drawable sex;
        if (mSex == 1) {
            sex = mContext.getResources().getDrawable(R.drawable.icon_boy);
        } else {
            sex = mContext.getResources().getDrawable(R.drawable.icon_girl);
        }
        holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, sex, null);
        // A holder can be reused across adapter types only if this runs on every bind, so both
        // visibility states are set explicitly.
        if (mAdapterType == TYPE_MINE) {
            holder.rankingContent.setVisibility(View.VISIBLE);
        }  else {
            holder.rankingContent.setVisibility(View.GONE);
        }
    }
    private void bindBody(ViewHolder holder, final int position) {
        // Skips the header row: position 1 reads mData index 0.
        DailyRecord record = mData.get(position - 1);
        holder.date.setText(record.getFormatDate());
        holder.content.setText(record.content);
        holder.fav.setSelected(record.isPraiseforBoolean());
        // The record is kept as a tag because one holder is rebound to different records, and the
        // shared click handler reads the tag to find the current one. The like callbacks also
        // compare this tag to see whether the holder still shows their record.
        holder.fav.setTag(record);
        holder.adapter.setData(record.mediumImgs);
        holder.adapter.setLargePhotosUrls(record.largeImgs);
        holder.comment.setTag(record);
    }

    /**
     * Holds the views for either row type. For a record row the ranking fields stay null, and for
     * a header row the date, content, photo, like and comment fields stay null.
     */
    public class ViewHolder extends ListAdapter.Holder implements View.OnClickListener {

        public ImageView header;
        public TextView name;
        public TextView date;
        public TextView content;
        public ImageView fav;
        public GridView photos;
        public PhotoAdapter adapter;
        public ImageView comment;
        public View nameInfo;

        public View rankingContent;
        public RankingButton integral;
        public RankingButton fatratio;
        public RankingButton sport;

        public ViewHolder(View itemView, int type) {
            super(itemView, type);
            // Type 1 builds a record row and any other type builds the header, in line with
            // getItemViewType.
            if (type == 1) {
                initBody(itemView);
            } else {
                initHeader(itemView);
            }
        }

        private void initHeader(View item) {
            header = (ImageView) item.findViewById(R.id.header);
            name = (TextView) item.findViewById(R.id.name);
            rankingContent = item.findViewById(R.id.ranking_content);
            integral = (RankingButton) item.findViewById(R.id.ranking_integral);
            integral.setOnClickListener(this);
            fatratio = (RankingButton) item.findViewById(R.id.ranking_fat_reduction);
            fatratio.setOnClickListener(this);
            sport = (RankingButton) item.findViewById(R.id.ranking_sport);
            sport.setOnClickListener(this);
        }

        private void initBody(View item) {
            // Screen width and the two spacing dimensions are handed to PhotoAdapter so it can
            // size the photo grid.
            int screenWidth = Utils.getScreenSize(mContext)[0];
            int spacing = mContext.getResources().getDimensionPixelOffset(R.dimen.daily_record_spacing);
            int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.daily_record_padding);

            header = (ImageView) item.findViewById(R.id.header);
            // The record layout has its own header, name and name-info views, which are hidden
            // because the header row already shows that profile.
            header.setVisibility(View.GONE);
            name = (TextView) item.findViewById(R.id.name);
            name.setVisibility(View.GONE);
            date = (TextView) item.findViewById(R.id.date);
            content = (TextView) item.findViewById(R.id.content);
            photos = (GridView) item.findViewById(R.id.photos);
            adapter = new PhotoAdapter(photos, mContext, screenWidth, spacing, padding, 3);
            fav = (ImageView) item.findViewById(R.id.fav);
            fav.setOnClickListener(this);
            comment = (ImageView) item.findViewById(R.id.comment);
            comment.setOnClickListener(this);
            nameInfo = item.findViewById(R.id.name_info);
            nameInfo.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fav:
                    DailyRecord record = (DailyRecord) v.getTag();
                    // The listener is removed until the request finishes, and both callbacks
                    // restore it, so repeated taps cannot send a second like request while one is
                    // pending.
                    fav.setOnClickListener(null);
                    // The target state is the opposite of the icon's current selection: an
                    // unselected icon sends a like, and a selected one sends an unlike.
                    boolean isFav = !fav.isSelected();
                    if (isFav) {
                        favDailyRecord(record);
                    } else {
                        cancelFavDailyRecord(record);
                    }
                    break;
                case R.id.comment:
                    DailyRecord data = (DailyRecord) v.getTag();
                    Intent intent = new Intent(mContext, DailyRecordDetailActivity.class);
                    // The detail screen gets the record id, like state and owner, the whole record
                    // as JSON, and a key_comment flag set to true.
                    intent.putExtra("journalId", data.id);
                    intent.putExtra("isPraise", data.isPraiseforBoolean());
                    intent.putExtra("userId", data.userId);
                    intent.putExtra("detail", JSON.toJSONString(data));
                    intent.putExtra("key_comment", true);
                    mContext.startActivity(intent);
                    break;
                case R.id.ranking_integral:
                    intent = new Intent(mContext,RankingsActivty.class);
                    // Each ranking button differs only in this activity_type value (10, 11 or 12).
                    // All three pass the same header picture, name and sex.
                    intent.putExtra("activity_type",10);
                    intent.putExtra("headPic",mHeaderPic);
                    intent.putExtra("userName",mName);
                    intent.putExtra("sex",mSex);
                    mContext.startActivity(intent);
                    break;
                case R.id.ranking_fat_reduction:
                    intent = new Intent(mContext,RankingsActivty.class);
                    intent.putExtra("activity_type",11);
                    intent.putExtra("headPic",mHeaderPic);
                    intent.putExtra("userName",mName);
                    intent.putExtra("sex",mSex);
                    mContext.startActivity(intent);
                    break;
                case R.id.ranking_sport:
                    intent = new Intent(mContext,RankingsActivty.class);
                    intent.putExtra("activity_type",12);
                    intent.putExtra("headPic",mHeaderPic);
                    intent.putExtra("userName",mName);
                    intent.putExtra("sex",mSex);
                    mContext.startActivity(intent);
                    break;
            }
        }

        /**
         * Builds the request body {"journalId": id}. A JSONException is only printed, and whatever
         * object was built is still returned.
         */
        private String getFavParam(String id) {
            JSONObject json = new JSONObject();
            try {
                json.put("journalId", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        /***点赞*/
        public void favDailyRecord(final DailyRecord record) {
            NuskinHttp.post(Url.favDailyRecord(), getFavParam(record.id), new HttpCallBack(mContext) {
                @Override
                public boolean onError(String errorMsg, int errorCode, Exception e) {
                    // The listener is restored before branching so the icon works again after any
                    // error.
                    fav.setOnClickListener(ViewHolder.this);
                    // A deleted record is handled here and true is returned in place of the base
                    // handling. Every other error goes to HttpCallBack's own onError.
                    if (errorCode == ERROR_DELETED) {
                        dialog(record, errorMsg);
                        return true;
                    }
                    return super.onError(errorMsg, errorCode, e);
                }

                @Override
                public void onSuccess(String result) {
                    // The icon is set from the request type, and only while this holder still
                    // shows the record; the record's isPraise is kept in step so a rebind shows
                    // the same state.
                    if (fav.getTag() == record) {
                        fav.setSelected(true);
                    }
                    record.isPraise = 1;
                    fav.setOnClickListener(ViewHolder.this);
                }
            });
        }

        public void cancelFavDailyRecord(final DailyRecord record) {
            NuskinHttp.post(Url.cancelFavDailyRecord(), getFavParam(record.id), new HttpCallBack(mContext) {
                @Override
                public boolean onError(String errorMsg, int errorCode, Exception e) {
                    // Mirrors the like request: the listener comes back first, and a deleted
                    // record gets the removal dialog.
                    fav.setOnClickListener(ViewHolder.this);
                    if (errorCode == ERROR_DELETED) {
                        dialog(record, errorMsg);
                        return true;
                    }
                    return super.onError(errorMsg, errorCode, e);
                }

                @Override
                public void onSuccess(String result) {
                    if (fav.getTag() == record) {
                        fav.setSelected(false);
                    }
                    // Clearing the flag here keeps a later rebind showing the unliked state even
                    // if this holder now shows another record.
                    record.isPraise = 0;
                    fav.setOnClickListener(ViewHolder.this);
                }
            });
        }

        private void dialog(final DailyRecord record, String error) {
            // The dialog cannot be cancelled, so the only way to close it is the positive button,
            // which also removes the record.
            BaseDialog dialog = new BaseDialog.Builder(mContext)
                    .setMessage(error)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes by object, not by index, so the right record goes even if
                            // the holder was rebound. The following rows shift up by one and the
                            // header stays.
                            mData.remove(record);
                            notifyDataSetChanged();
                        }
                    })
                    .setCancelable(false)
                    .create();
            dialog.show();
        }
    }
}
