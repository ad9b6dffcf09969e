/*
 * A non-cancel-on-outside-touch dialog that uses a fixed progress layout and style, with setMsg
 * replacing the text of its wait label.
 */
package com.renlavex.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ixnetix.emianbao.R;

public class MyProcessDialog extends Dialog {

	private TextView txt_info;

	public MyProcessDialog(Context context) {
		super(context, R.style.MyProgressDialog);
		setContentView(R.layout.progress_dialog);
		// If the layout has no txt_wait view, this stays null and setMsg does nothing.
		txt_info = (TextView) this.findViewById(R.id.txt_wait);
		setCanceledOnTouchOutside(false);
	}

	public void setMsg(String msg) {
		if (txt_info != null) {
			txt_info.setText(msg);
		}
	}

}
