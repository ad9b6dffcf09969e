/*
 * A LinearLayout that ignores its parent's size limits: both dimensions are measured as
 * UNSPECIFIED, so children are laid out at their natural size.
 */
package com.ixnetix.emianbao.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MyLinearLayout1 extends LinearLayout {
    @SuppressLint("NewApi")
    public MyLinearLayout1(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MyLinearLayout1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyLinearLayout1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLinearLayout1(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //宽高均不受父容器限制
        int w = MeasureSpec.makeMeasureSpec(0x1FFFFFFF, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0x1FFFFFFF, MeasureSpec.UNSPECIFIED);
        super.onMeasure(w, h);
    }
}
