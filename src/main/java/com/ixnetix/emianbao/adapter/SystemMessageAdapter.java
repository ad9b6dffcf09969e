/*
 * Lists system messages from a JSONArray, each row showing msgcontent and how long ago msgtime
 * was. getView reuses recycled rows through a ViewHolder kept in the view's tag. getDateDiff turns
 * the millisecond timestamp into the largest whole unit that fits: months of 30 days, weeks, days,
 * hours or minutes.
 */
package com.ixnetix.emianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnetix.emianbao.R;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class SystemMessageAdapter extends BaseAdapter {

	private JSONArray array;
	/**
	 * The time units are in milliseconds and are divided into the age of a message in getDateDiff.
	 */
	long minute = 60 * 1000;// 1分钟
	long hour = 60 * minute;// 1小时
	long day = 24 * hour;// 1天
	long halfamonth = day * 15;// 半月
	long month = day * 30;
	private Context context;

	public SystemMessageAdapter(Context context,JSONArray array) {
		this.array = array;
		this.context = context;
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public Object getItem(int position) {
		// If the element at this position is not a JSONObject, the boxed position is returned
		// instead.
		Object item = position;
		try {
			item = array.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when there is no recycled view; otherwise the holder is taken
		// back from its tag.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_system_message, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			// A missing key throws, and the row keeps whatever text a recycled view had before.
			String msg = array.getJSONObject(position).getString("msgcontent");
			Long time = array.getJSONObject(position).getLong("msgtime");
			int status = array.getJSONObject(position).getInt("msgstatus");

			holder.tvName.setText(msg);
			String n = getDateDiff(time);

			holder.tvTime.setText(n);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvTime;
	}
	
	
	/**
	 * 转换发布时间
	 * 
	 * @param dateTimeStamp 发布时间的毫秒数
	 * @return 距今的时间描述
	 */
	private String getDateDiff(long dateTimeStamp) {
		// For an age of 3 days and 5 hours, monthC and weekC are 0 and dayC is 3, giving "3天前"; an
		// age of 45 days gives monthC 1, so "1个月前". A future timestamp makes every count zero or
		// negative and falls through to "刚刚发表".
		Date datetime = new Date();
		// 当前时间
		long currtime = datetime.getTime();
		// 现在距离的毫秒数
		long diff = currtime - dateTimeStamp;
		String n = "";
		// 相差的月数
		long monthC = diff / month;
		// 相差的周数
		long weekC = diff / (7 * day);
		// 相差的天数
		long dayC = diff / day;
		// 相差的小时数
		long hourC = diff / hour;
		// 相差的分钟数
		long minC = diff / minute;

		// Larger units are checked first, so only the largest unit with a count of at least 1 is
		// shown.
		if (monthC >= 1) {
			n = (int) monthC + "个月前";
		} else if (weekC >= 1) {
			n = (int) weekC + "周前";
		} else if (dayC >= 1) {
			n = (int) dayC + "天前";
		} else if (hourC >= 1) {
			n = (int) hourC + "个小时前";
		} else if (minC >= 1) {
			n = (int) minC + "分钟前";
		} else {
			n = "刚刚发表";
		}
		return n;
	}
}
