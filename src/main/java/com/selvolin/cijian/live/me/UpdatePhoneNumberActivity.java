/*
 * Lets the user replace the account's phone number after confirming it with a verification code.
 * The current number is shown masked; typing exactly 11 characters attaches the code button, a tap
 * requests a code for "change_phone" and starts a Handler-driven countdown, and the next button
 * checks the number and a 6-character code before submitting them. hasSend,
 * hasAddCaptchaBtnClickListner and sendTimer are shared by afterTextChanged, onClick and the
 * countdown runnable, which keep the button inactive while a code is pending. On success the
 * cached Me_detailInfo gets the new number and the screen closes.
 */
package com.selvolin.cijian.live.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.entity.Me_detailInfo;
import com.selvolin.cijian.live.entity.responseFromUrl.BaseResponseResult;
import com.selvolin.cijian.live.login.control.Register_NetEngineControl;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.login.utils.Toaster;
import com.selvolin.cijian.live.me.control.MeControl;
import com.selvolin.cijian.live.me.control.Me_NetEngineControl;

public class UpdatePhoneNumberActivity extends BaseActivity  implements TextWatcher, View.OnClickListener
{
	private RequestQueue mRequestQueue;
	private TextView currentPhone;
	private Me_detailInfo me_detailInfo;
	private Button captchaBtn;
	private EditText phoneEditText;
	private EditText captchaText;
	private TextView textView_timer;

	/**
	 * True only while the code button has this activity as its click listener, which
	 * afterTextChanged grants at 11 characters.
	 */
	private Boolean hasAddCaptchaBtnClickListner = false;
	/**
	 * True from a code request until the countdown ends; while set, edits to the number are
	 * ignored and the button cannot resend.
	 */
	private Boolean hasSend = false;
	private int sendTimer = 60;

	Handler handler = new Handler();
	Runnable runnable = new Runnable()
	{
		@Override
		public void run() {
			// Each run decrements, shows the remaining seconds and reposts itself one second
			// later; posted first with no delay, the label goes 59, 58, … and reaches 0 after
			// about 59 seconds.
			sendTimer--;
			textView_timer.setText(sendTimer + "秒后可重新获取");
			handler.postDelayed(this, 1000);
			if(sendTimer == 0)
			{
				textView_timer.setText("");
				// Cancels the repost made just above, which would otherwise keep the countdown
				// running below zero.
				handler.removeCallbacks(runnable);
				captchaBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_register_captchabutton));
				captchaBtn.setText("发送验证码");
				captchaBtn.setTextColor(getResources().getColor(R.color.colorText));

				hasSend = false;
				// Reset before re-checking the field, because afterTextChanged does nothing while
				// hasSend is true.
				sendTimer = 60;
				// The number may have been edited during the countdown, when edits are ignored.
				afterTextChanged(phoneEditText.getText());
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatephonenumber);

		me_detailInfo = MeControl.getInstance().getMe_detailInfo();

		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		currentPhone = (TextView)findViewById(R.id.updatephone_currentphone_textview);
		String phone = MeControl.getInstance().getMe_detailInfo().getPhone_number();
		// Keeps the first three and last four characters, e.g. 12345678901 becomes 123****8901;
		// the stored number needs at least 11 characters and anything past the eleventh is not
		// shown.
		String endStr = phone.substring(0,3)+"****"+phone.substring(7,11);
		currentPhone.setText(endStr);
		captchaBtn = (Button)findViewById(R.id.register_btn_captcha);
		phoneEditText = (EditText)findViewById(R.id.register_edit_phone);
		textView_timer = (TextView)findViewById(R.id.register_text_timer);
		captchaText = (EditText)findViewById(R.id.register_edit_captcha);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.reg_btn_previous).setOnClickListener(this);
		findViewById(R.id.reg_btn_next).setOnClickListener(this);
		phoneEditText.addTextChangedListener(this);
	}

	public boolean validate()
	{
		boolean valid = false;

		final String phone_number = getPhone();
		String captcha = getCaptchaText().getText().toString();

		// Exact length checks only, phone first: an 11-character number with a 5-character code
		// shows just the code message.
		if(phone_number.length() !=11)
		{
			showAlertDialog("手机号格式不正确,请重新输入          ");
		}
		else if(captcha.length() != 6)
		{
			showAlertDialog("验证码格式不正确,请重新输入          ");
		}
		else
		{
			valid = true;
		}

		return valid;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId())
		{
			case R.id.reg_btn_previous:
				finish();
				break;

			case R.id.reg_btn_next://提交信息验证
				// Read before validate and held final so the response listener stores the same
				// number that was sent.
				final String phone_number = getPhone();
				String captcha = getCaptchaText().getText().toString();

				if(validate())
				{
					Me_NetEngineControl.updatePhoneNumber(getRequestQueue(),phone_number,captcha,new SimpleRequestListener(){
						@Override
						public void onResponse(Object baseResponseResult)
						{
							BaseResponseResult responseResult = (BaseResponseResult)baseResponseResult;
							if(responseResult.getError().equals("0"))
							{
								// The profile object fetched in onCreate is edited and handed back
								// to MeControl with a context.
								me_detailInfo.setPhone_number(phone_number);
								MeControl.getInstance().setMe_detailInfo(me_detailInfo,getBaseContext());
								finish();
								Toaster.showShortToast("修改手机号成功",getApplicationContext());
							}
							else
							{
								showAlertDialog(responseResult.getErrmsg());
							}
						}
					});
				}

				break;

			case R.id.register_btn_captcha:
				if(!hasSend)
				{
					if(hasAddCaptchaBtnClickListner)
					{
						Register_NetEngineControl.requestCode(getRequestQueue(),"change_phone",phoneEditText.getText().toString(),new SimpleRequestListener(){

							@Override
							public void onResponse(Object baseResponseResult)
							{
								BaseResponseResult responseResult = (BaseResponseResult)baseResponseResult;
								if(!responseResult.getError().equals("0"))
								{
									showAlertDialog(responseResult.getErrmsg());
								}
							}
						});

						// The button switches to its sent look and the countdown starts right away
						// without waiting for the reply; an error reply only shows a dialog and
						// does not stop the countdown.
						captchaBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_register_uncaptchabutton));
						captchaBtn.setText("已发送");
						captchaBtn.setTextColor(getResources().getColor(R.color.colorRegister_btn_uncaptcha));

						hasSend = true;
						handler.post(runnable);
					}
				}
				break;
		}
	}

	public String getPhone()
	{
		return phoneEditText.getText().toString();
	}

	public EditText getCaptchaText()
	{
		return captchaText;
	}

	protected AlertDialog showAlertDialog(String message)
	{
		return super.showAlertDialog("提示", message, "确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable editable) {

		if(!hasSend)
		{
			// Exactly 11 characters enables the button; any other length detaches the listener
			// only if it was attached, so repeated short edits do not keep resetting the colour.
			if (editable.length() ==11)
			{
				captchaBtn.setTextColor(getResources().getColor(android.R.color.black));
				captchaBtn.setOnClickListener(this);
				hasAddCaptchaBtnClickListner = true;
			}
			else
			{
				if(hasAddCaptchaBtnClickListner)
				{
					captchaBtn.setTextColor(getResources().getColor(android.R.color.darker_gray));
					captchaBtn.setOnClickListener(null);

					hasAddCaptchaBtnClickListner = false;
				}
			}
		}
	}

	public RequestQueue getRequestQueue()
	{
		if(mRequestQueue == null)
		{
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return mRequestQueue;
	}

	@Override
	protected void onDestroy()
	{
		// Stops the countdown so the runnable neither touches views nor reposts after the screen
		// is gone.
		handler.removeCallbacks(runnable);
		if(mRequestQueue != null)
		{
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
}
