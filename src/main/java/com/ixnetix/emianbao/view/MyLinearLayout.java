/*
 * Lays out adapter rows as a grid whose columns share widths. Each row is a ViewGroup of cells,
 * and column j gets the widest natural width of cell j across all rows, but no less than a fixed
 * label measured at 16sp plus 12dp. setAdapter computes these widths into a SparseIntArray and
 * posts it on the event bus under "updateColumn". It then creates the rows again, sets each cell
 * to its column's width, and adds the rows. getSparse returns that same array.
 */
package com.ixnetix.emianbao.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.renlavex.utils.CommonUtils;

import org.simple.eventbus.EventBus;

public class MyLinearLayout extends LinearLayout {
    /**
     * Maps column index to width. It is created once and kept across setAdapter calls, so widths
     * from an earlier adapter act as floors for a later one.
     */
    private SparseIntArray sa;

    @SuppressLint("NewApi")
    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @SuppressLint("NewApi")
    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyLinearLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        sa = new SparseIntArray();
        Paint paint = new Paint();
        paint.setTextSize(CommonUtils.sp2px(context, 16));
        String text = "平均品级级";
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        width = bounds.width();
        width += CommonUtils.dip2px(context,12);
    }

    private int width;
    private BaseAdapter adapter;

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        calulateChild();
    }

    private void calulateChild() {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            ViewGroup view = (ViewGroup) adapter.getView(i, null, this);
            int size = view.getChildCount();
            for (int j = 0; j < size; j++) {
                View item = view.getChildAt(j);
                item.measure(0, 0);
                int width = item.getMeasuredWidth();
                // get returns 0 for a column not seen yet. For example, first-row cells of 40 and
                // 90 with a floor of 60 store 60 and 90.
                int w = sa.get(j);
                w = Math.max(Math.max(w, width), this.width);
                //取出当前列的最大值
                //重新赋值
                sa.put(j, w);
            }
        }
        //遍历后，通知各列宽度
        EventBus.getDefault().post(sa, "updateColumn");
        for (int i = 0; i < count; i++) {
            // Rows are fetched again rather than reused from the measuring pass. Each cell's
            // params must be LinearLayout params for the cast.
            ViewGroup view = (ViewGroup) adapter.getView(i, null, this);
            int size = view.getChildCount();
            for (int j = 0; j < size; j++) {
                View item = view.getChildAt(j);
                LinearLayout.LayoutParams params = (LayoutParams) item.getLayoutParams();
                params.width = sa.get(j);
                item.setLayoutParams(params);
            }
            addView(view, i);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //我们这是扩展按照子view的高度来定，宽度需要外部控制
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After the normal pass, each child is measured again with an unbounded width and the
        // parent's height spec. This lets rows keep their full column widths instead of the
        // layout's width.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measureChild(child, widthSpec, heightMeasureSpec);
        }
    }

    public SparseIntArray getSparse() {
        return sa;
    }

}
