/*
 * Shows the screen that follows a mutual like with the user passed in the "friendInfo" extra. The
 * background is the current user's own head image, blurred, and both head images appear as
 * circles. The two image groups and the button bar slide in together with a bounce. The friend is
 * written into RongIM's user info cache and a broadcast announces the new friendship. One button
 * opens a private chat; the other goes back to matching, either by starting MatchActivity or, when
 * this screen was opened from PhotoCardMatchActivity, just by closing.
 */
package com.selvolin.cijian.live.match;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.entity.User_detailInfo;
import com.selvolin.cijian.live.match.util.ImageDownloadUtils;
import com.selvolin.cijian.live.me.control.MeControl;
import com.selvolin.cijian.live.me.utils.BitmapCache;
import com.selvolin.cijian.live.me.utils.ConvertUtil;
import com.selvolin.cijian.live.utils.ImageUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

public class MatchSuccessActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Read from the "friendInfo" extra in onCreate before initViews and initEvents run, since both
	 * of them dereference it.
	 */
	private User_detailInfo userInfo;
	
	private RelativeLayout matchsuccess_mainlayout;
	private ImageView matchsuccess_me_headimage;
	private ImageView matchsuccess_user_headimage;

	private LinearLayout matchsuccess_me_headimage_layout;
	private LinearLayout matchsuccess_user_headimage_layout;
	private LinearLayout matchsuccess_bottons_layout;

	private Button matchsuccess_more_botton;
	private Button matchsuccess_sendMessage_botton;

	/**
	 * PhotoCardMatchActivity passes true. getBoolean gives false when the extra is absent, so
	 * other callers get the path where the "more" button starts MatchActivity.
	 */
	private boolean fromPhotoCardMatchActivity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matchsuccess);

		// Passing 0 for both resources turns off the window transition, so the slide-in animation
		// started in initEvents is the only motion.
		overridePendingTransition(0, 0);

		userInfo = (User_detailInfo) getIntent().getExtras().getSerializable("friendInfo");
		fromPhotoCardMatchActivity = getIntent().getExtras().getBoolean("fromPhotoCardMatchActivity");
		
		// Sent before any view is built, to every receiver registered for this action.
		sendBroadcast(new Intent("com.selvolin.cijian.live.TO_BECOME_A_GOOD_FRIEND"));
		
		// initViews has to come first, because initEvents attaches listeners to and animates the
		// views it looks up.
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		matchsuccess_mainlayout = (RelativeLayout) findViewById(R.id.matchsuccess_mainlayout);
		// The background takes the current user's own head image from BitmapCache and passes it
		// through ImageUtils.blurImageAmeliorate with 50 and false.
		String matchsuccess_mainlayout_url = MeControl.getInstance().getMe_detailInfo().getHeadimage();
		matchsuccess_mainlayout.setBackground(new BitmapDrawable(getResources(), ImageUtils.blurImageAmeliorate(new BitmapCache().getBitmap(matchsuccess_mainlayout_url), 50, false)));

		matchsuccess_me_headimage = (ImageView) findViewById(R.id.matchsuccess_me_headimage);
		String matchsuccess_me_headimage_url = MeControl.getInstance().getMe_detailInfo().getHeadimage();
		matchsuccess_me_headimage.setTag(matchsuccess_me_headimage_url);
		ImageDownloadUtils.showImageForCircle(matchsuccess_me_headimage, matchsuccess_me_headimage_url);
		
		matchsuccess_user_headimage = (ImageView) findViewById(R.id.matchsuccess_user_headimage);
		String matchsuccess_user_headimage_url = userInfo.getHeadimage();
		matchsuccess_user_headimage.setTag(matchsuccess_user_headimage_url);
		ImageDownloadUtils.showImageForCircle(matchsuccess_user_headimage, matchsuccess_user_headimage_url);
		
		matchsuccess_me_headimage_layout = (LinearLayout) findViewById(R.id.matchsuccess_me_headimage_layout);
		matchsuccess_user_headimage_layout = (LinearLayout) findViewById(R.id.matchsuccess_user_headimage_layout);
		matchsuccess_bottons_layout = (LinearLayout) findViewById(R.id.matchsuccess_bottons_layout);
		matchsuccess_more_botton = (Button) findViewById(R.id.matchsuccess_more_botton);
		matchsuccess_sendMessage_botton = (Button) findViewById(R.id.matchsuccess_sendmessage_botton);

		((TextView)findViewById(R.id.matchsuccess_textview)).setText("您和"+userInfo.getName()+"已互相喜欢");
	}

	@Override
	protected void initEvents() {
		matchsuccess_more_botton.setOnClickListener(this);
		matchsuccess_sendMessage_botton.setOnClickListener(this);

		AnimatorSet animSet = new AnimatorSet();
		// All three animators share the 1200 ms duration and the bounce. The button bar moves on Y
		// from mScreenHeight, just below the screen, up to dip2px(200) above the bottom. The own
		// image moves on X from -dip2px(180) to dip2px(35). The friend's image moves from the
		// right edge to mScreenWidth - dip2px(215); for example, on a 1080-wide screen where
		// dip2px(215) is 645, it stops at x = 435.
		animSet.playTogether(
		        ObjectAnimator.ofFloat(matchsuccess_bottons_layout, "Y", mScreenHeight, mScreenHeight-ConvertUtil.dip2px(200)),
		        ObjectAnimator.ofFloat(matchsuccess_me_headimage_layout, "X", -ConvertUtil.dip2px(180), ConvertUtil.dip2px(35)),
		        ObjectAnimator.ofFloat(matchsuccess_user_headimage_layout, "X", mScreenWidth+ConvertUtil.dip2px(0), mScreenWidth-ConvertUtil.dip2px(215))
		        );
		animSet.setInterpolator(new BounceInterpolator());
		animSet.setDuration(1200).start();
		
		// Gives RongIM the friend's id, name and thumbnail URI before any chat with the friend is
		// opened from here.
		RongIM.getInstance().refreshUserInfoCache(
				new UserInfo(userInfo.getUser_id(), userInfo.getName(), Uri.parse(userInfo.getHeadimage_thumb())));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.matchsuccess_sendmessage_botton:
			// Opens the chat with the friend's user id as target and name as title, then closes
			// this screen.
			RongIM.getInstance().startPrivateChat(MatchSuccessActivity.this, userInfo.getUser_id(), userInfo.getName());
			finish();
			break;
		case R.id.matchsuccess_more_botton:
			// The flag is true when PhotoCardMatchActivity is still underneath, so finishing alone
			// goes back to it without stacking a new matching screen.
			if(!fromPhotoCardMatchActivity){
				startActivity(new Intent(MatchSuccessActivity.this, MatchActivity.class));
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

}
