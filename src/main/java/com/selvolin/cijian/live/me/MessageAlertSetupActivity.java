/*
 * Two switches backed by GlobalConfig, one for receiving notifications and one for message
 * details. Each is restored from its stored value before its listener is attached, so restoring
 * triggers no writes, and every later toggle is written straight back. The notification switch
 * also drives the visibility of the layout holding the details switch, both at start and on each
 * change.
 */
package com.selvolin.cijian.live.me;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.utils.GlobalConfig;

/**
 * Message alert settings. The message details row is shown only while notifications are enabled.
 */
public class MessageAlertSetupActivity extends BaseActivity implements View.OnClickListener {
	
	private Switch mReceiveNotification;
	private Switch mMessageDetails;

	private RelativeLayout mMessageDetailsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagealertsetup);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		mReceiveNotification = (Switch)findViewById(R.id.receive_notification);
		mMessageDetails = (Switch)findViewById(R.id.message_details);
		// The details row is the layout with id accountsafe in this screen's layout.
		mMessageDetailsLayout = (RelativeLayout)findViewById(R.id.accountsafe);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.reg_btn_previous).setOnClickListener(this);
		
		mReceiveNotification.setChecked(GlobalConfig.getReceiveNotification(this));
		// Initial visibility follows the stored value, matching what the listener sets on later
		// toggles.
		if(GlobalConfig.getReceiveNotification(this)){
			mMessageDetailsLayout.setVisibility(View.VISIBLE);
		}else{
			mMessageDetailsLayout.setVisibility(View.GONE);
		}
		
		mReceiveNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Both branches save isChecked; they differ only in the visibility they set.
					GlobalConfig.setReceiveNotificationt(MessageAlertSetupActivity.this, isChecked);
					mMessageDetailsLayout.setVisibility(View.VISIBLE);
				} else {
					GlobalConfig.setReceiveNotificationt(MessageAlertSetupActivity.this, isChecked);
					mMessageDetailsLayout.setVisibility(View.GONE);
				}
				
			}
		});

		// The details value is kept while its row is hidden, so it comes back unchanged when
		// notifications are turned on again.
		mMessageDetails.setChecked(GlobalConfig.getMessageDetails(this));
		mMessageDetails.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both branches store the same isChecked, so the branch does nothing beyond the
				// write.
				if (isChecked) {
					GlobalConfig.setMessageDetails(MessageAlertSetupActivity.this, isChecked);
				} else {
					GlobalConfig.setMessageDetails(MessageAlertSetupActivity.this, isChecked);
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
}
