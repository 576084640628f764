/*
 * Runs a full-screen voice call screen for one peer, either placing an outgoing call or ringing
 * for an incoming one, and hands off to AvActivity once an audio room exists. onCreate reads the
 * peer id and call direction from the intent, loads the peer's profile over Volley, sets up the
 * buttons, registers a broadcast receiver and starts a ringtone. Call signals go out as actions to
 * BackService and come back as broadcasts. The receiver tracks the call id, stops the 60-second
 * no-answer timer once the call is built, stores the room and user ids, and enters the room
 * through QavsdkControl. The room-created broadcast then opens AvActivity or shows the error code,
 * and this screen finishes in both cases.
 */
package com.selvolin.cijian.live.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.base.BaseApplication;
import com.selvolin.cijian.live.entity.User_detailInfo;
import com.selvolin.cijian.live.entity.responseFromUrl.UserResponseResult;
import com.selvolin.cijian.live.im.control.IM_NetEngineControl;
import com.selvolin.cijian.live.im.utils.PlayMusicUtil;
import com.selvolin.cijian.live.im.utils.RoundedImageView;
import com.selvolin.cijian.live.im.utils.VolleyCache;
import com.selvolin.cijian.live.im.utils.VolleyUtils;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.login.utils.Toaster;
import com.selvolin.cijian.live.match.activity.AvActivity;
import com.selvolin.cijian.live.match.control.QavsdkControl;
import com.selvolin.cijian.live.match.other.Util;
import com.selvolin.cijian.live.match.socketServer.BackService;
import com.selvolin.cijian.live.me.control.TXControl;
import com.selvolin.cijian.live.me.utils.BitmapCache;
import com.selvolin.cijian.live.utils.ImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneActivity extends BaseActivity implements View.OnClickListener {
	private TextView mDialing,userName;
	private Button callingHangup, callingHangupReject, callingHangupAnswer;
	private Drawable mCallingHangup, mCallingHangupAnswer, mCallingHangupReject;
	private RoundedImageView userPhoto;
	PhoneActivityReceiver phoneActivityReceiver;
	private RelativeLayout phoneView;
	private BitmapCache bitmapCache;
	private PlayMusicUtil play;
	/**
	 * True for an outgoing call and false for an incoming one; it selects the buttons, the
	 * ringtone, and whether back sends cancel or reject.
	 */
	private boolean isCall;
	private String userId;
	private User_detailInfo userInfo;
	private String TAG = "PhoneActivity";
	private QavsdkControl mQavsdkControl;
	/**
	 * Last "av_error_result" from the room-created broadcast; 0 means the room was created.
	 */
	private int mCreateRoomErrorCode = 0;
	private int mCloseRoomErrorCode = 0;
	/**
	 * Stays empty when initRoom finds no AV context; passed to AvActivity as selfIdentifier.
	 */
	private String mSelfIdentifier = "";
	/**
	 * For an incoming call the id comes from the intent, and for an outgoing one from the
	 * Apply_Call broadcast; until then, signals sent from this screen carry a null call id.
	 */
	private String callingId,txuid;
	/**
	 * Remains 0 until a Call_Build broadcast arrives; createRoom does nothing while it is 0.
	 */
	private int roomId;
	
	/**
	 * Made visible once the call is built; its clicks reach onClick but match no case there.
	 */
	private View preventClick;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone);
		
		// Both extras must be present; a missing isCall would unbox null and throw.
		userId = (String) getIntent().getExtras().get("user_id");
		isCall = (Boolean) getIntent().getExtras().get("isCall");
		mQavsdkControl = ((BaseApplication)getApplication()).getQavsdkControl();
		
		// The request is sent before initViews, but Volley delivers its response on the main
		// thread after onCreate returns, so the views are set by then.
		initUserData();		
		
		initViews();
		initEvents();
		initReceiver();
		initRoom();
		// Must follow initViews because it writes to mDialing.
		initEnvironment(isCall);
	}
	
	/**
	 * Outgoing: plays call_out, asks BackService to apply for a call to the peer, and arms
	 * mRunnable to fire after 60*1000 ms (60 s) unless Call_Build removes it. Incoming: plays
	 * call_in and takes the call id from the intent.
	 */
	private void initEnvironment(Boolean iscall) {
		if(iscall){
			play = new PlayMusicUtil(this, R.raw.call_out);
			play.startPlay();
			startService(new Intent(PhoneActivity.this,BackService.class).setAction(BackService.SocketReceiveType_Apply_Call_ACTION).putExtra("peer",userId));
			mDialing.setText(getString(R.string.dialing));
			mHandler.postDelayed(mRunnable, 60*1000);
		}else{
			play = new PlayMusicUtil(this, R.raw.call_in);
			play.startPlay();
			callingId = (String)getIntent().getExtras().get("callid");
			mDialing.setText(getString(R.string.incoming));
		}
	}

	/**
	 * The own identifier is read from the TXControl config only when an AV context exists.
	 */
	private void initRoom() {
		mQavsdkControl = ((BaseApplication)getApplication()).getQavsdkControl();
		if(mQavsdkControl.getAVContext() != null){
			mSelfIdentifier = TXControl.getInstance().getTxConfig().getUser_identifier();
		}else{
			Log.v(TAG, "IdentifierListIndex=-1 && mQavsdkControl.getAVContext()= null");
		}
	}

	/**
	 * Outgoing calls show only the hang-up button, and incoming calls show reject and answer. The
	 * drawables loaded here get their bounds in onWindowFocusChanged.
	 */
	@Override
	protected void initViews() {
		mCallingHangupReject = ContextCompat.getDrawable(
				this, R.drawable.im_phone_reject);
		mCallingHangup = ContextCompat.getDrawable(
				this, R.drawable.im_phone_holdup);
		mCallingHangupAnswer = ContextCompat.getDrawable(
				this, R.drawable.im_phone_accept);
		
		preventClick = findViewById(R.id.prevent_click);
		
		userName = (TextView) findViewById(R.id.calling_user_name);
		userPhoto = (RoundedImageView) findViewById(R.id.calling_user_photo);
		phoneView = (RelativeLayout) findViewById(R.id.phone_view);
		callingHangup = (Button) findViewById(R.id.calling_hangup);
		mDialing = (TextView) findViewById(R.id.dialing);
		callingHangupReject = (Button) findViewById(R.id.calling_hangup_reject);
		callingHangupAnswer = (Button) findViewById(R.id.calling_hangup_answer);
		
		if(isCall){
			callingHangup.setVisibility(View.VISIBLE);
			callingHangupReject.setVisibility(View.GONE);
			callingHangupAnswer.setVisibility(View.GONE);
		}else{
			callingHangup.setVisibility(View.GONE);
			callingHangupReject.setVisibility(View.VISIBLE);
			callingHangupAnswer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * An error value of "0" means success: it fills the name and thumbnail, then sets a blurred
	 * background from the cached full head image, fetching it if it is not cached. Other values
	 * toast the server message, and a network error closes the screen.
	 */
	private void initUserData(){
		IM_NetEngineControl.requestDetailInfo(VolleyUtils.getQueue(this),userId, new SimpleRequestListener(){
			@Override
			public void onResponse(Object responseObj) {
				super.onResponse(responseObj);
				UserResponseResult response = (UserResponseResult) responseObj;
				if(response.getError().equals("0")){
					userInfo = response.getResult();
					userName.setText(userInfo.getName());
					userPhoto.setImageUrl(userInfo.getHeadimage_thumb(), new ImageLoader(VolleyUtils.getQueue(PhoneActivity.this), new VolleyCache()));
					bitmapCache = new BitmapCache();
					Bitmap phoneViewBgBitmap = bitmapCache.getBitmap(userInfo.getHeadimage());
					if(phoneViewBgBitmap == null){
						loadHeadimage(userInfo.getHeadimage());
					}else{
						phoneView.setBackground(new BitmapDrawable(getResources(),ImageUtils.blurImageAmeliorate(phoneViewBgBitmap, 35,false)));
					}
				}else{
					Toaster.showShortToast(response.getErrmsg(), mApplication);
				}
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				finish();
			}
		});
	}
	
	/**
	 * On success the image is blurred into the background and cached under its URL. On failure an
	 * earlier cached copy is used if one exists.
	 */
	private void loadHeadimage(String headimage) {
		ImageRequest imageRequest = new ImageRequest(headimage,
				  new Response.Listener<Bitmap>() {
				      @Override
				      public void onResponse(Bitmap response) {
				    	  phoneView.setBackground(new BitmapDrawable(getResources(),ImageUtils.blurImageAmeliorate(response, 35,false)));
				    	  bitmapCache.putBitmap(userInfo.getHeadimage(), response);
				      }
				  }, 
				  0, //宽度，如果两个都为零将返回图片源大小
				  0, //高度  
				  Bitmap.Config.RGB_565, //图片属性
				  new Response.ErrorListener() {
				      @Override
				      public void onErrorResponse(VolleyError error) {
				    	  if(bitmapCache.getBitmap(userInfo.getHeadimage()) != null){
				    		  phoneView.setBackground(new BitmapDrawable(getResources(),ImageUtils.blurImageAmeliorate(bitmapCache.getBitmap(userInfo.getHeadimage()), 35,false)));
				    	  }
				      }
				  });
		VolleyUtils.getQueue(this).add(imageRequest);
	}

	@Override
	protected void initEvents() {
		callingHangup.setOnClickListener(this);
		callingHangupReject.setOnClickListener(this);
		callingHangupAnswer.setOnClickListener(this);
		preventClick.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; the action strings must match what
	 * onReceive switches on.
	 */
	public void initReceiver(){
		phoneActivityReceiver = new PhoneActivityReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("SocketReceiveType_Apply_Call");
		filter.addAction("SocketReceiveType_Cancel_Call");
		filter.addAction("SocketReceiveType_Reject_Call");
		filter.addAction("SocketType_Call_Rejected");
		filter.addAction("SocketType_Call_Canceled");
		filter.addAction("SocketReceiveType_Accept_Call");
		filter.addAction("SocketType_Call_Build");
		filter.addAction("SocketReceiveType_Start_Call");
		filter.addAction("com.selvolin.cijian.live.ACTION_ROOM_CREATE_COMPLETE");
		filter.addAction("com.selvolin.cijian.live.ACTION_CLOSE_ROOM_COMPLETE");
		registerReceiver(phoneActivityReceiver, filter);
	}

	/**
	 * JSON errors are only printed, so a malformed message leaves the call state unchanged.
	 */
	public class PhoneActivityReceiver extends BroadcastReceiver { 
		@Override 
		public void onReceive(Context context, Intent intent) { 
			String action = intent.getAction();
			try {
				switch(action){
					case "SocketReceiveType_Apply_Call":
						Log.v(TAG, "发起打电话申请回调");
						// The outgoing call id is assigned by the server and returned in this
						// reply.
						JSONObject appliedCall = new JSONObject((String)intent.getExtras().get("message"));
						callingId = appliedCall.getString("callid");
						break;
					case "SocketReceiveType_Reject_Call":
						Log.v(TAG, "拒绝通话回调");
						break;
					case "SocketReceiveType_Accept_Call":
						Log.v(TAG, "被呼叫user接受回调");
						break;
					case "SocketReceiveType_Start_Call":
						createRoom();
						break;	
					case "SocketReceiveType_Cancel_Call":
						Log.v(TAG, "呼叫方取消呼叫回掉");
						break;
					case "SocketType_Call_Rejected":
						Log.v(TAG, "呼叫被拒绝");
						JSONObject rejectedCall = new JSONObject((String)intent.getExtras().get("message"));
						String rejectedCallId = rejectedCall.getString("callid");
						// Only a rejection of this call closes the screen; other call ids, or a
						// still-null callingId, are ignored.
						if(rejectedCallId.equals(callingId)){
							showLongToast(getString(R.string.call_rejected));
							finish();
						}
						break;
					case "SocketType_Call_Build":
						Log.v(TAG, "连线启动");
						// The call was answered, so the no-answer timeout must not cancel it.
						mHandler.removeCallbacks(mRunnable);
						JSONObject builtCall = new JSONObject((String)intent.getExtras().get("message"));
						// txrid arrives as a string and is trimmed before parsing; a nonzero value
						// is what allows createRoom to enter the room.
						roomId = Integer.parseInt(builtCall.getString("txrid").trim());
						txuid = builtCall.getString("txuid");
						// The caller first tells the server to start the call and enters the room
						// when SocketReceiveType_Start_Call comes back; the callee enters the room
						// at once.
						if(isCall){
							startService(new Intent(PhoneActivity.this, BackService.class).setAction(BackService.SocketReceiveType_Start_Call_ACTION).putExtra("peer", userId).putExtra("callid", callingId));
						}else{
							createRoom();
						}
						preventClick.setVisibility(View.VISIBLE);
						break;
					case "SocketType_Call_Canceled":
						Log.v(TAG, "通知被呼叫方呼叫方取消了呼叫");
						finish();
						break;
                    case "com.selvolin.cijian.live.ACTION_ROOM_CREATE_COMPLETE":
                    	// A missing extra defaults to 0 and is treated as success.
                    	mCreateRoomErrorCode = intent.getIntExtra("av_error_result", 0);
                    	if(mCreateRoomErrorCode == 0){
                    		// On success the identifier, peer profile and call id are handed to
                    		// AvActivity.
                    		startActivityForResult(new Intent(PhoneActivity.this, AvActivity.class)
                        															.putExtra("selfIdentifier", mSelfIdentifier)
                        															.putExtra("isCall", true)
                        															.putExtra("user_info", userInfo)
                        															.putExtra("callid", callingId)
                        															, 0);
                    	}else{
                    		// Stops the audio service that createRoom started before reporting the
                    		// error code.
                    		if (mQavsdkControl != null) {
	                            if (mQavsdkControl.getAVContext() != null && mQavsdkControl.getAVContext().getAudioCtrl() != null) {
	                            	mQavsdkControl.getAVContext().getAudioCtrl().stopTRAEService();
	                            }
	                        }
                    		onLoaddingFailure(getString(R.string.error_code_prefix) + mCreateRoomErrorCode);
                    	}
                    	// Reached in both branches, so this screen never stays open after a
                    	// room-create result.
                    	finish();
                        break;
                    default:
                    	break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        } 
	} 

	/**
	 * Reject and hang-up signal BackService and close the screen. Answer only signals, and the
	 * screen waits for Call_Build to enter the room.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.calling_hangup_reject:
				startService(new Intent(this,BackService.class).setAction(BackService.SocketReceiveType_Reject_Call_ACTION).putExtra("peer", userId).putExtra("callid", callingId));
				finish();
				break;
			case R.id.calling_hangup:
				startService(new Intent(this,BackService.class).setAction(BackService.SocketReceiveType_Cancel_Call_ACTION).putExtra("peer", userId).putExtra("callid", callingId));
				finish();
				break;
			case R.id.calling_hangup_answer:
				startService(new Intent(this,BackService.class).setAction(BackService.SocketReceiveType_Accept_Call_ACTION).putExtra("peer", userId).putExtra("callid", callingId));
				break;
		}
	}
	
	public void onLoaddingFailure(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Stops the ringtone, removes the pending timeout so it cannot fire after finish, and
	 * unregisters the receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(play!=null){
			play.stop();
			play = null;
		}
		mHandler.removeCallbacks(mRunnable);
		unregisterReceiver(phoneActivityReceiver);
	}
	
	private Handler mHandler = new Handler();
	/**
	 * Fires 60 s after an outgoing call starts if no Call_Build arrived: it cancels the call, says
	 * the peer is not online, and closes.
	 */
	private Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			startService(new Intent(PhoneActivity.this,BackService.class).setAction(BackService.SocketReceiveType_Cancel_Call_ACTION).putExtra("peer", userId).putExtra("callid", callingId));
			showLongToast(getString(R.string.other_not_online));
			finish();
		}
	};
	
	/**
	 * Called when a call is built (callee) or started (caller). It resets Util.auth_bits to -1 and
	 * enters the room with audio category 0, but only when the network is available.
	 */
	public void createRoom() {
        Util.auth_bits = -1;
        int audioCategory = 0;
        if (Util.isNetworkAvailable(getApplicationContext())) {
        	// the room is only entered once the server has assigned one
        	if(roomId != 0){
        		if (mQavsdkControl != null && mQavsdkControl.getAVContext() != null && mQavsdkControl.getAVContext().getAudioCtrl() != null) {
            		// The audio service is started before enterRoom; the room-create failure path
            		// stops it again.
            		mQavsdkControl.getAVContext().getAudioCtrl().startTRAEService();
                }
	            mQavsdkControl.enterRoom(roomId, txuid, true,audioCategory);
	            if (mQavsdkControl.getIsInEnterRoom()) {
	            }
        	}
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.notify_no_network), Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * setCompoundDrawables draws using each drawable's own bounds, so they are set here. Reject
	 * and answer use a square of qav_bottombar_btn_width, and hang-up uses the name width by the
	 * button height.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		int iconSize = (int) getResources().getDimension(
				R.dimen.qav_bottombar_btn_width);
		mCallingHangupReject.setBounds(0, 0, iconSize, iconSize);
		callingHangupReject.setCompoundDrawables(null, mCallingHangupReject, null, null);
		mCallingHangup.setBounds(0, 0, (int) getResources().getDimension(
				R.dimen.qav_msg_name_max_width), (int) getResources()
				.getDimension(R.dimen.qav_bottombar_btn_height));
		callingHangup.setCompoundDrawables(
				null, mCallingHangup, null, null);
		mCallingHangupAnswer.setBounds(0, 0, iconSize, iconSize);
		callingHangupAnswer.setCompoundDrawables(
				null, mCallingHangupAnswer, null, null);
	}
	
	/**
	 * Only the first back press (repeat count 0) sends a cancel for outgoing calls or a reject for
	 * incoming ones, then closes. Returning false lets every key continue to default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(isCall){
				startService(new Intent(this,BackService.class).setAction(BackService.SocketReceiveType_Cancel_Call_ACTION).putExtra("peer", userId).putExtra("callid", callingId));
			}else{
				startService(new Intent(this,BackService.class).setAction(BackService.SocketReceiveType_Reject_Call_ACTION).putExtra("peer", userId).putExtra("callid", callingId));
			}
			finish();
		}
		return false;
	}
}
