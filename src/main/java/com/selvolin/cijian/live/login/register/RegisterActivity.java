/*
 * Runs a three-step registration wizard held in a ViewFlipper: account details, base info with an
 * optional cropped header photo, and friend info with sign and tag. mCurrentStepIndex (1 to 3)
 * selects both the flipper child (index minus one) and the RegisterStep that initStep creates
 * lazily. Each step therefore keeps its entered data when the user moves back and forth. On the
 * last step, the next button sends everything, including headerBitmap, in one registration
 * request. On success, the returned profile is saved in MeControl, WelcomeActivity starts, a
 * broadcast goes out and the activity finishes. Photo results arrive through onActivityResult and
 * pass through a crop screen before showing on the header button.
 */
package com.selvolin.cijian.live.login.register;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.base.BaseApplication;
import com.selvolin.cijian.live.entity.responseFromUrl.MeResponseResult;
import com.selvolin.cijian.live.login.WelcomeActivity;
import com.selvolin.cijian.live.login.control.Register_NetEngineControl;
import com.selvolin.cijian.live.login.utils.CameraUtil;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.login.utils.Toaster;
import com.selvolin.cijian.live.match.control.MatchControl;
import com.selvolin.cijian.live.me.control.MeControl;
import com.selvolin.cijian.live.utils.ImageUtils;
import com.selvolin.cijian.live.utils.crop.Crop;

import java.io.File;
import java.io.IOException;

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener, RegisterStep.onNextActionListener {

	private ViewFlipper mVfFlipper;
	private Button mNextBtn;
	private Button mPreviousBtn;
	private TextView mTitleTextView;
	private RegisterStep mCurrentStep;
	/**
	 * Must match the flipper child shown: step N is child N-1, and initViews starts the flipper at
	 * child 0.
	 */
	private int mCurrentStepIndex = 1;
	private StepRegister mStepRegister;
	private StepBaseInfo mStepBaseInfo;
	private StepFriendInfo mStepFriendInfo;
	/**
	 * Cropped header photo sent with the registration; it stays null unless a crop completes.
	 * headerCircleBitmap is a round copy used only for display.
	 */
	private Bitmap headerBitmap;
	private Bitmap headerCircleBitmap;
	private RequestQueue mRequestQueue;

	private boolean registing = false;// 标志位，用于防止在注册过程中重复点击按钮产生多次注册动作

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		initViews();
		// initStep uses the views found by initViews, so it must run after them. initEvents then
		// needs the step it returns.
		mCurrentStep = initStep();
		initEvents();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRequestQueue != null)
			mRequestQueue.stop();
	}

	@Override
	protected void initViews() {
		mVfFlipper = (ViewFlipper) findViewById(R.id.reg_vf_viewflipper);
		mVfFlipper.setDisplayedChild(0);
		mNextBtn = (Button) findViewById(R.id.reg_btn_next);
		mPreviousBtn = (Button) findViewById(R.id.reg_btn_previous);
		mTitleTextView = (TextView) findViewById(R.id.reg_text_title);
	}

	@Override
	protected void initEvents() {
		mCurrentStep.setOnNextActionListener(this);
		mNextBtn.setOnClickListener(this);
		mPreviousBtn.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// On step 2 the back key does nothing, matching the previous button, which initStep makes
		// unclickable on that step.
		if (mCurrentStepIndex == 2) {
		} else if (mCurrentStepIndex <= 1) {
			finish();
		} else {
			doPrevious();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_btn_previous:
			if (mCurrentStepIndex <= 1) {
				finish();
			} else {
				doPrevious();
			}
			break;
		case R.id.reg_btn_next:
			// Steps 1 and 2 advance through doNext. On step 3 the button submits instead, and
			// registing stops a second tap from sending again while a request is pending.
			if (mCurrentStepIndex < 3)
				doNext();
			else if (!registing && validate())
				finishRegister();
			break;
		default:
			break;
		}
	}

	public boolean validate() {
		return true;
	}

	@SuppressWarnings("static-access")
	public void finishRegister() {

		// Stays true until the response or an error arrives, so repeated taps on "完成注册" do not
		// send a second registration.
		registing = true;
		String endSign;
		if (mStepFriendInfo.getSign().equals("")) {
			endSign = "电力十足，来撩我咯~";
		} else {
			endSign = mStepFriendInfo.getSign();
		}
		Register_NetEngineControl.registerWithAll(getRequestQueue(),
				mStepRegister.getPhone(),mStepRegister.getPwd(),
				mStepBaseInfo.getName(), mStepBaseInfo.getGender(),
				mStepBaseInfo.getTimeStamp(), mStepBaseInfo.getLocation(),
				endSign, mStepFriendInfo.getTag(),
				headerBitmap, new SimpleRequestListener() {

					@Override
					public void onResponse(Object response) {

						MeResponseResult responseResult = (MeResponseResult) response;
						// Error code "0" means the account was created; the profile in the
						// response becomes the logged-in user's data.
						if (responseResult.getError().equals("0")) {

							// 在MeControl中保存加载的个人信息
							MeControl
									.getInstance()
									.setMe_detailInfo(
											responseResult.getResult(),
											getApplicationContext());
							// FLAG_ACTIVITY_CLEAR_TOP brings an existing WelcomeActivity to the
							// front and finishes activities above it in the task.
							startActivity(new Intent(getApplicationContext(),
									WelcomeActivity.class)
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
							sendFinishRegisterAndLoginBoardCast();
							MatchControl.clearUserDetailInfosSharePreferences();
							finish();
						} else {
							// 注册失败
							Toaster.showShortToast(
									responseResult.getErrmsg(), getBaseContext());
						}
						// Reset after either branch so a failed attempt can be submitted again;
						// onErrorResponse does the same for network failures.
						registing = false;
					}

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						super.onErrorResponse(volleyError);
						registing = false;
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);

		// The crop request passes even when resultCode is not RESULT_OK, so handleCrop can report
		// Crop.RESULT_ERROR. Camera and pick results need RESULT_OK.
		if (resultCode == RESULT_OK || requestCode == Crop.REQUEST_CROP) {
			// For the camera request the image is read from the URI StepBaseInfo stored, not
			// from the result intent.
			if (requestCode == CameraUtil.CAMERA_PIC) {// 拍照获取
				beginCrop(mStepBaseInfo.getCameraUri());
			} else if (requestCode == Crop.REQUEST_PICK) {// 相册获取
				beginCrop(result.getData());
			} else if (requestCode == Crop.REQUEST_CROP) {
				handleCrop(resultCode, result);
			}

		}
	}

	private void beginCrop(Uri source) {
		// Every crop writes to the same cache file, so a new crop replaces the previous one. The
		// output is square and at most 600 by 600 pixels.
		Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
		Crop.of(source, destination).asSquare().withMaxSize(600, 600)
				.start(this);
	}

	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {

			Uri uri = Crop.getOutput(result);
			try {
				headerBitmap = MediaStore.Images.Media.getBitmap(
						getContentResolver(), uri);
				// The crop is square, so its height equals its width (for example 600) and serves
				// as the circle's size.
				headerCircleBitmap = ImageUtils.createCircleImage(headerBitmap,
						headerBitmap.getHeight());
				findViewById(R.id.registerbaseinfo_btn_addHeader)
						.setBackgroundDrawable(new BitmapDrawable(
								headerCircleBitmap));
				// If loading throws IOException, only the trace is printed, and the flag and
				// bitmaps keep their earlier values.
				mStepBaseInfo.setHasHeaderImage(true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void next() {
		// Hides the soft keyboard using the title view's window token, which belongs to the same
		// window as the step's inputs.
		closeKeyboard(mTitleTextView);
		// The index is raised before initStep because initStep picks the step by it. For example,
		// 1 becomes 2, and StepBaseInfo is built on flipper child 1 if it does not exist yet.
		mCurrentStepIndex++;
		mCurrentStep = initStep();
		mCurrentStep.setOnNextActionListener(this);
		mVfFlipper.setInAnimation(this, R.anim.push_left_in);
		mVfFlipper.setOutAnimation(this, R.anim.push_left_out);
		mVfFlipper.showNext();
	}

	private void doPrevious() {
		mCurrentStepIndex--;
		mCurrentStep = initStep();
		mCurrentStep.setOnNextActionListener(this);
		mVfFlipper.setInAnimation(this, R.anim.push_right_in);
		mVfFlipper.setOutAnimation(this, R.anim.push_right_out);
		mVfFlipper.showPrevious();
	}

	/**
	 * Returns null for an index outside 1 to 3. Each step object is created once and reused
	 * afterwards.
	 */
	private RegisterStep initStep() {
		RegisterStep step = null;
		switch (mCurrentStepIndex) {
		case 1: {
			if (mStepRegister == null)
				mStepRegister = new StepRegister(this,
						mVfFlipper.getChildAt(0));

			mTitleTextView.setText("注册");
			mPreviousBtn.setBackgroundResource(R.drawable.login_navi_back);
			mPreviousBtn.setClickable(true);
			mNextBtn.setText("下一步");
			step = mStepRegister;
			break;
		}

		case 2: {
			if (mStepBaseInfo == null)
				mStepBaseInfo = new StepBaseInfo(this,
						mVfFlipper.getChildAt(1));
			mTitleTextView.setText("注册");
			mPreviousBtn.setBackgroundResource(0);
			mPreviousBtn.setClickable(false);
			mNextBtn.setText("下一步");

			step = mStepBaseInfo;
			break;
		}

		case 3: {
			if (mStepFriendInfo == null)
				mStepFriendInfo = new StepFriendInfo(this,
						mVfFlipper.getChildAt(2));

			mTitleTextView.setText("完善资料");
			mPreviousBtn.setBackgroundResource(R.drawable.login_navi_back);
			mPreviousBtn.setClickable(true);
			mNextBtn.setText("完成注册");
			step = mStepFriendInfo;
			break;
		}

		}
		return step;
	}

	private void doNext() {
		// A step that fails validate stays put. When isChange is true, the step's own doNext runs
		// and the page does not change here. The activity moves on only through next(), the
		// listener method it registers on each step.
		if (mCurrentStep.validate()) {
			if (mCurrentStep.isChange())
				mCurrentStep.doNext();
			else
				next();
		}

	}

	@Override
	protected void putAsyncTask(AsyncTask<Void, Void, Boolean> asyncTask) {
		super.putAsyncTask(asyncTask);
	}

	@Override
	protected void showCustomToast(String text) {
		super.showCustomToast(text);
	}

	@Override
	protected void showLoadingDialog(String text) {
		super.showLoadingDialog(text);
	}

	@Override
	protected void dismissLoadingDialog() {
		super.dismissLoadingDialog();
	}

	protected int getScreenWidth() {
		return mScreenWidth;
	}

	protected BaseApplication getBaseApplication() {
		return mApplication;
	}

	public void closeKeyboard(View view) {
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	protected AlertDialog showAlertDialog(String title, String message) {
		// The confirm button's listener is empty, so pressing it only closes the dialog.
		return super.showAlertDialog(title, message, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
	}

	/** 获取重用的RequestQueue */
	public RequestQueue getRequestQueue() {
		// Created on first use from the application context and reused afterwards; onDestroy stops
		// it only if it was created.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		return mRequestQueue;
	}

	/** 发送完成注册并登陆广播 */
	public void sendFinishRegisterAndLoginBoardCast() {
		// An implicit broadcast with a custom action; only receivers registered for this exact
		// action string get it.
		Intent intent = new Intent("android.intent.action.FINISHREGISTERANDLOGIN_BROADCAST");
		sendBroadcast(intent);
	}

}
