/*
 * Wraps an AlertDialog whose window content is replaced by the dialog_custom layout, giving access
 * to its title, message and two buttons. The constructor shows the dialog before looking up the
 * views, so each setter acts on a dialog already on screen. A button does nothing until its
 * listener is set, and neither button closes the dialog by itself, so listeners must call dismiss.
 */
package com.renlavex.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixnetix.emianbao.R;

/**
 * A two-button alert that shows as soon as it is made; the caller sets its texts and actions.
 */
public class CustomAlertDialog {

	private final AlertDialog dialog;
	private final TextView title;
	private final TextView message;
	private final Button negative;
	private final Button positive;

	public CustomAlertDialog(Context context) {
		dialog = new AlertDialog.Builder(context).create();
		// Shown first because AlertDialog installs its own content on first show, which would
		// replace a layout set earlier.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_custom);
		title = (TextView) window.findViewById(R.id.aci_title_tv);
		message = (TextView) window.findViewById(R.id.aci_message_tv);
		negative = (Button) window.findViewById(R.id.aci_left_btn);
		positive = (Button) window.findViewById(R.id.aci_right_btn);
	}

	public void setTitle(int resId) {
		title.setText(resId);
	}

	public void setMessage(int resId) {
		message.setText(resId);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		negative.setText(text);
		negative.setOnClickListener(listener);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		positive.setText(text);
		positive.setOnClickListener(listener);
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
