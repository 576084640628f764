/*
 * Password change screen: checks that the old and new passwords are each 6 to 16 characters, sends
 * both through Me_NetEngineControl, and closes on a success reply. One Volley queue is created
 * lazily by getRequestQueue and stopped in onDestroy.
 */
package com.selvolin.cijian.live.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.entity.responseFromUrl.BaseResponseResult;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.login.utils.Toaster;
import com.selvolin.cijian.live.me.control.Me_NetEngineControl;

public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener
{
	private EditText oldPwdEditText;
	private EditText newPwdEditText;
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepassword);

		initViews();
		initEvents();
	}

	@Override
	protected void initViews()
	{
		oldPwdEditText = (EditText)findViewById(R.id.system_oldpassword_edit);
		newPwdEditText  = (EditText)findViewById(R.id.system_newpassword_edit);
	}

	@Override
	protected void initEvents()
	{
		findViewById(R.id.reg_btn_previous).setOnClickListener(this);
		findViewById(R.id.reg_btn_next).setOnClickListener(this);
	}

	public boolean validate()
	{
		boolean valid = true;

		// Both lengths must lie in 6..16 inclusive; a 5- or 17-character entry in either field
		// shows the dialog and returns false, while 6 and 16 pass. No other content check is made
		// here.
		if(oldPwdEditText.getText().length() < 6 ||oldPwdEditText.getText().length() > 16  ||  newPwdEditText.getText().length() < 6 ||newPwdEditText.getText().length() > 16  )
		{
			showAlertDialog("提示", "请输入6至16位的密码                        ");
			valid = false;
		}

		return valid;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.reg_btn_previous:
			finish();
			break;

		case R.id.reg_btn_next:
			if(validate())
			{
				Me_NetEngineControl.updatePassword(getRequestQueue(),oldPwdEditText.getText().toString(), newPwdEditText.getText().toString(),new SimpleRequestListener() {
					@Override
					public void onResponse(Object baseResponseResult)
					{
						super.onResponse(baseResponseResult);
						BaseResponseResult responseResult = (BaseResponseResult)baseResponseResult;
						// An error code of "0" means success: the screen finishes and a toast
						// confirms; any other code shows the server's errmsg and leaves the fields
						// as typed.
						if(responseResult.getError().equals("0"))
						{
							finish();
							Toaster.showShortToast("密码修改成功",getBaseContext());
						}
						else
						{
							Toaster.showShortToast(responseResult.getErrmsg(),getBaseContext());
						}
					}
				});
			}
			break;
		}
	}

	protected AlertDialog showAlertDialog(String title, String message)
	{
		// The single button has an empty listener, so pressing it only dismisses the dialog.
		return super.showAlertDialog(title, message, "确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
	}

	public RequestQueue getRequestQueue()
	{
		if(mRequestQueue == null)
		{
			// Built on the application context on first use and reused for every later request
			// from this screen.
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return mRequestQueue;
	}

	@Override
	protected void onDestroy()
	{
		if(mRequestQueue != null)
		{
			// Halts the queue's dispatchers when the screen is destroyed; null means no request
			// was ever sent.
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
}
