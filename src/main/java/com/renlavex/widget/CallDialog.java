package com.renlavex.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnetix.emianbao.R;

/**
 * With a phone number, asks whether to call it and opens the dialler on OK; with "", a
 * confirmation whose title, OK text and OK action the caller sets. Cancel closes either.
 */
public class CallDialog {

	private final Activity activity;
	private final Dialog dialog;
	private final TextView title;
	private final Button ok;

	public CallDialog(final Activity activity, final String phone) {
		this.activity = activity;
		dialog = new Dialog(activity, R.style.CustomDialog);
		dialog.setContentView(R.layout.call_dialog_layout);
		title = (TextView) dialog.findViewById(R.id.tips_msg);
		TextView number = (TextView) dialog.findViewById(R.id.call_phone_number);
		ok = (Button) dialog.findViewById(R.id.call_phone);
		dialog.findViewById(R.id.call_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		if (phone != null && phone.length() > 0) {
			number.setText(phone);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
					dismissDialog();
				}
			});
		} else {
			number.setVisibility(View.GONE);
		}
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setTitle(int resId) {
		title.setText(resId);
	}

	public void setOkText(String text) {
		ok.setText(text);
	}

	/** The action of the OK button. */
	public void setNegativeButtonListener(View.OnClickListener listener) {
		ok.setOnClickListener(listener);
	}

	public void showDialog() {
		if (!activity.isFinishing()) {
			dialog.show();
		}
	}

	public void dismissDialog() {
		dialog.dismiss();
	}
}
