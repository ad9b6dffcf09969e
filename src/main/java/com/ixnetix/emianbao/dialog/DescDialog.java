/*
 * Shows one inflated text layout as the whole content of the dialog window, on a rounded white
 * background. Every constructor calls init, which puts the layout straight into the decor view. It
 * sizes the layout to 80% of the screen width, and to at most 60% of the screen height once
 * measured. Callers fill in the text afterwards through setText.
 */
package com.ixnetix.emianbao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.common.MyApp;

public class DescDialog extends Dialog {
    private TextView tv;
    public DescDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    public DescDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public DescDialog(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflates with the decor view as parent but without attaching, so getLayoutParams returns
     * usable params for that parent.
     */
    private void init(Context context) {
        Window window = this.getWindow();
        ViewGroup viewGroup = (ViewGroup) window.getDecorView();
        viewGroup.setBackgroundResource(R.drawable.bg_round_white);
        viewGroup.setPadding(16, 16, 16, 16);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_descdialog, viewGroup, false);
        tv = (TextView) view.findViewById(R.id.textView);
        // Clears the decor view's default children so the inflated layout becomes its only child.
        viewGroup.removeAllViews();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = (int) (MyApp.getScreenWidth()*0.8f);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Unspecified measure specs give the height the layout needs with the content it has at
        // this point.
        view.measure(0,0);
        int h = view.getMeasuredHeight();
        // Cap the dialog at 60% of the screen height, otherwise wrap its content
        lp.height = (int) (h>MyApp.getScreenHeight()*0.6f?MyApp.getScreenHeight()*0.6f:ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        viewGroup.addView(view);
    }

    public void setText(CharSequence text){
        tv.setText(text);
    }
}
