/*
 * Builds a centered popup with year, month and day wheels, offering dates from tomorrow up to ten
 * years ahead. Creating the popup writes tomorrow's date into the target TextView as "yyyy-MM-dd".
 * Any wheel change calls updateMonth and then updateDay, which rebuild the ranges of the dependent
 * wheels and recompute the cached year, month and day values. OK writes those cached values to the
 * TextView; Cancel only closes the popup. The activity window is dimmed while the popup is shown
 * and restored to full opacity on dismiss.
 */
package com.renlavex.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.common.MyApp;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class Date_pick implements View.OnClickListener {

	private Activity context;
	private PopupWindow popu;
	private WheelView year, month, day;
	private Button cancel, ok;
	private int value_Day, value_Month, value_Year;
	private TextView time;
	private ViewGroup parent;
	private ViewGroup container;

	public Date_pick(Activity context, TextView time) {
		this.context = context;
		this.time = time;
		// The activity's content root is used only as the anchor for showAtLocation.
		parent = (ViewGroup) context.findViewById(android.R.id.content);
		createPopu();
	}

	public void showPopu() {
		popu.showAtLocation(parent, Gravity.CENTER, 0, 0);
		
		// The alpha is lowered after the popup is shown; the dismiss listener sets it back to 1.
		backgroundAlpha(0.5f);
	}

	public void dismissPopu() {
		popu.dismiss();
	}

	@SuppressWarnings("deprecation")
	private void createPopu() {
		// The popup is 80% of the screen width, with its height taken from the content.
		popu = new PopupWindow((int) (MyApp.getScreenWidth() * 0.8f),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popu.setFocusable(true);
		popu.setOutsideTouchable(false);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popu.setBackgroundDrawable(dw);
		
		popu.setContentView(getWheelDateView());
		
		popu.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	private void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		context.getWindow().setAttributes(lp);
	}

	/**
	 * 获取时间选择view
	 * 
	 * @return
	 */
	private View getWheelDateView() {

		View view = LayoutInflater.from(context).inflate(R.layout.wheel_date,
				container, false);

		year = (WheelView) view.findViewById(R.id.date_year);
		month = (WheelView) view.findViewById(R.id.date_month);
		day = (WheelView) view.findViewById(R.id.date_day);
		cancel = (Button) view.findViewById(R.id.date_cancel);
		ok = (Button) view.findViewById(R.id.date_ok);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);

		Calendar c = Calendar.getInstance();
		// The base date is tomorrow, so the earliest date the wheels can show is tomorrow.
		c.add(Calendar.DATE, 1);
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;// 通过Calendar算出的月数要+1

		// year
		NumericWheelAdapter adapter_year = new NumericWheelAdapter(context,
				curYear, curYear + 10);

		year.setViewAdapter(adapter_year);
		year.setCurrentItem(0);
		year.addChangingListener(changedListener);
		year.setDrawShadows(false);
		year.setWheelBackground(R.color.white);
		year.setWheelForeground(R.drawable.wheel_date_foreground);
		year.setCyclic(false);

		// month
		month.setViewAdapter(new NumericWheelAdapter(context, curMonth, 12));
		month.setCurrentItem(0);
		month.addChangingListener(changedListener);
		month.setDrawShadows(false);
		month.setWheelBackground(R.color.white);
		month.setWheelForeground(R.drawable.wheel_date_foreground);
		month.setCyclic(false);

		// day
		updateDay(year, month, day);
		day.setCurrentItem(0);
		day.setDrawShadows(false);
		day.addChangingListener(changedListener);
		day.setWheelBackground(R.color.white);
		day.setWheelForeground(R.drawable.wheel_date_foreground);
		day.setCyclic(false);

		// 默认时间
		int currentItem = year.getCurrentItem();
		value_Year = (((NumericWheelAdapter) year.getViewAdapter())
				.getMinValue() + currentItem);
		currentItem = month.getCurrentItem();
		value_Month = (((NumericWheelAdapter) month.getViewAdapter())
				.getMinValue() + currentItem);
		currentItem = day.getCurrentItem();
		value_Day = (((NumericWheelAdapter) day.getViewAdapter()).getMinValue() + currentItem);

		time.setText(value_Year + "-" + String.format("%02d", value_Month)
				+ "-" + String.format("%02d", value_Day));

		return view;
	}

	OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// The month range is rebuilt first because updateDay reads the month adapter's minimum
			// to find the month number.
			updateMonth(year, month);
			updateDay(year, month, day);

			value_Year = ((NumericWheelAdapter) year.getViewAdapter())
					.getMinValue()
					+ year.getCurrentItem();
			value_Month = ((NumericWheelAdapter) month.getViewAdapter())
					.getMinValue() + month.getCurrentItem();
			value_Day = ((NumericWheelAdapter) day.getViewAdapter())
					.getMinValue() + day.getCurrentItem();
		}
	};

	/**
	 * 更新日期
	 * 
	 * @param year
	 * @param month
	 * @param day
	 */
	private void updateDay(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, 1);
		int y = calendar.get(Calendar.YEAR);
		int d = calendar.get(Calendar.DATE);
		int y_cur = year.getCurrentItem();
		int m_cur = month.getCurrentItem();
		
		// getDay expects a month from 0 to 11, so 1 is subtracted. Example: adapter minimum 5 at
		// index 2 is July, passed as 6, which returns 31.
		int maxDays = getDay(y + y_cur, ((NumericWheelAdapter) month
				.getViewAdapter()).getMinValue() + m_cur - 1);
		NumericWheelAdapter adapter = (NumericWheelAdapter) day.getViewAdapter();
		int cur_value = 0;
		// On the first call from getWheelDateView, the day wheel has no adapter yet, so cur_value
		// stays 0.
		if (adapter!=null) {
			cur_value = adapter.getMinValue()
					+ day.getCurrentItem();
		}
		
		
		// In the first year and first month, days start at d, tomorrow's date from this Calendar.
		// Other combinations start at 1.
		if (y_cur == 0 && m_cur == 0) {
			day.setViewAdapter(new NumericWheelAdapter(context, d, maxDays));
		} else {
			day.setViewAdapter(new NumericWheelAdapter(context, 1, maxDays));
		}
		// This keeps the same day number where possible but clamps it to the month's length.
		// Example: day 31 with min 1, moving to a 28-day month, gives min(27, 30) = 27, which
		// selects the 28th.
		day.setCurrentItem(Math.min(maxDays
				- ((NumericWheelAdapter) day.getViewAdapter()).getMinValue(),
				cur_value - ((NumericWheelAdapter) day.getViewAdapter()).getMinValue()));
	}

	/**
	 * get end of day
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	private int getDay(int year, int month) {
		// Takes a 0-based month. Any year divisible by 4 counts as a leap year, so February gets
		// 29 days. Any other month value keeps the default of 30.
		boolean flag = false;
		int day = 30;

		flag = (year % 4 == 0) ? true : false;

		switch (month) {
		case 0:
		case 2:
		case 4:
		case 6:
		case 7:
		case 9:
		case 11:
			day = 31;
			break;
		case 1:
			if (flag) {
				day = 29;
				break;
			} else {
				day = 28;
				break;
			}
		case 3:
		case 5:
		case 8:
		case 10:
			day = 30;
			break;
		}
		return day;
	}

	/**
	 * 更新月份
	 * 
	 * @param year
	 * @param month
	 */
	private void updateMonth(WheelView year, WheelView month) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		int m = c.get(Calendar.MONTH) + 1;
		int y_cur = year.getCurrentItem();

		// Reads the month number shown before the adapter is swapped, so the selection can be
		// kept.
		int cur_value = ((NumericWheelAdapter) month.getViewAdapter())
				.getMinValue() + month.getCurrentItem();

		// Example for the first year with m = 5: a previous value of 3 gives max(0, -2) = 0 (May),
		// and a previous value of 9 gives index 4 (September).
		if (y_cur == 0) {// 当前年

			month.setViewAdapter(new NumericWheelAdapter(context, m, 12));
			month.setCurrentItem(Math.min(12 - m,
					Math.max(0, cur_value - m)));

		} else {
			month.setViewAdapter(new NumericWheelAdapter(context, 1, 12));
			// Every later year offers months 1 to 12, so index = month - 1.
			month.setCurrentItem(cur_value - 1);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.date_cancel:
			popu.dismiss();
			break;
		// OK writes the values cached by the last wheel change; Cancel leaves the text as it was.
		case R.id.date_ok:

			time.setText(value_Year + "-" + String.format("%02d", value_Month)
					+ "-" + String.format("%02d", value_Day));

			popu.dismiss();
			break;
		default:
			break;
		}
	}
}
