/*
 * Shows a push message's title and text as plain text on a small screen with two buttons. The
 * title and text come from the launching intent's "Title" and "Text" extras in onCreate. When the
 * activity is reused, onNewIntent replaces them, and onResume and onPostResume then render them,
 * so new extras appear without recreating the screen. Dismiss always just closes; open may first
 * start SplashActivity, depending on isOnlyActivityInStack.
 */
package com.selnenia.cedarkiosk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import com.selnenia.cedarkiosk.data.local.LocalExtra;

/**
 * Popup activity opened from a push notification, showing its title and text.
 */
public class PopupActivity extends Activity{

	// vars
	private Button mOpenBtn;
	private Button mDismissBtn;
	private TextView mMessageView;
	private TextView mTitleView;
	private String mText;
	private String mTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.popup_activity);
		
		mTitleView = (TextView) findViewById(R.id.popup_title);
		mMessageView = (TextView) findViewById(R.id.popup_message);
		mOpenBtn = (Button) findViewById(R.id.popup_btn_open);
		mDismissBtn = (Button) findViewById(R.id.popup_btn_dismiss);
		
		// get notification text
		mText = getIntent().getStringExtra(LocalExtra.EXTRA_TEXT);
		mTitle = getIntent().getStringExtra(LocalExtra.EXTRA_TITLE);
		
		mOpenBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// True when some running task has this popup as its base activity; in that case
				// the splash screen is started before the popup finishes.
				if(isOnlyActivityInStack()){
					// start main application activity
					Intent main = new Intent(PopupActivity.this, SplashActivity.class);
					// CLEAR_TOP brings an existing SplashActivity in the task to the front and
					// removes the activities above it, instead of stacking a second copy.
					main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(main);
					finish();
				}
				else{
					// just close popup
					finish();
				}
					
			}
		});
		
		mDismissBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		
		// set text
		if(TextUtils.isEmpty(mText))
			mText = "";
		mMessageView.setText(Html.fromHtml(mText).toString());
		
		if(TextUtils.isEmpty(mTitle))
			mTitle = "";
		mTitleView.setText(Html.fromHtml(mTitle).toString());
		
	}
	
	/**
	 * Scans every running task, with MAX_VALUE lifting the count limit. Returns true if any task's
	 * base activity is this class in this package; it counts no activities, so it is also true
	 * when others sit above the popup.
	 */
	private boolean isOnlyActivityInStack(){
		boolean only = false;
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
		for (int i = 0; i < tasks.size(); i++) {
			if (tasks.get(i).baseActivity.getPackageName().equals(getPackageName()) &&
					tasks.get(i).baseActivity.getClassName().equals(getClass().getName()))
				only = true;
		}		
		return only;			
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only stores the new extras; onResume and onPostResume, which follow when the reused
		// activity comes back, put them into the views.
		mTitle = intent.getStringExtra(LocalExtra.EXTRA_TITLE);
		mText = intent.getStringExtra(LocalExtra.EXTRA_TEXT);
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Repeats the rendering from onResume with the same normalisation, so both views end in
		// the same state whichever ran last.
		if(TextUtils.isEmpty(mText))
			mText = "";
		mMessageView.setText(Html.fromHtml(mText).toString());	
		if(TextUtils.isEmpty(mTitle))
			mTitle = "";
		mTitleView.setText(Html.fromHtml(mTitle).toString());
	}

}
