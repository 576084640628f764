/*
 * Runs the home screen with two bottom tabs. Chat shows a ViewPager holding a conversation list
 * and a contacts fragment, with a two-button RadioGroup above it. Me swaps a fragment into a
 * FrameLayout. onCreate starts BackService, finds views, wires listeners and registers a broadcast
 * receiver. It then fetches the video SDK configuration and starts the shared context with the
 * returned identifier and signature. onResume refreshes the call statistics row, and onDestroy
 * undoes the setup: it stops the context, unregisters the receiver, stops the service and
 * disconnects RongIM. The radio buttons and the pager keep each other in step, and tab drawables
 * only get real bounds once the window has focus.
 */
package com.selvolin.cijian.live.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.base.BaseApplication;
import com.selvolin.cijian.live.entity.responseFromUrl.GetMatchTotalInfoResponseResult;
import com.selvolin.cijian.live.entity.responseFromUrl.GetTXConfigResponseResult;
import com.selvolin.cijian.live.entity.resultofresponsefromurl.MatchTotalInfo_url;
import com.selvolin.cijian.live.im.control.IM_NetEngineControl;
import com.selvolin.cijian.live.im.fragment.Contacts;
import com.selvolin.cijian.live.im.utils.VolleyUtils;
import com.selvolin.cijian.live.login.control.Register_NetEngineControl;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.login.utils.Toaster;
import com.selvolin.cijian.live.match.MatchActivity;
import com.selvolin.cijian.live.match.PhotoCardMatchActivity;
import com.selvolin.cijian.live.match.control.QavsdkControl;
import com.selvolin.cijian.live.match.socketServer.BackService;
import com.selvolin.cijian.live.match.socketServer.IBackService;
import com.selvolin.cijian.live.me.control.MeControl;
import com.selvolin.cijian.live.me.control.TXControl;
import com.selvolin.cijian.live.me.fragment.MeFragment;
import com.selvolin.cijian.live.utils.GlobalConfig;
import com.selvolin.cijian.live.view.HandyTextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

/**
 * Serves as the click listener for the bottom tabs, the match button and the call-log row, and as
 * the callback target the Contacts fragment requires.
 */
public class HomeActivity extends BaseActivity implements Contacts.OnFragmentInteractionListener, View.OnClickListener {

    private final static String TAG = "IMHomeActivity";
    
    /**
     * Starts at 0 because the chat side is what is visible on launch, so the first focus pass
     * draws the chat icon as selected.
     */
    public int bottomTab = 0;
    /**
     * Both are reassigned on every showMeFragment call; the transaction is not reused after
     * commit.
     */
    private FragmentManager mFragmentManager;
    private FragmentTransaction transaction;

    private ViewPager mHomePager;
    private RadioButton mConversationRb;
    private RadioButton mContactsRb;

    private RadioGroup mTabRg;
    private TextView mMe;
    private TextView mChat;

    private FrameLayout mMeFragmentLayout;    // 加载MeFragment的FrameLaout
    private HandyTextView mMeFragmentToolbar; // 覆盖在MeFragment上，虽然看起来像Toolbar，但并不是

    private RelativeLayout mItemConversationCallLog;
    private TextView mItemConversationCallLogContent;
    /**
     * All six drawables are only loaded in initViews. setCompoundDrawables draws them with
     * whatever bounds they already have, so until onWindowFocusChanged sets bounds they render
     * with empty bounds.
     */
    private Drawable mTabRgChecked;
    private Drawable mTabRgNormal;
    private Drawable mMeChecked;
    private Drawable mMeNormal;
    private Drawable mChatChecked;
    private Drawable mChatNormal;

    /**
     * Created lazily: the me fragment in showMeFragment, the other two in
     * HomePagerAdapter.getItem. mContactsFragment is therefore null until the pager first asks for
     * page 1.
     */
    private Fragment mMeFragment;
    private ConversationListFragment mConversationFragment;
    private Contacts mContactsFragment;

    private HomeActivityReceiver mHomeActivityReceiver;

    // 发起匹配的核心功能类
    private QavsdkControl mQavsdkControl;
    // 发起匹配的服务
    private IBackService iBackService;
    private Intent mServiceIntent;
    /**
     * 0 means success. It is written both by the synchronous startContext return and by the
     * av_error_result extra of the start-complete broadcast.
     */
    private int mLoginErrorCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found before initEvents attaches listeners to them. The receiver is
        // registered before tencent() issues its request, so the completion broadcast after a
        // started context can be received.
        setContentView(R.layout.activity_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        overridePendingTransition(R.anim.abc_fade_in, R.anim.push_noanim);

        // The control lives on the application object, so context state is shared with other
        // activities rather than owned by this one.
        mQavsdkControl = ((BaseApplication) getApplication()).getQavsdkControl();

        // Kept in a field so onDestroy can stop the same service.
        mServiceIntent = new Intent(this, BackService.class);
        // 开启service
        startService(mServiceIntent);

        initViews();
        initEvents();

        initReceiver();

        // 登陆腾讯云
        tencent();

    }

    /**
     * 获取通话统计信息并显示
     */
    private void initData() {
        // 通过网络获取数据
        IM_NetEngineControl.getMatchTotalInfo(VolleyUtils.getQueue(this),
                new SimpleRequestListener() {
                    // Runs on the Volley response path after the request queued by VolleyUtils
                    // completes.
                    @Override
                    public void onResponse(Object response) {
                        super.onResponse(response);
                        GetMatchTotalInfoResponseResult responseResult = (GetMatchTotalInfoResponseResult) response;
                        // Only error "0" updates the row; any other value leaves the previous text
                        // in place without notice.
                        if (responseResult.getError().equals("0")) {
                            // The duration string is parsed as an integer and divided by 60 with
                            // integer division, so "125" yields 2 minutes. A non-numeric string
                            // throws NumberFormatException inside this callback.
                            MatchTotalInfo_url totalInfo = responseResult.getResult();
                            // 分
                            int time = Integer.parseInt(totalInfo.getTotal_duration()) / 60;
                            mItemConversationCallLogContent
                                    .setText("你与" + totalInfo.getTotal_times() + "人和你通话" + time
                                            + "分钟");
                        }
                    }
                });
    }

    /**
     * 腾讯云登陆
     */
    private void tencent() {
        // 从服务器中获取腾讯云的配置信息
        Register_NetEngineControl.getTXConfig(VolleyUtils.getQueue(this),
                new SimpleRequestListener() {
                    @Override
                    public void onResponse(Object response) {
                        super.onResponse(response);
                        GetTXConfigResponseResult responseResult = (GetTXConfigResponseResult) response;
                        // On a non-"0" error the server's errmsg is shown as a short toast and no
                        // context start is attempted.
                        if (responseResult.getError().equals("0")) {
                            // 将服务器中获取的腾讯云信息放入单例模式类中
                            TXControl.getInstance().setTxConfig(responseResult.getResult());

                            // Only starts a context when none exists yet; an existing context is
                            // left as it is and the fetched config is still stored.
                            if (!mQavsdkControl.hasAVContext()) {
                                // 发起匹配登陆
                                mLoginErrorCode = mQavsdkControl.startContext(
                                        TXControl.getInstance().getTxConfig().getUser_identifier(),
                                        TXControl.getInstance().getTxConfig().getTx_signature());
                                // A non-zero return is only logged. When zero is returned, the
                                // receiver later overwrites mLoginErrorCode with the
                                // av_error_result of ACTION_START_CONTEXT_COMPLETE.
                                if (mLoginErrorCode != 0) {
                                    Log.d(TAG, getString(R.string.login_failed));
                                } else if (mQavsdkControl.getIsInStartContext()) {
                                    Log.d(TAG, getString(R.string.at_login));
                                }
                            }

                        } else {
                            Toaster.showShortToast(responseResult.getErrmsg());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network failures are handed to SimpleRequestListener only; nothing here
                        // retries or reports them.
                        super.onErrorResponse(volleyError);
                    }
                });
    }

    /**
     * 显示菜单页面
     */
    private void showMeFragment() {
        mFragmentManager = getSupportFragmentManager();
        transaction = mFragmentManager.beginTransaction();

        // The same MeFragment instance is reused across tab switches, so its fields survive
        // between visits.
        if (mMeFragment == null) {
            mMeFragment = MeFragment.newInstance(null, null);
        }

        // Tagged "mMeFragment" in the me_fragment container; each call issues a fresh replace
        // transaction.
        transaction.replace(R.id.me_fragment, mMeFragment, "mMeFragment");
        transaction.commit();
    }

    @Override
    protected void initViews() {

        mMe = (TextView) findViewById(R.id.me);
        mChat = (TextView) findViewById(R.id.chat);

        mHomePager = (ViewPager) findViewById(R.id.home_view_pager);
        mConversationRb = (RadioButton) findViewById(R.id.conversation_rb);
        mContactsRb = (RadioButton) findViewById(R.id.contacts_rb);
        // Checked before initEvents attaches listeners, so no listener fires for this initial
        // state. The underline for it is applied later in onWindowFocusChanged.
        mConversationRb.setChecked(true);
        mTabRg = (RadioGroup) findViewById(R.id.tab_rg);

        mTabRgChecked = ContextCompat.getDrawable(this, R.drawable.im_home_tab_checked);
        mTabRgNormal = ContextCompat.getDrawable(this, R.drawable.im_home_tab_normal);

        mMeChecked = ContextCompat.getDrawable(this, R.drawable.tabbar_me_selected);
        mMeNormal = ContextCompat.getDrawable(this, R.drawable.tabbar_me_normal);
        mChatChecked = ContextCompat.getDrawable(this, R.drawable.tabbar_chat_selected);
        mChatNormal = ContextCompat.getDrawable(this, R.drawable.tabbar_chat_normal);

        mMeFragmentLayout = (FrameLayout) findViewById(R.id.me_fragment);
        mMeFragmentToolbar = (HandyTextView) findViewById(R.id.me_fragment_toolbar);

        mItemConversationCallLog = (RelativeLayout) findViewById(R.id.item_conversation_call_log);
        // Looked up inside the call-log row rather than the whole activity, so it resolves to that
        // row's own content view.
        mItemConversationCallLogContent = (TextView) mItemConversationCallLog.findViewById(R.id.rc_conversation_content);
    }

    @Override
    protected void initEvents() {

        // The group listener moves the pager and the pager listener checks a button. The loop
        // stops because re-checking an already checked button or selecting the current page raises
        // no further callback.
        mTabRg.setOnCheckedChangeListener(new RadioGroupOnCheckedChangeListener());
        mHomePager.setOnPageChangeListener(new ViewPagerOnPageChangeListener());
        // Each button gets its own instance that swaps its underline between the checked and
        // normal drawables.
        mContactsRb.setOnCheckedChangeListener(new RadioButtonOnCheckedChangeListener());
        mConversationRb.setOnCheckedChangeListener(new RadioButtonOnCheckedChangeListener());

        mMe.setOnClickListener(this);
        mChat.setOnClickListener(this);
        findViewById(R.id.match).setOnClickListener(this);
        mItemConversationCallLog.setOnClickListener(this);

        // The adapter is attached last, after the page listener, so the pager's first page
        // selection goes through the listener set above.
        mHomePager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
    }

    /**
     * Required by Contacts.OnFragmentInteractionListener; the uri is ignored.
     */
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.match:
                Intent intent = new Intent(this, MatchActivity.class);
                // Request code 0; MatchActivity is opened for a result.
                startActivityForResult(intent, 0);
                break;
            case R.id.item_conversation_call_log:
                startActivity(new Intent(this, ConversationLogActivity.class));
                break;
            case R.id.chat:
                // Chat: shows the pager and the RadioGroup, and hides the me container and its
                // overlay title.
                bottomTab = 0;

                mChat.setCompoundDrawables(null, mChatChecked, null, null);
                mMe.setCompoundDrawables(null, mMeNormal, null, null);
                mHomePager.setVisibility(View.VISIBLE);
                mMeFragmentLayout.setVisibility(View.GONE);
                mMeFragmentToolbar.setVisibility(View.GONE);
                mTabRg.setVisibility(View.VISIBLE);
                break;
            case R.id.me:
                // Me: the inverse of the chat case, with the fragment committed before its
                // container is made visible.
                bottomTab = 1;

                mChat.setCompoundDrawables(null, mChatNormal, null, null);
                mMe.setCompoundDrawables(null, mMeChecked, null, null);
                showMeFragment();
                mHomePager.setVisibility(View.GONE);
                mMeFragmentLayout.setVisibility(View.VISIBLE);
                mMeFragmentToolbar.setVisibility(View.VISIBLE);
                mTabRg.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, before the statistics request is sent.
        MeControl.getInstance().updateSQL();
        // 回到首页时刷新通话统计（通话结束后也会回到这里）
        initData();
    }

    private void configConversationListFragment() {

        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")//设置私聊会话是否聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")//群组
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//讨论组
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//系统
                .build();

        // Called from getItem right after the fragment is created, before the pager attaches it.
        mConversationFragment.setUri(uri);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // 只有以下函数可以正确获取控件宽度
        if (hasFocus) {
            // Widths are zero before layout, which is why bounds are set here. The underline is 6
            // px tall and spans the conversation button, so a 540 px button gives a 540x6 rect
            // shared by both underline drawables.
            Rect bounds = new Rect(0, 0, mConversationRb.getWidth(), 6);
            mTabRgChecked.setBounds(bounds);
            mTabRgNormal.setBounds(bounds);

            // All four bottom icons take the chat-selected icon's minimum size, so the me icons
            // are drawn in that same box.
            bounds = new Rect(0, 0, mChatChecked.getMinimumWidth(),
                    mChatChecked.getMinimumHeight());
            mChatChecked.setBounds(bounds);
            mChatNormal.setBounds(bounds);
            mMeChecked.setBounds(bounds);
            mMeNormal.setBounds(bounds);
            // Re-applies the underlines now that they have bounds; the checked button gets the
            // checked drawable.
            if (mTabRg.getCheckedRadioButtonId() == R.id.contacts_rb) {
                mConversationRb.setCompoundDrawables(null, null, null, mTabRgNormal);
                mContactsRb.setCompoundDrawables(null, null, null, mTabRgChecked);
            } else {
                mConversationRb.setCompoundDrawables(null, null, null, mTabRgChecked);
                mContactsRb.setCompoundDrawables(null, null, null, mTabRgNormal);
            }

            // bottomTab records which bottom tab is active (0 chat, 1 me); onClick sets it so the icons
            // are restored correctly whenever focus returns.
            if (bottomTab == 0) {
                mChat.setCompoundDrawables(null, mChatChecked, null, null);
                mMe.setCompoundDrawables(null, mMeNormal, null, null);
            } else {
                mChat.setCompoundDrawables(null, mChatNormal, null, null);
                mMe.setCompoundDrawables(null, mMeChecked, null, null);
            }

            // Reassigned on every focus gain, replacing the previous listener instead of stacking
            // a new one.
            findViewById(R.id.add_user_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(HomeActivity.this, PhotoCardMatchActivity.class));
                }
            });
        }
    }

    public void initReceiver() {
        mHomeActivityReceiver = new HomeActivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.HOMEACTIVITY_BROADCAST");
        intentFilter.addAction("com.selvolin.cijian.live.ACTION_START_CONTEXT_COMPLETE");
        intentFilter.addAction("com.selvolin.cijian.live.ACTION_CLOSE_CONTEXT_COMPLETE");
        intentFilter.addAction("com.selvolin.cijian.live.TO_BECOME_A_GOOD_FRIEND");
        // Registered on the activity context and unregistered in onDestroy, so it only receives
        // broadcasts while this activity exists.
        registerReceiver(mHomeActivityReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "HomeActivity----onDestroy()");
        // Asks the shared control to stop its context; the close-complete broadcast handled below
        // clears its in-stop flag.
        mQavsdkControl.stopContext();

        if (mQavsdkControl.getIsInStopContext()) {
        }

        unregisterReceiver(mHomeActivityReceiver);
        // Stops the service started in onCreate via the same intent.
        stopService(mServiceIntent);
        //退出imserver
        RongIM.getInstance().disconnect();
        super.onDestroy();

    }

    public class HomeActivityReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            // Dispatches on the action string; each case matches one action added in initReceiver.
            String action = intent.getAction();
            switch (action) {
                case "android.intent.action.HOMEACTIVITY_BROADCAST":
                    defaultFinish();
                    break;

                case "com.selvolin.cijian.live.ACTION_START_CONTEXT_COMPLETE":
                    // Defaults to 0 when the extra is absent, so such a broadcast is logged as a
                    // success.
                    mLoginErrorCode = intent.getIntExtra("av_error_result", 0);
                    if (mLoginErrorCode == 0) {
                        // 初始化成功
                        Log.d(TAG, "登陆成功");
                    } else {
                        Log.d(TAG, getString(R.string.error_code_prefix)
                                + mLoginErrorCode);
                    }
                    break;

                case "com.selvolin.cijian.live.ACTION_CLOSE_CONTEXT_COMPLETE":
                    //onDestroy停止操作完成时调用
                    mQavsdkControl.setIsInStopContext(false);
                    Log.v(TAG, "腾讯云关闭");
                    break;

                    /**
                     * 接收到好友申请，刷新联系人列表
                     */
                case "com.selvolin.cijian.live.TO_BECOME_A_GOOD_FRIEND":
                    Log.v(TAG, "刷新数据库");
                    // Skipped until the pager has created page 1; after that the contacts fragment
                    // refreshes its list.
                    if(mContactsFragment != null){
                        mContactsFragment.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * FragmentPagerAdapter only calls getItem when the FragmentManager has no fragment for that
     * position yet. The lazy fields then keep the created instances for the receiver and URI
     * setup.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null for positions other than 0 and 1, which getCount keeps the pager from
            // requesting.
            Fragment fragment = null;

            switch (position) {
            case 0:
                if (mConversationFragment == null) {
                    mConversationFragment = ConversationListFragment.getInstance();
                    configConversationListFragment();
                }
                fragment = mConversationFragment;
                break;
            case 1:
                if (mContactsFragment == null) {
                    mContactsFragment = Contacts.newInstance(null, null);
                }
                fragment = mContactsFragment;
                break;
            default:
                break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Two pages, matching the two radio buttons and the indices used by both listeners.
            return 2;
        }
    }

    private class RadioGroupOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
            case R.id.conversation_rb:
                // true requests a smooth scroll to the page.
                mHomePager.setCurrentItem(0, true);
                break;
            case R.id.contacts_rb:
                mHomePager.setCurrentItem(1, true);
                break;
            default:
                break;
            }
        }
    }

    private class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Swiping updates the checked button; the group listener's setCurrentItem then lands
            // on the already current page.
            switch (position) {
            case 0:
                mConversationRb.setChecked(true);
                break;
            case 1:
                mContactsRb.setChecked(true);
                break;
            default:
                break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class RadioButtonOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Before the first focus pass these drawables have no bounds yet, so the swap has no
            // visible effect until bounds are set.
            if (isChecked) {
                buttonView.setCompoundDrawables(null, null, null, mTabRgChecked);
            } else {
                buttonView.setCompoundDrawables(null, null, null, mTabRgNormal);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A repeat count of 0 handles only the initial press, so holding back does not
                // trigger this repeatedly.
                if (event.getRepeatCount() == 0) {
                    try {
                        // 是否通知
                        if (GlobalConfig.getReceiveNotification(this)) {
                            //断开融云
                            RongIM.getInstance().disconnect();
                        } else {
                            RongIM.getInstance().logout();
                        }

                    } catch (Exception e) {
                    }
                    // Finishes in every case, since any exception from either RongIM call is
                    // caught and discarded.
                    this.finish();
                }
                break;
        }
        // Returns false for every key, including back after finish().
        return false;
    }


}
