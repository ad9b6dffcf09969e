/*
 * Builds a column of rows from an adapter and gives every row one shared width. That width is the
 * widest natural width among the rows, but never less than the measured width of a fixed header
 * label. setAdapter computes it and posts it on the event bus under "updateKunHaoW" so other views
 * can match. It then applies the width to newly created row views and adds them here. Height is
 * measured without the parent's limit.
 */
package com.ixnetix.emianbao.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.renlavex.utils.CommonUtils;

import org.simple.eventbus.EventBus;

public class ColumnLinearLayout extends LinearLayout {

    private int minWidth;

    @SuppressLint("NewApi")
    public ColumnLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @SuppressLint("NewApi")
    public ColumnLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ColumnLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColumnLinearLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        //以表头文字宽度作为最小宽度
        Paint paint = new Paint();
        // The 13dp is added to the text size itself, not to the width, so it enlarges the measured
        // label.
        paint.setTextSize(CommonUtils.sp2px(context, 17) +  CommonUtils.dip2px(context,13));
        String text = "批号";
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        minWidth = bounds.width();
    }


    private BaseAdapter adapter;

    //只有设置adapter后才去创建孩子
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        initChild();
    }

    private void initChild() {
        //当前容器的添加子view
        //遍历adapter所有，然后遍历所有子view，从中计算出最大宽度，然后设置
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View view = adapter.getView(i, null, this);
            // A spec of 0 is UNSPECIFIED with size 0, which gives each view its natural width.
            view.measure(0, 0);
            int width = view.getMeasuredWidth();
            minWidth = Math.max(width, minWidth);
        }
        //所有的都设置成最大宽度，都展示全
        EventBus.getDefault().post(minWidth, "updateKunHaoW");
        for (int i = 0; i < count; i++) {
            // Rows are requested from the adapter a second time, so the views added are not the
            // ones measured above. The cast needs LinearLayout params on each row.
            View view = adapter.getView(i, null, this);
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            params.width = minWidth;
            view.setLayoutParams(params);
            addView(view, i);
        }

    }
    /**
     * Before setAdapter this is only the header label width; afterwards it is the shared row
     * width.
     */
    public int getMinWidth(){
        return minWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //高度不受父容器限制
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
    }
}
