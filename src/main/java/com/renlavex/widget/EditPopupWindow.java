/*
 * Shows a centered-width popup with a text field and Cancel and OK buttons. OK copies the trimmed
 * text into the TextView set through setTaget, if one is set. Both buttons clear the field and
 * close the popup, so each opening starts empty unless setContent is called first. The setHint and
 * setContent methods act directly on the inner field.
 */
package com.renlavex.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.common.MyApp;

public class EditPopupWindow extends PopupWindow implements View.OnClickListener {

	LinearLayout parent;
	Context context;
	private View view;
	private Button cancel;
	private Button ok;
	private EditTextContent editText;
	/**
	 * This is the view that receives the confirmed text. If it is null, OK only clears the field
	 * and dismisses.
	 */
	private TextView taget;

	@SuppressWarnings("deprecation")
	public EditPopupWindow(Context context, LinearLayout parent) {
		super(context);
		this.context = context;
		this.parent = parent;
		init();
	}

	@SuppressWarnings("deprecation")
	void init() {
		view = LayoutInflater.from(context).inflate(R.layout.editpopu_layout,
				parent, false);
		setContentView(view);
		// The width is 80% of the screen, and a transparent background is set.
		setWidth((int) (MyApp.getScreenWidth() * 0.8f));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(false);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);

		editText = (EditTextContent) view.findViewById(R.id.text_content);
		cancel = (Button) view.findViewById(R.id.cancel);
		ok = (Button) view.findViewById(R.id.ok);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.cancel:
			editText.setText("");
			dismiss();
			break;
		case R.id.ok:
			// Leading and trailing whitespace is trimmed before the text is copied, so
			// whitespace-only input becomes an empty string.
			String text = editText.getText().toString().trim();
			if (taget != null) {
				taget.setText(text);
			}

			// The field is cleared after copying, so the same popup instance shows an empty field
			// the next time it opens.
			editText.setText("");
			dismiss();
			break;
		default:
			break;
		}
	}

	public void setHint(CharSequence hint) {
		editText.setHint(hint);
	}

	public void setHint(int resid) {
		editText.setHint(resid);
	}

	public void setContent(CharSequence text) {
		editText.setText(text);
	}

	public void setTaget(TextView taget) {
		this.taget = taget;
	}

}
