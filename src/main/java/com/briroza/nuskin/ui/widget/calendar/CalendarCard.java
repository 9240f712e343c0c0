/*
 * Shows one month as a Sunday-first grid of 42 cells and marks the days the server reports as
 * signed in. initData builds the cells from dateDisplay: greyed days from the previous month, then
 * every day of the month, then greyed numbers that fill out six rows. getCalendarList then loads
 * the signed days for that month, from the CalendarHistory cache or over HTTP, and notifyData
 * flags the matching cells and refreshes the adapter. initData must run before getCalendarList,
 * because notifyData can only mark cells that already exist. Tapping a signed day of the displayed
 * month reports its date to the static listener that all cards share.
 */
package com.briroza.nuskin.ui.widget.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.briroza.common.BaseActivity;
import com.briroza.common.utils.TimeUtil;
import com.briroza.common.utils.Utils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 日历卡片
 */
public class CalendarCard extends LinearLayout{
	private TextView cardTitle;
	private GridView cardGrid;
	private Calendar dateDisplay;
	private CalendarGridAdapter adapter;
	private Context context;
	private ArrayList<GridItemBean> datas;
	/**
	 * Day numbers from the last non-empty response; cleared and refilled in notifyData.
	 */
	private ArrayList<Integer> selectDays;
	/**
	 * Six rows of seven cells, so initData always pads datas to 42 items.
	 */
	private final int lineCount = 6;
	/**
	 * Static, so one listener serves every CalendarCard instance and outlives any single card.
	 */
	private static CalendarItemCLickListener mcalendarItemCLickListener;

	@SuppressLint("NewApi")
	public CalendarCard(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public CalendarCard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CalendarCard(Context context) {
		this(context, null);
	}

	/**
	 * Inflates the card into this view, makes dateDisplay default to now, and writes the month
	 * title and the seven weekday headers.
	 */
	private void init(Context context) {
		this.context=context;
		selectDays = new ArrayList<>();//已签到天数
		LayoutInflater.from(context).inflate(R.layout.briroza_card_view, this, true);
		View view = this;
		if (dateDisplay == null) {
			dateDisplay = Calendar.getInstance();
		}
		cardTitle = (TextView) view.findViewById(R.id.cardTitle);
		cardGrid = (GridView) view.findViewById(R.id.cardGrid);
		datas = new ArrayList<>();
		adapter = new CalendarGridAdapter(datas,context);
		cardTitle.setText(TimeUtil.format(dateDisplay.getTimeInMillis(),context.getString(R.string.calendar_title_format)));
		
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		// The headers are fixed Sunday to Saturday, which matches the leading blanks that
		// getDaySpacing counts from DAY_OF_WEEK.
		TextView day1 = (TextView) view.findViewById(R.id.cardDay1);
		day1.setText(context.getString(R.string.calendar_sunday));
		cal.add(Calendar.DAY_OF_WEEK, 1);
		TextView day2 = (TextView) view.findViewById(R.id.cardDay2);
		day2.setText(context.getString(R.string.calendar_monday));
		cal.add(Calendar.DAY_OF_WEEK, 1);
		TextView day3 = (TextView) view.findViewById(R.id.cardDay3);
		day3.setText(context.getString(R.string.calendar_tuesday));
		cal.add(Calendar.DAY_OF_WEEK, 1);
		TextView day4 = (TextView) view.findViewById(R.id.cardDay4);
		day4.setText(context.getString(R.string.calendar_wednesday));
		cal.add(Calendar.DAY_OF_WEEK, 1);
		TextView day5 = (TextView) view.findViewById(R.id.cardDay5);
		day5.setText(context.getString(R.string.calendar_thursday));
		cal.add(Calendar.DAY_OF_WEEK, 1);
		TextView day6 = (TextView) view.findViewById(R.id.cardDay6);
		day6.setText(context.getString(R.string.calendar_friday));
		cal.add(Calendar.DAY_OF_WEEK, 1);
		TextView day7 = (TextView) view.findViewById(R.id.cardDay7);
		day7.setText(context.getString(R.string.calendar_saturday));
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sums the natural heights of the inflated container's children and forces the card to
		// exactly that height; the GridView adds its measured width instead of its height.
		int width = MeasureSpec.getSize(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = widthMeasureSpec;
		ViewGroup container = (ViewGroup) getChildAt(0);
		int totalHight = 0;
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			int childHightSpec = 0;
			child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(childHightSpec, MeasureSpec.UNSPECIFIED));
			if (child instanceof GridView) {
				totalHight += child.getMeasuredWidth();
			} else {
				totalHight += child.getMeasuredHeight();
			}
	
		}
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(totalHight, MeasureSpec.EXACTLY));
	}
	
	/**
	 *  load签到日期数据，有缓存的取缓存，没有的重新访问
	 */
	public void getCalendarList(){
		// The yyyyMM string is both the cache key and the month request parameter.
		final String time = TimeUtil.format(dateDisplay.getTimeInMillis(), "yyyyMM");
		HashMap<String, JSONArray> hashMap=CalendarHistory.getCalendarHistory().getHistoryDays();

		// Only a cached, non-empty array counts as a hit; a month with no signed days is fetched
		// again each time.
		if (hashMap != null && hashMap.size() > 0 && hashMap.get(time) != null && hashMap.get(time).size() > 0) {
			notifyData(hashMap.get(time),time);
		} else {
			NuskinHttp.get(scanForActivity(context), getParam(time), new HttpCallBack(context)  {
				@Override
				public void onSuccess(String response) {
					// The response must be a JSON array of day-of-month strings; notifyData
					// handles parsing and caching.
					JSONArray array= JSON.parseArray(response);
					notifyData(array,time);
				}

				@Override
				public boolean onError(String error, int type, Exception e) {
					return true;
				}
			});
		}
	}
	/**
	 * Each non-empty entry is trimmed, parsed as a day number and matched only against enabled
	 * cells, so greyed cells that carry the same number are never marked. A non-string entry or a
	 * bad number throws; the catch stops the loop, skips the cache write and the refresh, but
	 * keeps any flags already set.
	 */
	private void notifyData(JSONArray array,String time) {

		try {
			if(array!=null&&array.size() > 0) {
				selectDays.clear();
				for (int i = 0; i < array.size(); i++) {
					String dayStr=(String)array.get(i);
					if (!TextUtils.isEmpty(dayStr)) {
						int dayOfMonth = Integer.parseInt(dayStr.trim());
						selectDays.add(dayOfMonth);
						GridItemBean gridItemBean = null;
						for (int j = 0; j < datas.size(); j++) {
							gridItemBean = datas.get(j);
							if(gridItemBean.isEnabled() && gridItemBean.getDayOfMonth() == dayOfMonth) {
								gridItemBean.setSelect(true);
							}
						}

					}
				}
				// The array is cached only after every entry parses, so the next call for this
				// month skips the network.
				CalendarHistory.getCalendarHistory().getHistoryDays().put(time, array);
				adapter.notifyDataSetChanged();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	/**
	 * Walks ContextWrapper base contexts until it reaches an Activity; that Activity must be a
	 * BaseActivity, because the cast assumes it.
	 */
	private BaseActivity scanForActivity(Context cont) {
		if (cont == null)
			return null;
		else if (cont instanceof Activity)
			return (BaseActivity) cont;
		else if (cont instanceof ContextWrapper)
			return scanForActivity(((ContextWrapper) cont).getBaseContext());

		return null;
	}

	private String getParam(String time) {
		return Utils.plusString(Url.calendarList(),"?month="+time);
	}

	/**
	 * 初始化列表显示
	 */
	public  void initData(){
		// Clones dateDisplay so that moving to day 1 and to the month's last day never changes the
		// displayed date.
		datas.clear();
		Integer dayOfMonth = 0;
		Calendar cal=null;
		if (dateDisplay!=null) {
			cal= (Calendar) dateDisplay.clone();
			
		} else {
			 cal = Calendar.getInstance();
		}
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so a month that starts on Wednesday (4)
		// gets 3 leading cells.
		int daySpacing = getDaySpacing(cal.get(Calendar.DAY_OF_WEEK));
		if(daySpacing > 0) {
			Calendar calCurrent = (Calendar) cal.clone();
			calCurrent.add(Calendar.MONTH, -1);
			// Starts the leading cells so they end on the previous month's last day: with 30 days
			// and 3 cells they read 28, 29, 30.
			calCurrent.set(Calendar.DAY_OF_MONTH, calCurrent.getActualMaximum(Calendar.DAY_OF_MONTH)-daySpacing + 1);
			GridItemBean gridItemBean = null;
			for (int i = 0; i < daySpacing; i++) {
				gridItemBean = new GridItemBean();
				gridItemBean.setEnabled(false);
				gridItemBean.setDayOfMonth(calCurrent.get(Calendar.DAY_OF_MONTH));
				datas.add(gridItemBean);
				calCurrent.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		Integer actualMax = cal.get(Calendar.DAY_OF_MONTH) + 1;
		for (int i = dayOfMonth; i < actualMax; i++) {
			// Setting day i-1 and adding one day gives day i; for i = 1 the lenient day 0 resolves
			// to the previous month's last day, so the result is the 1st.
			cal.set(Calendar.DAY_OF_MONTH, i-1);
			Calendar date = (Calendar) cal.clone();
			date.add(Calendar.DATE, 1);
			GridItemBean gridItemBean = new GridItemBean();
			gridItemBean.setDate(date);
			// Only these cells carry a date and are enabled, so only they can be marked signed or
			// clicked.
			gridItemBean.setEnabled(true);
			gridItemBean.setDayOfMonth(date.get(Calendar.DAY_OF_MONTH));
			datas.add(gridItemBean);
		}
		
		Calendar cal2=null;
		if (dateDisplay!=null) {
			cal2= (Calendar) dateDisplay.clone();
			
		} else {
			 cal2 = Calendar.getInstance();
		}
		cal2.set(Calendar.DAY_OF_MONTH, cal2.getActualMaximum(Calendar.DAY_OF_MONTH));
		// Fills the rest of the 42 cells with greyed numbers starting at 1: 3 leading cells plus
		// 30 days leaves 9 cells, numbered 1 to 9.
		daySpacing = getDaySpacingEnd(cal2.get(Calendar.DAY_OF_WEEK));
		if(daySpacing>0){
			GridItemBean gridItemBean = null;
			 for (int i=0 ; i < daySpacing; i++) {
				gridItemBean = new GridItemBean();
				gridItemBean.setEnabled(false);
				gridItemBean.setDayOfMonth(i + 1);
				datas.add(gridItemBean);
			}
		}
		
	
		cardGrid.setAdapter(adapter);
		cardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GridItemBean gridItemBean = datas.get(position);

				// Fires only for a cell of the displayed month that is also marked signed; other
				// taps do nothing.
				if(mcalendarItemCLickListener!=null&&gridItemBean.getDate()!=null&&gridItemBean.isSelect()){
					mcalendarItemCLickListener.clickDate(gridItemBean.getDate());
				}
			}
		});
	}

	/**
	 * 开始日期距整个月中间隔天数
	 * @param dayOfWeek
	 * @return
	 */
	private int getDaySpacing(int dayOfWeek) {
		// Saturday gives 6, the same as dayOfWeek - 1, so every weekday maps to the number of
		// cells before it.
		if (7 == dayOfWeek) {
			return 6;
		} else {
			return dayOfWeek-1;
		}
	}
	
	/**
	 * Ignores dayOfWeek and returns how many cells datas still needs to reach 42, so it must run
	 * after the leading and month cells are added.
	 */
	private int getDaySpacingEnd(int dayOfWeek) {
		return lineCount * 7 - datas.size();
	}
	/**
	 * 设置显示天
	 * @param dateDisplay
	 */
	public void setDateDisplay(Calendar dateDisplay) {
		// Changes only the stored date and the title; initData and getCalendarList must be called
		// again to rebuild and reload the grid.
		this.dateDisplay = dateDisplay;
		cardTitle.setText(TimeUtil.format(dateDisplay.getTimeInMillis(),context.getString(R.string.calendar_title_format)));
	}

	public CalendarItemCLickListener getCalendarItemCLickListener() {
		return mcalendarItemCLickListener;
	}

	public static void setCalendarItemCLickListener(CalendarItemCLickListener calendarItemCLickListener) {
		CalendarCard.mcalendarItemCLickListener = calendarItemCLickListener;
	}
	/**
	 * 监听日历item点击
	 */
	public interface CalendarItemCLickListener{
		/**
		 * 点击GridView Item上的日期
		 * @param date
		 */
		void clickDate(Calendar date);
	}
	
	
}
