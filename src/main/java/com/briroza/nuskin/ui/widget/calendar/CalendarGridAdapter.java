/*
 * Binds the CalendarCard cell list to a grid of square day cells, one seventh of the screen width
 * each. Each cell's background shows whether the day is today or signed in, its enabled state
 * greys out days outside the month, and its selected state follows the signed flag. The adapter
 * reads the card's own list, so changes made there show after notifyDataSetChanged.
 */
package com.briroza.nuskin.ui.widget.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briroza.nuskin.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 对应每月日期显示布局
 */
public class CalendarGridAdapter extends BaseAdapter {
	/**
	 * The same list object that CalendarCard fills and clears; it is not copied.
	 */
	private ArrayList<com.briroza.nuskin.ui.widget.calendar.GridItemBean> mdatas;
	/**
	 * One seventh of the window width in pixels, or 0 when no Activity can be found, in which case
	 * the cells keep their XML size.
	 */
	private int width;
	private Context context;

	public CalendarGridAdapter(ArrayList<GridItemBean> datas, Context context) {
		super();
		mdatas = datas;
		this.context = context;
		Activity activity = scanForActivity(context);
		// On a 1080px-wide screen each cell becomes 154px square.
		if (activity != null) {
			width = getWindowsWidth(scanForActivity(context))/7;
		}
	}

	@Override
	public int getCount() {
		return mdatas == null ? 0 : mdatas.size();
	}

	@Override
	public GridItemBean getItem(int position) {
		return mdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_calendar_grid, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.txt_day = (TextView) convertView.findViewById(R.id.txt_day);
			if(width > 0) {
				// Inflating with the GridView as parent gives AbsListView layout params, so this
				// cast works and setting width and height here squares the cell.
				AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
				lp.width = width;
				lp.height = width;
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GridItemBean gridItemBean = mdatas.get(position);
		viewHolder.txt_day.setEnabled(gridItemBean.isEnabled());
		// Today's cell gets the current-day background whether or not it is signed; on other days
		// signed cells get the selected background and the rest a translucent white.
		if (isToday(gridItemBean.getDate())) {
			if(gridItemBean.isSelect()) {
				viewHolder.txt_day.setBackgroundResource(R.drawable.current_day__bg);
			} else {
				viewHolder.txt_day.setBackgroundResource(R.drawable.current_day__bg);
			}
		} else {
			if(gridItemBean.isSelect()) {
					viewHolder.txt_day.setBackgroundResource(R.drawable.day_select_bg);
			} else {
				viewHolder.txt_day.setBackgroundResource(R.color.white_alpha_0_8);
			}
		}
		if(gridItemBean.isSelect()) {
			viewHolder.txt_day.setSelected(gridItemBean.isSelect());
		} else {
			viewHolder.txt_day.setSelected(gridItemBean.isSelect());
		}
		viewHolder.txt_day.setText(gridItemBean.getDayOfMonth() + "");
		return convertView;
	}
	
	private int getWindowsWidth(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	class ViewHolder {
		TextView txt_day;
	}
	
	/**
	 * 判断是否是今天，用于标记背景
	 * @return
	 */
	private boolean isToday(Calendar calendar) {
	 	boolean result = false;
    	if( null == calendar ) return result;
    	Calendar calendarToday = Calendar.getInstance();
    	if( 
    		calendar.get(Calendar.YEAR) == calendarToday.get(Calendar.YEAR) && 
    		calendar.get(Calendar.MONTH) == calendarToday.get(Calendar.MONTH) 
    		&& calendar.get(Calendar.DAY_OF_MONTH) == calendarToday.get(Calendar.DAY_OF_MONTH) )  {
    		result = true;
    	}
    	return result;
	}
	
	/**
	 * Same context walk as in CalendarCard, but it returns a plain Activity with no cast to
	 * BaseActivity.
	 */
	private Activity scanForActivity(Context cont) {
		if (cont == null)
			return null;
		else if (cont instanceof Activity)
			return (Activity) cont;
		else if (cont instanceof ContextWrapper)
			return scanForActivity(((ContextWrapper) cont).getBaseContext());

		return null;
	}
	
}
