/*
 * A dialog styled by ImageloadingDialogStyle whose content, the dialog_imageloading layout, is set
 * as soon as it is constructed.
 */
package com.renlavex.bigimage;

import android.app.Dialog;
import android.content.Context;

import com.ixnetix.emianbao.R;

/**
 * Shows while a big image loads.
 */
public class ImageLoadingDialog extends Dialog {

	public ImageLoadingDialog(Context context) {
		super(context, R.style.ImageloadingDialogStyle);
		setContentView(R.layout.dialog_imageloading);
	}
}
