/*
 * Shows one DailyRecord with its comments: position 0 is a header with the record, its large
 * photos and the like list, and each later position is one comment. Nothing is shown until
 * setDailyRecordDetailMaker supplies the record and comment list, after which comment i sits at
 * position i+1. Tapping the header avatar, if enabled, opens a profile screen chosen by the
 * isMyDailyRecord flag.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.common.utils.TextViewUtils;
import com.briroza.common.utils.Utils;
import com.briroza.common.utils.glide.GlideUtils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.Comment;
import com.briroza.nuskin.model.DailyRecord;
import com.briroza.nuskin.model.DailyRecordDetailMaker;
import com.briroza.nuskin.ui.activity.CateListDailyRecordActivity;
import com.briroza.nuskin.ui.activity.FriendCircleHomeActivity;
import com.briroza.nuskin.ui.widget.ApproveListView;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyRecordDetailAdapter extends ListAdapter<Comment, DailyRecordDetailAdapter.ViewHolder> {
	/**
	 * Null until setDailyRecordDetailMaker is called; getCount reports 0 meanwhile, so no row is
	 * bound. getDailyRecord dereferences it, so it must be set first.
	 */
	private DailyRecordDetailMaker mDailyRecordDetailMaker;

	// 判断是否是自己的Daily Record当跳转到Personal Daily Record
	private boolean isMyDailyRecord;

	/**
	 * Read only when a header holder is created, so it must be set before the first header row is
	 * built.
	 */
	private boolean isClickable;

	public DailyRecordDetailAdapter(Context context) {
		super(context);
		resetPagerNumber();
	}

	@Override
	public int getCount() {
		// With 4 comments this gives 5 rows; the header row is always counted once the detail is
		// set.
		return mDailyRecordDetailMaker == null ? 0 : super.getCount() + 1;
	}

	public void isMyDailyRecord(boolean myDailyRecord) {
		this.isMyDailyRecord = myDailyRecord;
	}

	public void isHeaderClickable(boolean clickable) {
		this.isClickable = clickable;
	}

	@Override
	public String getParam() {
		JSONObject json = new JSONObject();
		try {
			// The key given to the adapter is sent as journalId.
			json.put("journalId", getParamKey());
			json.put("pageNo", getPagerNumber());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public DailyRecord getDailyRecord() {
		return mDailyRecordDetailMaker.jornal;
	}

	@Override
	public void resetPagerNumber() {
		mPagerNumber = 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public ViewHolder onCreateViewHolder(int position, int type) {
		View root = null;
		if(type == 0) {
			root = mLayoutInflater.inflate(R.layout.item_comment_header, null);
		} else {
			root = mLayoutInflater.inflate(R.layout.item_comment, null);
		}
		return new ViewHolder(root, type);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position, int type) {
		if(type == 0) {
			bindHeader(holder);
		} else {
			bindBody(holder, position);
		}
	}

	/**
	 * The argument must be non-null, since its comment list is read at once.
	 */
	public void setDailyRecordDetailMaker(DailyRecordDetailMaker dailyRecordDetailMaker) {
		this.mDailyRecordDetailMaker = dailyRecordDetailMaker;
		setData(dailyRecordDetailMaker.comments.list);
		notifyDataSetChanged();
	}

	/**
	 * Uses largeImgs, and hides the like list when praiseTotal is zero or negative.
	 */
	private void bindHeader(ViewHolder holder) {
		DailyRecord entry = mDailyRecordDetailMaker.jornal;
		holder.adapter.setData(entry.largeImgs);

		GlideUtils.loadHeader(mContext, entry.headPic, holder.header);
		holder.header.setTag(entry);
		holder.name.setText(entry.username);
		holder.date.setText(entry.getFormatDate());
		holder.content.setText(entry.content);

		if(mDailyRecordDetailMaker.praiseTotal <= 0) {
			holder.favList.setVisibility(View.GONE);
		} else {
			holder.favList.setVisibility(View.VISIBLE);
			holder.favList.setData(mDailyRecordDetailMaker.praiseUsers, mDailyRecordDetailMaker.praiseTotal);
		}
	}

	private void bindBody(ViewHolder holder, int positon) {
		// Comments start at position 1. Only the first comment row shows the tip icon, and the
		// other rows keep its space as INVISIBLE.
		Comment entry = getItem(positon - 1);
		if(positon == 1) {
			holder.tip.setVisibility(View.VISIBLE);
		} else {
			holder.tip.setVisibility(View.INVISIBLE);
		}

		GlideUtils.loadHeader(mContext, entry.userHeadImg, holder.header);
		holder.name.setText(entry.username);
		holder.date.setText(entry.getFormatDate());
		// A comment with no target user is shown as is; otherwise it gets a reply prefix.
		if(TextUtils.isEmpty(entry.toUsername)) {
			holder.content.setText(entry.content);
		} else {
			holder.content.setText(formatContent(entry.toUsername, entry.content));
		}
	}

	/**
	 * The target name is located inside the formatted reply prefix and coloured, and the content
	 * follows after a space. If the name starts at index 6 and has 3 characters, characters 6 to 9
	 * are coloured; indexOf finds the first match.
	 */
	private SpannableString formatContent(String name, String content) {
		String header = mContext.getResources().getString(R.string.reply_comment, name);
		int start = header.indexOf(name);
		int end = start + name.length();
		String contentFinal = Utils.plusString(header, " ", content);
		return TextViewUtils.getForegroundColorSpan(mContext, contentFinal, start, end, R.color.grey_deep_6);
	}

	public void removeComment(Comment entry) {
		// Null is ignored; removal matches the list's own element.
		if(entry != null) {
			mData.remove(entry);
			notifyDataSetChanged();
		}
	}

	/**
	 * Header holders fill photos, adapter and favList, while body holders fill tip; both fill the
	 * avatar, name, date and content.
	 */
	public class ViewHolder extends Holder implements View.OnClickListener {
		public ImageView header;
		public TextView name;
		public TextView date;
		public TextView content;
		public GridView photos;
		public PhotoAdapter adapter;
		public ApproveListView favList;
		public ImageView tip;

		public ViewHolder(View item, int type) {
			super(item, type);
			if(type == 0) {
				createHeader(item);
			} else {
				createBody(item);
			}
		}

		private void createHeader(View item) {
			int screenWidth = Utils.getScreenSize(mContext)[0];
			int dividerWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.daily_record_spacing);
			int itemSpacing = mContext.getResources().getDimensionPixelOffset(R.dimen.daily_record_padding);
			header = (ImageView) item.findViewById(R.id.header);
			// Fixed when the holder is created, so changing isClickable later does not affect an
			// existing header.
			if(isClickable) {
				header.setOnClickListener(this);
			} else {
				header.setOnClickListener(null);
			}

			name = (TextView) item.findViewById(R.id.name);
			date = (TextView) item.findViewById(R.id.date);
			content = (TextView) item.findViewById(R.id.content);

			photos = (GridView) item.findViewById(R.id.photos);
			adapter = new PhotoAdapter(photos, mContext, screenWidth, dividerWidth, itemSpacing, 3);
			favList = (ApproveListView) item.findViewById(R.id.fav_list);
		}

		private void createBody(View item) {
			tip = (ImageView) item.findViewById(R.id.tip);
			header = (ImageView) item.findViewById(R.id.header);
			name = (TextView) item.findViewById(R.id.name);
			date = (TextView) item.findViewById(R.id.date);
			content = (TextView) item.findViewById(R.id.content);
		}

		@Override
		public void onClick(View v) {
			// Only the header avatar is registered, and it is tagged with the record in
			// bindHeader.
			DailyRecord entry = (DailyRecord)v.getTag();

			// The target screen depends on the isMyDailyRecord flag, not on comparing user ids.
			if(isMyDailyRecord) {
				// cate
				Intent intent1 = new Intent(mContext, CateListDailyRecordActivity.class);
				intent1.putExtra("headPic", entry.headPic);
				intent1.putExtra("userName", entry.username);
				intent1.putExtra("sex", entry.getSexForInt());
				intent1.putExtra("friendUserId", entry.userId);
				mContext.startActivity(intent1);
			} else {
				Intent intent1 = new Intent(mContext, FriendCircleHomeActivity.class);
				intent1.putExtra("headPic", entry.headPic);
				intent1.putExtra("userName", entry.username);
				intent1.putExtra("sex", entry.getSexForInt());
				intent1.putExtra("friendUserId", entry.userId);
				mContext.startActivity(intent1);
			}
		}
	}
}
