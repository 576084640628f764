/*
 * Screen with a single do-not-disturb switch whose saved state lives in GlobalConfig. Turning it
 * on saves true and asks the RongIM client for quiet hours starting at 23:00:00 and lasting 540
 * minutes, which ends at 08:00 the next day. Turning it off saves false and removes the quiet
 * hours. The SDK callbacks report nothing back to the user.
 */
package com.selvolin.cijian.live.me;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.utils.GlobalConfig;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class DisturbanceSetupActivity extends BaseActivity implements View.OnClickListener {

	private Switch mDisturbanceSwitch;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disturbancesetup);
		// Created in onCreate, so it posts to the main thread; the SDK success callbacks post to
		// it.
		mHandler = new Handler();
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		mDisturbanceSwitch = (Switch) findViewById(R.id.disturbance_switch);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.reg_btn_previous).setOnClickListener(this);

		// The checked state is restored before the listener is attached, so restoring it neither
		// saves again nor calls the SDK.
		mDisturbanceSwitch.setChecked(GlobalConfig.getDisturbanceSwitch(this));
		mDisturbanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The setting is saved before the SDK call, so it stays saved whatever the
					// call's outcome.
					GlobalConfig.setDisturbanceSwitch(DisturbanceSetupActivity.this, isChecked);
					setConversationTime(getDaysTime(23, 0), 540);
				} else {
					GlobalConfig.setDisturbanceSwitch(DisturbanceSetupActivity.this, isChecked);
					RongIM.getInstance().getRongIMClient().removeNotificationQuietHours(new RongIMClient.OperationCallback() {

						@Override
						public void onSuccess() {
							mHandler.post(new Runnable() {
								public void run() {

								}
							});
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {

						}
					});
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.reg_btn_previous:
			this.finish();
			break;
		}
	}

	private void setConversationTime(String startTime, int spanMins) {
		// Returns quietly when the IM client is not ready.
		if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
			return;
		}

		// Spans outside 1 to 1439 minutes are ignored, so zero, negative values and a whole day or
		// more set nothing.
		if (spanMins <= 0 || spanMins >= 1440) {
			return;
		}

		Log.v("", "----设置勿扰时间startTime；" + startTime + "---spanMins:" + spanMins);
		RongIM.getInstance().getRongIMClient()
				.setNotificationQuietHours(startTime, spanMins, new RongIMClient.OperationCallback() {

					@Override
					public void onSuccess() {
						mHandler.post(new Runnable() {
							public void run() {

							}
						});
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {

					}
				});
	}

	/**
	 * Formats hour and minute as HH:mm:ss, padding each part below 10 with a leading zero: (23, 0)
	 * gives 23:00:00 and (9, 5) gives 09:05:00. The inputs are not range-checked.
	 */
	private String getDaysTime(int hourOfDay, int minite) {
		String hour = "0" + hourOfDay;
		String min = "0" + minite;
		String daysTime;
		if (hourOfDay < 10 && minite >= 10) {
			daysTime = hour + ":" + minite + ":" + "00";
		} else if (minite < 10 && hourOfDay >= 10) {
			daysTime = hourOfDay + ":" + min + ":" + "00";
		} else if (hourOfDay < 10 && minite < 10) {
			daysTime = hour + ":" + min + ":" + "00";
		} else {
			daysTime = hourOfDay + ":" + minite + ":" + "00";
		}
		return daysTime;
	}
}
