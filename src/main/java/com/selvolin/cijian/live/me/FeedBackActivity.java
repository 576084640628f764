/*
 * Feedback form with a content field and a contact field. The next button validates both and sends
 * them through Me_NetEngineControl on this activity's own request queue. On success it closes the
 * screen and shows a toast, and a server error shows the returned message instead. The queue is
 * created on the first send and stopped in onDestroy.
 */
package com.selvolin.cijian.live.me;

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

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	private RequestQueue mRequestQueue;

	private EditText contentEditText;
	private EditText contactEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		contentEditText = ((EditText) findViewById(R.id.feedback_content_editText));
		contactEditText = ((EditText) findViewById(R.id.feedback_contact_editText));
	}

	/**
	 * Both fields must hold at least 5 characters, with whitespace counted. Otherwise a toast is
	 * shown and false is returned, so nothing is sent.
	 */
	public boolean validate() {

		if (contentEditText.getText().length() < 5 || contactEditText.getText().length() < 5) {
			Toaster.showShortAtCenter(this, "请多写些建议吧~");
			return false;
		} else {
			return true;
		}

	}

	@Override
	protected void initEvents() {
		findViewById(R.id.reg_btn_previous).setOnClickListener(this);
		findViewById(R.id.reg_btn_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_btn_previous:
			this.finish();
			break;
		case R.id.reg_btn_next:
			if (validate()) {
				Me_NetEngineControl.feedBackWithMessage(getRequestQueue(), contentEditText.getText()
						.toString(), contactEditText.getText().toString(), new SimpleRequestListener() {
					@Override
					public void onResponse(Object response) {
						// The listener assumes the response is a BaseResponseResult, and an error
						// value of "0" means success.
						BaseResponseResult responseResult = (BaseResponseResult) response;
						if (responseResult.getError().equals("0")) {
							finish();
							// The toast uses the application context because this activity has
							// already been told to finish.
							Toaster.showShortToast("反馈成功", getApplicationContext());
						} else {
							Toaster.showShortToast(responseResult.getErrmsg(),
									getBaseContext());
						}
					}
				});
			}
			break;
		}
	}

	/**
	 * Created on the first send and reused for later ones.
	 */
	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	@Override
	protected void onDestroy() {
		// Only a queue that was actually created is stopped.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

}
