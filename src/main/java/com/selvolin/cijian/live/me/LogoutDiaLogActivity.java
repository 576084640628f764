/*
 * Dialog-styled screen for logging out. Confirming finishes every activity tracked by AppManager
 * and opens WelcomeActivity. The back key is swallowed, so the confirm button is the only way out.
 */
package com.selvolin.cijian.live.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.AppManager;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.login.WelcomeActivity;

public class LogoutDiaLogActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logoutdialog);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {
		findViewById(R.id.logoutdialog_confirm_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tracked activities, this one included, are finished first, and the welcome
				// screen is then started from this finishing activity.
				AppManager.getAppManager().finishAllActivity();
				startActivity(new Intent(LogoutDiaLogActivity.this, WelcomeActivity.class));
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the dialog cannot be dismissed with it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
