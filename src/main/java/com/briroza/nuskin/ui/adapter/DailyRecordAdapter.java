/*
 * Shows a list of DailyRecord entries, with an optional header row at position 0 that appears only
 * while the unread message count is above zero. Because that header shifts every data index by
 * one, getCount, getItemViewType, getAdapterHeaderCount and bindBody all test the same count. Body
 * rows are bound either as advisory entries (flag 2) or as ordinary records. The ViewHolder
 * handles taps: it opens other screens, or posts like/unlike requests and, on a deleted-item
 * error, offers a dialog that drops the entry. Page requests are built as JSON from the page
 * number, the key and the group id.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.briroza.common.adapter.ListAdapter;
import com.briroza.common.utils.Utils;
import com.briroza.common.utils.glide.GlideUtils;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.DailyRecord;
import com.briroza.nuskin.model.DailyRecordCount;
import com.briroza.nuskin.ui.activity.CateListDailyRecordActivity;
import com.briroza.nuskin.ui.activity.DailyRecordDetailActivity;
import com.briroza.nuskin.ui.activity.FriendCircleHomeActivity;
import com.briroza.nuskin.ui.activity.ShowPhotoActivity;
import com.briroza.nuskin.ui.activity.UnreadDailyRecordMessageActivity;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyRecordAdapter extends ListAdapter<DailyRecord, DailyRecordAdapter.ViewHolder> {
	/**
	 * Compared with each entry's userId when an avatar is tapped, to choose the own-list screen
	 * over the friend home screen; null until setUserId is called.
	 */
	private String mCurrentUserId;

	/**
	 * Sent as groupId by both request builders; while null, org.json's put removes the key, so
	 * groupId is left out.
	 */
	private String mGroupId;
	
	/**
	 * Never null, because the constructor and setMessageCount both fall back to an empty instance;
	 * its count decides whether the header row exists.
	 */
	private DailyRecordCount mDailyRecordCount;

	/**
	 * Paging starts at 1, and an empty count means there is no header row until setMessageCount
	 * supplies one.
	 */
	public DailyRecordAdapter(Context context) {
		super(context);
		resetPagerNumber();
		mDailyRecordCount = new DailyRecordCount();
	}

	public void setUserId(String userId) {
		this.mCurrentUserId = userId;
	}

	/**
	 * Type 0 is the unread header and anything else is a record row; the holder gets the type so
	 * it looks up only the views of that layout.
	 */
	@Override
	public ViewHolder onCreateViewHolder(int position, int type) {
		View root = null;
		if(type == 0) {
			root = mLayoutInflater.inflate(R.layout.item_daily_record_header, null);
		} else {
			root = mLayoutInflater.inflate(R.layout.item_daily_record, null);
		}
		return new ViewHolder(root, type);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position, int type) {
		if(type == 0) {
			bindHeader(holder, position);
		} else {
			bindBody(holder, position);
		}
	}

	/**
	 * Fills the header with the formatted unread count and an avatar loaded from the count
	 * object's imgUrl.
	 */
	private void bindHeader(ViewHolder holder, int position) {
		String count = mContext.getString(R.string.unread_count_new_message, mDailyRecordCount.getCount());
		holder.content.setText(count);
		GlideUtils.loadHeader(mContext, mDailyRecordCount.imgUrl, holder.header);
		
	}

	private void bindBody(ViewHolder holder, int position) {
		// When the header occupies position 0, data index is position minus one; with a count of
		// 3, position 1 binds item 0. This test must match getItemViewType.
		if(mDailyRecordCount.getCount() > 0) {
			position -= 1;
		}
		DailyRecord entry = getItem(position);
		holder.adapter.setData(entry.mediumImgs);
		holder.adapter.setLargePhotosUrls(entry.largeImgs);

		GlideUtils.loadHeader(mContext, entry.headPic, holder.header);
		holder.header.setTag(entry);
		holder.name.setText(entry.username);
		holder.date.setText(entry.getFormatDate());
		holder.content.setText(entry.content);

		// Tagged for both kinds, though advisory rows hide the comment button.
		holder.comment.setTag(entry);
		
		if(entry.flag == 2) {
			bindAdvisory(holder, entry);
		} else {
			bindDailyRecord(holder, entry);
		}
	}

	/**
	 * Rows are reused, so each binder resets what the other changes: here the avatar tap is
	 * disabled, the comment button is hidden, and the advisory name, icon and a 16:9 photo are
	 * shown, with the like state taken from isPraise2.
	 */
	private void bindAdvisory(ViewHolder holder, DailyRecord entry) {
		holder.header.setOnClickListener(null);
		holder.fav.setSelected(entry.isPraise2forBoolean());
		holder.fav.setTag(entry);

		holder.comment.setVisibility(View.GONE);
		holder.zxname.setVisibility(View.VISIBLE);
		holder.zxname.setText(entry.zxname);
		
		holder.photo.setVisibility(View.VISIBLE);
		holder.photo.setTag(entry);
		Glide.with(mContext).load(entry.newspic).crossFade().into(holder.photo);
		holder.zxicon.setVisibility(View.VISIBLE);
		Glide.with(mContext).load(entry.zxurl).crossFade().fitCenter().into(holder.zxicon);
	}

	/**
	 * Re-attaches the avatar listener that bindAdvisory may have cleared on a reused row, hides
	 * the advisory-only views and takes the like state from isPraise.
	 */
	private void bindDailyRecord(ViewHolder holder, DailyRecord entry) {
		holder.header.setOnClickListener(holder);
		
		holder.comment.setVisibility(View.VISIBLE);
		holder.zxname.setVisibility(View.GONE);
		holder.zxicon.setVisibility(View.GONE);
		
		holder.photo.setVisibility(View.GONE);
		holder.fav.setSelected(entry.isPraiseforBoolean());
		holder.fav.setTag(entry);
	}

	public void setGroupId(String groupId) {
		mGroupId = groupId;
	}

	/**
	 * If put throws, the exception is printed and the JSON built so far is still returned.
	 */
	@Override
	public String getParam() {
		JSONObject json = new JSONObject();
		try {
			json.put("pageNo", getPagerNumber());
			json.put("journalKey", getParamKey());
			json.put("groupId", mGroupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public String getRefreshParam() {
		// Ask for at least 10 rows, or as many as are currently shown, so a refresh reloads
		// everything already on screen. With 25 rows shown, pageSize is 25; the header row is not
		// counted.
		int size = Math.max(10, getCount() - getAdapterHeaderCount());
		JSONObject json = new JSONObject();
		try {
			json.put("pageNo", getPagerNumber());
			json.put("pageSize", size);
			json.put("journalKey", getParamKey());
			json.put("groupId", mGroupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	public void resetPagerNumber() {
		mPagerNumber = 1;
	}

	public void setPagerNumber(int number) {
		mPagerNumber = number;
	}

	/**
	 * A null count becomes an empty one, which removes the header row; the list is refreshed
	 * either way, because every row position shifts.
	 */
	public void setMessageCount(DailyRecordCount dailyRecordCount) {
		if(dailyRecordCount != null) {
			mDailyRecordCount = dailyRecordCount;
			notifyDataSetChanged();
		} else {
			mDailyRecordCount = new DailyRecordCount();
			notifyDataSetChanged();
		}
	}

	/**
	 * One row when the unread count is positive, otherwise none.
	 */
	public int getAdapterHeaderCount() {
		return mDailyRecordCount.getCount() > 0 ? 1 : 0;
	}

	@Override
	public int getCount() {
		// With 5 records and an unread count of 2 this gives 6 rows.
		return mDailyRecordCount.getCount() > 0 ? super.getCount() + 1 : super.getCount();
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 only at position 0 and only while a header exists; every other row is type 1.
		return mDailyRecordCount.getCount() > 0 && position == 0 ? 0 : 1;
	}

	/**
	 * Fields are filled according to the row type: header holders set only container, header and
	 * content, while body holders set everything except container. The holder is also the click
	 * listener for its own views.
	 */
	public class ViewHolder extends Holder implements View.OnClickListener {
		// Item 1
		public ImageView header;
		public TextView name;
		public TextView zxname;
		public TextView date;
		public TextView content;

		public GridView photos;
		public PhotoAdapter adapter;
		// Item 2
		public ImageView fav;
		public ImageView zxicon;
		public ImageView comment;
		public ImageView photo;
		// Header
		public View container;

		public ViewHolder(View item, int type) {
			super(item, type);
			if(type == 1) {
				createBody(item);
			} else {
				createHeader(item);
			}
		}

		private void createHeader(View item) {
			container = item.findViewById(R.id.container);
			container.setOnClickListener(this);
			header = (ImageView) item.findViewById(R.id.header);
			content = (TextView) item.findViewById(R.id.content);
		}

		private void createBody(View item) {
			 // Screen width and the two spacing dimensions are passed to the PhotoAdapter that
			 // lays out the grid.
			 int screenWidth = Utils.getScreenSize(mContext)[0];
		        int dividerWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.daily_record_spacing);
		        int itemSpacing = mContext.getResources().getDimensionPixelOffset(R.dimen.daily_record_padding);
		        // 1.头像名称布局
		        header = (ImageView) item.findViewById(R.id.header);
		        header.setOnClickListener(this);
		        photo = (ImageView) item.findViewById(R.id.photo);
		        photo.setOnClickListener(this);
		        // Needs photo to be looked up first, since it replaces that view's layout params.
		        updatePhotoSize();

		        name = (TextView) item.findViewById(R.id.name);
		        zxname = (TextView) item.findViewById(R.id.zxname);

		        date = (TextView) item.findViewById(R.id.date);
		        date.setOnClickListener(this);
		        
		        content = (TextView) item.findViewById(R.id.content);

		        photos = (GridView) item.findViewById(R.id.photos);
		        adapter = new PhotoAdapter(photos, mContext, screenWidth, dividerWidth, itemSpacing, 3);

		        // 2.点赞评论布局
		        fav = (ImageView) item.findViewById(R.id.fav);
		        fav.setOnClickListener(this);
		        zxicon = (ImageView) item.findViewById(R.id.zxicon);
		        comment = (ImageView) item.findViewById(R.id.comment);
		        comment.setOnClickListener(this);
		}
		
		/**
		 * Photo width is the screen width minus padding on both sides, and the height is 9/16 of
		 * that width, using integer division. With a 1080 px screen and 30 px padding this gives
		 * 1020 x 573, with 30 px margins on every side.
		 */
		private void updatePhotoSize() {
			int widthScreen = Utils.getScreenSize(mContext)[0];
			int padding = mContext.getResources().getDimensionPixelSize(R.dimen.daily_record_padding);
			int width = widthScreen - 2 * padding;
			int height = (width * 9) / 16;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
			lp.setMargins(padding, padding, padding, padding);
			photo.setLayoutParams(lp);
		}

		@Override
		public void onClick(View v) {
			// Each clickable body view is tagged with the DailyRecord it shows; the header
			// container carries no tag.
			switch(v.getId()) {
			case R.id.container:
				Intent intent = new Intent(mContext, UnreadDailyRecordMessageActivity.class);
				mContext.startActivity(intent);
				break;
			case R.id.header:
				DailyRecord entry = (DailyRecord) v.getTag();
				// The user's own entries open the category list screen and others open the friend
				// home screen, both with the same profile extras.
				if(TextUtils.equals(entry.userId, mCurrentUserId)) {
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
				
				break;
			case R.id.date:
				// Opened without extras, unlike the avatar path.
				Intent Intent = new Intent(mContext,CateListDailyRecordActivity.class);
				mContext.startActivity(Intent);
				
				break;
			case R.id.fav:
				final DailyRecord record = (DailyRecord) v.getTag();
				// The listener is removed until a request callback restores it, so repeated taps
				// cannot send overlapping requests.
				fav.setOnClickListener(null);
				// A selected icon means the record is already liked, so the tap unlikes it. Flag 1
				// uses the journal endpoints and every other flag uses the advisory endpoints.
				boolean doFav = !fav.isSelected();
				if(doFav) {
					if(record.flag == 1) {
						favDailyRecord(record);
					} else {
						favAdvisory(record);
					}
				} else {
					if(record.flag == 1) {
						cancelFavDailyRecord(record);
					} else {
						cancelFavAdvisory(record);
					}
				}
				break;
			case R.id.comment:
				DailyRecord entry2 = (DailyRecord) v.getTag();
				// The whole record is passed as fastjson text, along with key_comment set to true.
				Intent intent3 = new Intent(mContext, DailyRecordDetailActivity.class);
				intent3.putExtra("journalId", entry2.id);
				intent3.putExtra("isPraise", entry2.isPraiseforBoolean());
				intent3.putExtra("userId", entry2.userId);
				intent3.putExtra("detail", JSON.toJSONString(entry2));
				intent3.putExtra("key_comment", true);
				mContext.startActivity(intent3);
				break;
			case R.id.photo:
				final DailyRecord photoEntry = (DailyRecord) v.getTag();
				// The viewer receives a one-element array holding the advisory's newspic.
				String[] photots = {photoEntry.newspic};
				Intent intent2 = new Intent(mContext, ShowPhotoActivity.class);
				intent2.putExtra("photo_url", photots);
				mContext.startActivity(intent2);
				break;
			}
		}

		/**
		 * Builds {"journalId": id} for the like and unlike journal requests.
		 */
		private String getFavParam(String dailyRecordId) {
			JSONObject json = new JSONObject();
			try {
				json.put("journalId", dailyRecordId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json.toString();
		}
		
		/**
		 * Every error re-enables the icon. A deleted-item error shows the removal dialog and
		 * returns true instead of deferring to the base handler.
		 */
		public void favDailyRecord(final DailyRecord record) {
			String param = getFavParam(record.id);
			NuskinHttp.post(Url.favDailyRecord(), param, new HttpCallBack(mContext) {
				@Override
				public boolean onError(String msg, int errorCode, Exception e) {
					fav.setOnClickListener(ViewHolder.this);
					if(errorCode == ERROR_DELETED) {
						dialog(record, msg);
						return true;
					}
					return super.onError(msg, errorCode, e);
				}
				@Override
				public void onSuccess(String data) {
					// The like state follows the requested action rather than the response. The
					// icon is updated only while this holder still shows the same record.
					if(fav.getTag() == record) {
						fav.setSelected(true);
					}
					record.isPraise = 1;
					fav.setOnClickListener(ViewHolder.this);
				}
			});
		}
		
		/**
		 * Mirrors favDailyRecord against the cancel endpoint and clears isPraise on success.
		 */
		public void cancelFavDailyRecord(final DailyRecord record) {
			String param = getFavParam(record.id);
			NuskinHttp.post(Url.cancelFavDailyRecord(), param, new HttpCallBack(mContext) {
				@Override
				public boolean onError(String msg, int errorCode, Exception e) {
					fav.setOnClickListener(ViewHolder.this);
					if(errorCode == ERROR_DELETED) {
						dialog(record, msg);
						return true;
					}
					return super.onError(msg, errorCode, e);
				}
				@Override
				public void onSuccess(String data) {
					if(fav.getTag() == record) {
						fav.setSelected(false);
					}
					record.isPraise = 0;
					fav.setOnClickListener(ViewHolder.this);
				}
			});
		}

		/**
		 * Sends the id as an ?id= query string with an empty body, and sets isPraise2 on success.
		 */
		public void favAdvisory(final DailyRecord record) {
			String url = Utils.plusString(Url.favAdvisory(), "?id=", record.id);
			NuskinHttp.post(url, "", new HttpCallBack(mContext) {
				@Override
				public boolean onError(String msg, int errorCode, Exception e) {
					fav.setOnClickListener(ViewHolder.this);
					if(errorCode == ERROR_DELETED) {
						dialog(record, msg);
						return true;
					}
					return super.onError(msg, errorCode, e);
				}
				@Override
				public void onSuccess(String data) {
					if(fav.getTag() == record) {
						fav.setSelected(true);
					}
					record.isPraise2 = 1;
					fav.setOnClickListener(ViewHolder.this);
				}
			});
		}

		/**
		 * Same as favAdvisory against the cancel endpoint, clearing isPraise2.
		 */
		public void cancelFavAdvisory(final DailyRecord record) {
			String url = Utils.plusString(Url.cancelFavAdvisory(), "?id=", record.id);
			NuskinHttp.post(url, "", new HttpCallBack(mContext) {
				@Override
				public boolean onError(String msg, int errorCode, Exception e) {
					fav.setOnClickListener(ViewHolder.this);
					if(errorCode == ERROR_DELETED) {
						dialog(record, msg);
						return true;
					}
					return super.onError(msg, errorCode, e);
				}
				@Override
				public void onSuccess(String data) {
					if(fav.getTag() == record) {
						fav.setSelected(false);
					}
					record.isPraise2 = 0;
					fav.setOnClickListener(ViewHolder.this);
				}
			});
		}
		
		/**
		 * The dialog cannot be dismissed by back or by tapping outside it; its only button removes
		 * the record object from the data and refreshes the list.
		 */
		private void dialog(final DailyRecord record, String message) {
			BaseDialog dialog = new BaseDialog.Builder(mContext)
			.setMessage(message)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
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
