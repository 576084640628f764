/*
 * Shows a matched user's card while a countdown runs, then asks the socket service to accept that
 * user; broadcasts from that service and from the room layer decide what happens next. onCreate
 * reads the User_detailInfo extra, wires the buttons, starts the countdown, registers the receiver
 * and stacks the background images under the detail card. A match-success broadcast carries a JSON
 * message whose room_id and txuid are used to enter a room through QavsdkControl, and a
 * room-created broadcast with error 0 opens AvActivity. The hang-up button, Back, leaving through
 * onPause, or an exit broadcast return to MatchActivity; isReject and isMatchSuccess keep onPause
 * from sending a second reject or rejecting after success.
 */
package com.selvolin.cijian.live.match;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.base.BaseApplication;
import com.selvolin.cijian.live.entity.CornerRadius;
import com.selvolin.cijian.live.entity.User_detailInfo;
import com.selvolin.cijian.live.entity.responseFromUrl.BaseResponseResult;
import com.selvolin.cijian.live.im.utils.PlayMusicUtil;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.login.utils.Toaster;
import com.selvolin.cijian.live.login.view.VariableLayout;
import com.selvolin.cijian.live.match.activity.AvActivity;
import com.selvolin.cijian.live.match.control.QavsdkControl;
import com.selvolin.cijian.live.match.other.Util;
import com.selvolin.cijian.live.match.socketServer.BackService;
import com.selvolin.cijian.live.match.util.ImageDownloadUtils;
import com.selvolin.cijian.live.match.view.UserCardDetailView;
import com.selvolin.cijian.live.me.control.Me_NetEngineControl;
import com.selvolin.cijian.live.me.control.TXControl;
import com.selvolin.cijian.live.me.utils.ConvertUtil;
import com.selvolin.cijian.live.me.utils.SDCardUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCardActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "UserCardActivity";
    // 音乐
    private PlayMusicUtil play;
    // 请求队列
    private RequestQueue mRequestQueue;
    // 相对布局，承载自定义view的一切元素
    private RelativeLayout match_usercard_relativeLayout;
    private Button reportBtn, phoneBtn;
    // 底层图片地址信息
    private ArrayList<String> imgURLArray;
    // 用户信息
    private User_detailInfo mUserDetailInfo;
    // 用户资料卡
    private UserCardDetailView userCardDetailView;
    /***************************SDK*******************************/
    // SDK 控制类
    private QavsdkControl mQavsdkControl;
    // 创建房间
    private int mCreateRoomErrorCode = 0;
    private int mCloseRoomErrorCode = 0;
    // 自身标识
    private String mSelfIdentifier = "";
    // 对方标识
    private String txuid;
    // 房间标识
    private int roomId;
    /**
     * Created at the end of onCreate, acquired on every onResume and released once in onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;
    // 背景大图轮换的总时长
    private final int MATCHINTERVAL = 8000;
    // 倒计时时间
    private int sendTimer = 9;
    // 用于指示聊天请求的时长
    Handler handler = new Handler();
    // 倒计时文本信息
    private TextView textView_countdown;

    /**
     * Set by matchSuccess before the room is entered, so finishing this screen on the way to
     * AvActivity does not count as a reject in onPause.
     */
    private boolean isMatchSuccess = false;

    // 是否拒绝聊天
    private boolean isReject = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_usercard);
        // 设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The "userInfo" extra is required: rejectMatch, calculateImages, the card view and
        // onDestroy all dereference it without a null check.
        mUserDetailInfo = (User_detailInfo)this.getIntent().getSerializableExtra("userInfo");
        // initViews must run before initEvents, because initEvents sets listeners on the buttons
        // and posts the runnable that writes to textView_countdown.
        initViews();//初始化所有控件
        initEvents();//初始化所有Event
        initReceiver();
        initRoom();//初始化房间
        updateLayout();
        PowerManager powerManager = ((PowerManager)getSystemService(Context.POWER_SERVICE));
        // The lock exists before onResume runs, since onResume always follows onCreate.
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "UserCardActivity");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mWakeLock.acquire();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Any pause before the user rejects or the match succeeds, for example the Home key, is
        // treated as a reject and closes the screen. The hang-up and Back paths set isReject, and
        // matchSuccess sets isMatchSuccess, before they call finish, so this branch never sends a
        // second reject for them.
        if(!isReject && !isMatchSuccess)//保证按home键而进行的拒绝匹配。
        {
            /******8.拒绝匹配******/
            rejectMatch();
            finish();
        }
    }

    // 8.拒绝匹配
    private void rejectMatch()
    {
        // 拒绝匹配，停止handle的运行
        handler.removeCallbacks(runnable);
        // Removing the callback first stops the countdown, so an accept cannot be sent after the
        // reject. The peer's user id travels under the "peer" key.
        startService(new Intent(this, BackService.class).putExtra("peer", mUserDetailInfo.getUser_id()).setAction(BackService.SocketReceiveType_Match_Reject_ACTION));
    }

    // 控件初始化
    protected void initViews()
    {
        match_usercard_relativeLayout = (RelativeLayout)findViewById(R.id.match_usercard_relativeLayout);
        phoneBtn = (Button)findViewById(R.id.match_usercard_phone);
        textView_countdown = (TextView)findViewById(R.id.match_usercard_countdown);
        reportBtn = (Button)findViewById(R.id.reg_btn_next);
    }

    // 设置监听器
    protected void initEvents()
    {
        // 设置监听器
        play = new PlayMusicUtil(this, R.raw.ding);
        play.startPlayOnce();
        phoneBtn.setOnClickListener(this);
        reportBtn.setOnClickListener(this);
        // Starts the countdown. The first run happens at once and lowers sendTimer from 9 to 8,
        // and each later run is one second apart. So the label counts 8 down to 0, and about nine
        // seconds in the accept is sent.
        handler.post(runnable);
    }


    // 房间初始化
    private void initRoom()
    {
        mQavsdkControl = ((BaseApplication) getApplication()).getQavsdkControl();
        // 上次创建未退出
        if (mQavsdkControl.getAVContext() != null)
        {
            // When there is no AV context, mSelfIdentifier stays empty and is passed on to
            // AvActivity that way.
            mSelfIdentifier = TXControl.getInstance().getTxConfig().getUser_identifier();
        } else {
            Log.v(TAG, "IdentifierListIndex=-1 && mQavsdkControl.getAVContext()= null");
        }
    }

    // 广播接受者
    private void initReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        // 表明房间创建成功，可以进行聊天
        intentFilter.addAction("com.selvolin.cijian.live.ACTION_ROOM_CREATE_COMPLETE");
        // 关闭远程房间
        intentFilter.addAction("com.selvolin.cijian.live.ACTION_CLOSE_ROOM_COMPLETE");
        intentFilter.addAction("SocketReceiveType_Accept_Peer");
        intentFilter.addAction("SocketType_Match_Succ");
        intentFilter.addAction("SocketReceiveType_Match_Reject");
        intentFilter.addAction("SocketType_Match_Exit");

        // Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
        // the activity.
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * 更新界面布局，是Activity独有的功能
     */
    public void updateLayout()
    {
        // 每次刷新前，先计算需要的图片网址
        calculateImages();
        // calculateImages must fill imgURLArray before initBigImages reads it. The card is added
        // last, so it is drawn above the background images in the RelativeLayout.
        initBigImages();
        initUserCardDetail();
    }

    // 初始化用户资料卡
    public void initUserCardDetail()
    {
        //  相对布局的布局参数
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The top margin is the screen width less 65dp, which places the card that far below the
        // top of the layout and over the lower part of the images.
        layoutParams.setMargins(VariableLayout.dip2px(this, 2.0F), mScreenWidth - VariableLayout.dip2px(this, 65.0F), VariableLayout.dip2px(this, 2.0F), 0);
        userCardDetailView = new UserCardDetailView(this, getRequestQueue(), mScreenWidth - VariableLayout.dip2px(this, 30.0F), mUserDetailInfo);
        match_usercard_relativeLayout.addView(userCardDetailView, layoutParams);
    }

    // 加入背景大图，并按间隔依次渐隐
    public void initBigImages()
    {
        // Never zero, because calculateImages falls back to the head image when there are no
        // background images, so the division below is safe from a zero divisor.
        final int imgCount = imgURLArray.size();
        // 设置间隔时间
        float timeGap = MATCHINTERVAL / imgCount;

        // 相对布局的布局参数
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ConvertUtil.dip2px(2.0F), ConvertUtil.dip2px(2.0F), ConvertUtil.dip2px(4.0F), 0);

        // 动态加入背景大图
        for(int i = imgCount - 1; i >= 0; i--) {
            final ImageView imageView = new ImageView(this);
            // 等比缩放ImageView
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            // 图片URL地址
            String url = imgURLArray.get(i);
            imageView.setTag(url);
            ImageDownloadUtils.showImageForAny(imageView, url, new CornerRadius(ConvertUtil.dip2px(5.0F), ConvertUtil.dip2px(5.0F), 0.0F, 0.0F));

            // 调整
            imageView.setAdjustViewBounds(true);
            match_usercard_relativeLayout.addView(imageView, layoutParams);

            // 最后一张大图不需要动画效果
            if(i != imgCount - 1)
            {
                // 加入渐隐效果
                long offset = (long)((i + 1) * timeGap);
                Animation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removing the faded view keeps invisible layers from piling up over the
                        // images below.
                        match_usercard_relativeLayout.removeView(imageView);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                imageView.setAnimation(alphaAnimation);
                // Keeps the view at alpha 0 between the end of the animation and its removal.
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setDuration(1000);
                alphaAnimation.setStartOffset(offset);
                alphaAnimation.start();
            }
        }
    }

    // 请求 volley，首次使用时创建
    public RequestQueue getRequestQueue() {
        // Created lazily, and first reached from initUserCardDetail during onCreate. onClick
        // relies on that, because it reads mRequestQueue directly.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /* 
    * 举报与挂断都为按钮事件，调用操作类实现
    */ 
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.reg_btn_next:
                Me_NetEngineControl.reportUserWithUserId(mRequestQueue, mUserDetailInfo.getUser_id(), new SimpleRequestListener(){
                    @Override
                    public void onResponse(Object response) {
                        super.onResponse(response);
                        BaseResponseResult result = (BaseResponseResult) response;
                        // An error value of "0" counts as success; any other value shows the
                        // server's errmsg.
                        if(result.getError().equals("0"))
                        {
                            Toaster.showShortToast("举报成功", getBaseContext());
                        }
                        else
                        {
                            Toaster.showShortToast(result.getErrmsg(), getBaseContext());
                        }
                    }
                });
                // The report button turns gray as soon as the request is sent, whatever the
                // response. The button is not disabled, so another click sends another report.
                reportBtn.setTextColor(getResources().getColor(R.color.gray));
                break;
            case R.id.match_usercard_phone:
                phoneBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.match_unphone));
                // The reject must come before isReject is set and finish is called, so that
                // onPause, reached through finish, does not reject a second time.
                rejectMatch();
                isReject = true;
                startActivity(new Intent(this, MatchActivity.class));
                finish();
                break;
        }
    }

    // 分离出背景图片信息
    public void calculateImages()
    {
        imgURLArray = new ArrayList<String>();
        // Needs a non-null backimage list. Each entry is a list whose first element is the image
        // URL, and that is the element used below.
        int picCount = mUserDetailInfo.getBackimage().size();
        if(picCount == 0) {
            imgURLArray.add(mUserDetailInfo.getHeadimage());
        }
        else {
            for(int i = 0; i < mUserDetailInfo.getBackimage().size(); i++) {
                imgURLArray.add(mUserDetailInfo.getBackimage().get(i).get(0));
            }
        }
    }

    // tx 服务返回回调
    public void onLoaddingBegin(int resId)
    {
    }

    public void onLoaddingSuccess()
    {
    }

    public void onLoaddingFailure(String text)
    {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.show();
    }

    // 获取发送过来的房间号码后，登陆房间，如果有网络;
    public void createRoom(String msg)
    {
        try {

            JSONObject dataJsonObject = new JSONObject(msg);

            // room_id arrives as a string, so it is trimmed before it is parsed. A JSON error is
            // only logged, and the room is then not entered.
            roomId = Integer.parseInt(dataJsonObject.getString("room_id").trim());
            Log.v(TAG, "room_id" + roomId);
            txuid = dataJsonObject.getString("txuid");
            Util.auth_bits = -1;
            if (Util.isNetworkAvailable(getApplicationContext())) {
                // The do/while(false) runs its body exactly once. A room id of 0 skips entering
                // the room.
                do {
                    if (roomId != 0) {
                        // The audio service is started only if the whole chain exists, but
                        // enterRoom is called either way.
                        if (mQavsdkControl != null && mQavsdkControl.getAVContext() != null && mQavsdkControl.getAVContext().getAudioCtrl() != null) {
                            mQavsdkControl.getAVContext().getAudioCtrl().startTRAEService();
                        }

                        mQavsdkControl.enterRoom(roomId, txuid, true, 0);

                        // onLoaddingBegin is empty, so this check has no visible effect yet.
                        if (mQavsdkControl.getIsInEnterRoom()) {
                            onLoaddingBegin(R.string.at_create_room);
                        }
                    }
                } while (false);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.notify_no_network), Toast.LENGTH_SHORT).show();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    // 11.对方接通
    public void matchingAccept()
    {
        Log.d(TAG, "接受匹配对象回调");
    }

    // 12.匹配成功
    public void matchSuccess(String msg)
    {
        Log.d(TAG, "对方也同意接受匹配");

        // The flag is set before createRoom so that leaving for the call screen is not taken for a
        // reject.
        isMatchSuccess = true;
        createRoom(msg);
    }

    // 倒计时Runnable
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // 计时
            sendTimer--;

            // 超过倒计时，开始配对
            if(sendTimer == (-1))
            {
                // The accept uses the "userId" key, whereas the reject uses "peer". The runnable
                // is not posted again here, so the countdown ends.
                startService(new Intent(UserCardActivity.this, BackService.class).putExtra("userId", mUserDetailInfo.getUser_id()).setAction(BackService.SocketReceiveType_Accept_Peer_ACTION));
                textView_countdown.setText("正在接通");
            }
            else {
                handler.postDelayed(this, 1000);
                textView_countdown.setText(sendTimer + "秒后自动接通");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(play != null)
        {
            play.stop();

            play = null;
        }

        unregisterReceiver(mBroadcastReceiver);

        // 将用户s详细资料卡的大图消除
        removeUserDetailFromSD(mUserDetailInfo);
        mWakeLock.release();
    }

    // 将用户s详细资料卡的大图消除
    public void removeUserDetailFromSD(User_detailInfo user_detailInfo)
    {
        SDCardUtils.removeImageFromSD(user_detailInfo.getHeadimage());
        SDCardUtils.removeImageFromSD(user_detailInfo.getHeadimage_thumb());
        for(int i = 0; i < user_detailInfo.getBackimage().size(); i++)
        {
            SDCardUtils.removeImageFromSD(user_detailInfo.getBackimage().get(i).get(0));
        }
    }

    // 监听返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first Back press is handled; repeats from holding the key are ignored. It
        // follows the same reject, set isReject, go to MatchActivity order as the hang-up button.
        // Other keys return false without calling super.
        if ((keyCode == event.KEYCODE_BACK) && (event.getRepeatCount() == 0))   //防止连续按击返回
        {
            rejectMatch();
            isReject = true;
            startActivity(new Intent(this, MatchActivity.class));
            finish();
            return false;
        }
        return false;
    }

    // 接受广播
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            Log.d(TAG, " onReceive action = " + action);

            String message=intent.getStringExtra("message");

            switch(action) {

                // 腾讯房间创建完成
                case "com.selvolin.cijian.live.ACTION_ROOM_CREATE_COMPLETE":
                    // A missing error extra defaults to 0 and so counts as success.
                    mCreateRoomErrorCode = intent.getIntExtra("av_error_result", 0);
                    if (mCreateRoomErrorCode == 0) {
                        onLoaddingSuccess();
                        // 创建房间成功，进入通话界面
                        startActivityForResult(new Intent(UserCardActivity.this, AvActivity.class).putExtra("relationId", roomId).putExtra("selfIdentifier", mSelfIdentifier).putExtra("user_info", mUserDetailInfo), 0);

                        finish();
                    }
                    else {
                        if (mQavsdkControl != null && mQavsdkControl.getAVContext() != null && mQavsdkControl.getAVContext().getAudioCtrl() != null) {
                            // Stops the audio service that createRoom started, since the room was
                            // not created.
                            mQavsdkControl.getAVContext().getAudioCtrl().stopTRAEService();
                        }
                        onLoaddingFailure(getString(R.string.error_code_prefix) + mCreateRoomErrorCode);
                    }
                    break;
                case "com.selvolin.cijian.live.ACTION_CLOSE_ROOM_COMPLETE":
                    onLoaddingSuccess();
                    break;

                //10.接受对方匹配
                case "SocketReceiveType_Accept_Peer":
                    matchingAccept();
                    break;
                //11.匹配成功
                case "SocketType_Match_Succ":
                    // The "message" extra holds the JSON that createRoom parses for room_id and
                    // txuid.
                    matchSuccess(message);
                    break;
                //2.拒绝聊天请求
                case "SocketReceiveType_Match_Reject":
                    Log.v(TAG,"拒绝匹配");
                    break;
                //1.退出匹配，返回到匹配
                case "SocketType_Match_Exit":
                    // The other side has already ended the match, so no reject is sent. isReject
                    // stops onPause from sending one, and the countdown is cancelled before the
                    // screen goes back to MatchActivity.
                    isReject = true;
                    handler.removeCallbacks(runnable);
                    startActivity(new Intent(UserCardActivity.this, MatchActivity.class));
                    finish();
                    break;
            }
        }
    };
}
