/*
 * Shows a fixed-size dropdown popup that lists one text row per map in the caller's list, taken
 * from each map's "text" entry. The constructor inflates the layout, attaches a PopAdapter over
 * that list and sets up focus and outside-touch handling. Tapping a row reports its position to
 * the listener and then closes the popup. showPopupWindow acts as a toggle: it opens the popup
 * under the parent view, or closes it if it is already showing.
 */
package com.renlavex.widget;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnetix.emianbao.R;
import com.renlavex.utils.CommonUtils;

import java.util.List;
import java.util.Map;

public class CustomPopupWindow extends PopupWindow {

	private View converview, parent;

	private Activity context;
	private List<Map<String, Object>> arraylist;
	int parent_width;
	/**
	 * Receives the clicked row's position; the click handler calls it without a null check, so it
	 * must be non-null.
	 */
	private OnPopupWindowItemClickListener listener;
	private ListView lv_pop;
	
	public CustomPopupWindow(Activity context, List<Map<String, Object>> arraylist, View parent, OnPopupWindowItemClickListener listener) {
		this.arraylist = arraylist;
		this.listener = listener;
		this.parent = parent;
		this.context = context;
		converview = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop, null);
		lv_pop = (ListView) converview.findViewById(R.id.pop);
		lv_pop.setAdapter(new PopAdapter(context, arraylist));
		
		setContentView(converview);
		// The size is fixed at 110 x 135 dp converted to pixels, so long lists scroll inside the
		// ListView instead of growing the popup.
		setWidth(CommonUtils.dip2px(context, 110));
		setHeight(CommonUtils.dip2px(context, 135));
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_menu));
		
		lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener runs before dismiss(), so the popup is still showing while the
				// callback executes.
				listener.onPopupWindowItemClick(position);
				dismiss();
			}
		});
	}

	/**
	 * 以下拉方式显示popupwindow
	 */
	public void showPopupWindow() {
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）

		// The x offset is the screen width minus 120 dp, measured from the parent's left edge; if
		// 120 dp converts to 360 px, a 1080 px screen gives an offset of 720.
		int CORRECT_WIDTH = CommonUtils.dip2px(context, 120);
		int s = width - CORRECT_WIDTH;
		// A second call while the popup is open closes it instead of reopening it.
		if (!this.isShowing()) {// 未显示则显示

			this.showAsDropDown(parent, s, 2);
		} else {
			this.dismiss(); // 关闭
		}
	}

	public interface OnPopupWindowItemClickListener {
		public void onPopupWindowItemClick(int position);
	}

	public class PopAdapter extends BaseAdapter{

		/**
		 * Holds the same list reference the caller passed in, so the row count follows whatever
		 * that list contains when the ListView asks.
		 */
		private List<Map<String, Object>> list;
		private Context context;
		
		public PopAdapter (Context context, List<Map<String, Object>> list) {
			this.list = list;
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			// Recycled rows reuse the ViewHolder stored in their tag, which avoids repeating
			// findViewById on every bind.
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_pop, null);
				vHolder.tvPop = (TextView) convertView.findViewById(R.id.tvPop);
				vHolder.imgPop = (ImageView) convertView.findViewById(R.id.imgPop);
				convertView.setTag(vHolder);
			}else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			// 22 is raw pixels, not dp; only row 0 is padded, whichever view it is bound to.
			convertView.setPadding(0, position==0 ? 22 : 0, 0, 0);
			// The "text" value must be a String or null; any other type makes this cast throw.
			String tv = (String) list.get(position).get("text");
			vHolder.tvPop.setText(tv);
			return convertView;
		}
		
		class ViewHolder{
			TextView tvPop;
			ImageView imgPop;
		}
		
	}
}
