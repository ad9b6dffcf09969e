/*
 * Settings screen that wires four rows of the layout to actions. The exit row asks for
 * confirmation in a dialog before logging out. Two rows open AboutActivity, with or without a type
 * extra, and the last row opens UpdatePassActivity. All wiring happens in onCreate right after the
 * layout is set, so each row id must exist in activity_seting before its listener is attached.
 */
package com.ixnetix.emianbao.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixnetix.emianbao.R;
import com.renlavex.ui.BaseActivity;
import com.renlavex.widget.CustomAlertDialog;
import com.renlavex.widget.MyTitleLayout;

public class SetingActivity extends BaseActivity {
	RelativeLayout rlExit,rlDesc,rlAbout,rlPass;
	MyTitleLayout topTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seting);
		topTitle = (MyTitleLayout) findViewById(R.id.topTitle);
		topTitle.setTitle("系统设置");
		topTitle.setRightTextVisible(false );
		rlExit = (RelativeLayout) findViewById(R.id.rlExit);
		rlExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final CustomAlertDialog cad = new CustomAlertDialog(SetingActivity.this);
				cad.setTitle(R.string.dialog_exit);
				cad.setMessage(R.string.alertdialog_message);	
				// The negative button carries the confirming action. It logs the user out through
				// myApp and broadcasts an intent whose type extra is the string "2" so receivers
				// of that action can react. It then finishes this screen and closes the dialog.
				cad.setNegativeButton("确定",	new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myApp.logout();
						Intent mIntent = new Intent("com.renlavex.android");
						mIntent.putExtra("type", "2");
						sendBroadcast(mIntent);
						finish();
						cad.dismiss();
					}
				});
				// The positive button only closes the dialog and leaves the session untouched.
				cad.setPositiveButton("取消",new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cad.dismiss();				
					}
				});
			}
		});  
		rlAbout = (RelativeLayout) findViewById(R.id.rlAbout);
		rlAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SetingActivity.this,AboutActivity.class);
				startActivity(intent);
			}
		});
		
		rlDesc = (RelativeLayout)findViewById(R.id.rlDesc);
		rlDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SetingActivity.this,AboutActivity.class);
				// Opens the same screen as the about row; the int extra type 2 is all that
				// distinguishes this launch from that one.
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});
		
		rlPass = (RelativeLayout)findViewById(R.id.rlPass);
		rlPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SetingActivity.this,UpdatePassActivity.class);				
				startActivity(intent);
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so this screen contributes no menu entries.
		return true;
	}

    @Override
	public void onResume() {
		super.onResume();
	
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
}
