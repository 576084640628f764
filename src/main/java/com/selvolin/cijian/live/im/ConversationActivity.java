/*
 * Reads the target id and title from the intent's data URI. It pushes the cached profile of the
 * other user into Rong, then shows up to the newest 100 messages. refreshMessages reloads the
 * whole list into mMessages, which the inner adapter reads directly. It runs on create, after each
 * successful send and whenever the window regains focus. The report popup is built on first use
 * and reused after that, bound to the same target id.
 */
package com.selvolin.cijian.live.im;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.im.other.DemoContext;
import com.selvolin.cijian.live.im.popwindow.MatchReportFromChatPopWindow;
import com.selvolin.cijian.live.im.utils.VolleyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.util.TimeUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * 私聊界面：由RongIM.startPrivateChat和会话列表的点击打开
 * (rong://包名/conversation/private?targetId=..&title=..)。显示与对方的消息，发送文字消息，
 * 菜单打开MatchReportFromChatPopWindow（清空聊天、举报、解除匹配）。
 */
public class ConversationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only this many of the newest messages are read, so older history is not shown.
     */
    private static final int MESSAGE_COUNT = 100;

    private String mTargetId;
    private Toolbar mToolbar;
    private ListView mMessageList;
    private EditText mInput;
    private final List<Message> mMessages = new ArrayList<Message>();
    private MessageAdapter mAdapter;
    private MatchReportFromChatPopWindow mReportPopWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        // getData is null if the activity is started without a URI, and the next line would then
        // throw NullPointerException.
        Uri uri = getIntent().getData();
        // This id drives sending, the message query, the report popup and the sender check in
        // getView. If the URI lacks it, getView's mTargetId.equals throws.
        mTargetId = uri.getQueryParameter("targetId");

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(uri.getQueryParameter("title"));
        setSupportActionBar(mToolbar);

        // 会话列表用缓存里的名字和头像显示对方
        UserInfo userInfo = DemoContext.getInstance().getUserInfoById(mTargetId);
        // Only users already saved in DemoContext get their name and portrait pushed to Rong here.
        if (userInfo != null) {
            RongIM.getInstance().refreshUserInfoCache(userInfo);
        }

        // The views and adapter must exist before refreshMessages, which calls
        // notifyDataSetChanged on mAdapter.
        initViews();
        initEvents();
        refreshMessages();
    }

    @Override
    protected void initViews() {
        mMessageList = (ListView) findViewById(R.id.conversation_message_list);
        mInput = (EditText) findViewById(R.id.conversation_input);
        mAdapter = new MessageAdapter();
        mMessageList.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.conversation_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimmed first, so input made only of whitespace sends nothing.
        String text = mInput.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, mTargetId,
                TextMessage.obtain(text), null, null, new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        // The input is cleared only on success, so text that fails to send stays
                        // in place for a retry.
                        mInput.setText("");
                        // Reloads from Rong instead of appending, so the list shows the stored
                        // messages including the new one.
                        refreshMessages();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        showShortToast(getString(R.string.im_send_failed));
                    }
                });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 菜单里清空聊天后回到本界面时重新读取
        if (hasFocus) {
            // This also fires when the window first gains focus, so messages are read again right
            // after onCreate's load.
            refreshMessages();
        }
    }

    private void refreshMessages() {
        mMessages.clear();
        mMessages.addAll(RongIM.getInstance().getRongIMClient()
                .getLatestMessages(Conversation.ConversationType.PRIVATE, mTargetId, MESSAGE_COUNT));
        // 取到的是最新的在前，显示时最早的在上
        Collections.reverse(mMessages);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_conversation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the chat.
            case android.R.id.home:
                finish();
                return true;
            case R.id.conversation_menu_more:
                // Built only on the first tap; later taps show the same popup for the same target.
                if (mReportPopWindow == null) {
                    mReportPopWindow = new MatchReportFromChatPopWindow(this, VolleyUtils.getQueue(this), mTargetId);
                    mReportPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
                }
                // The toolbar only supplies the window to attach to; Gravity.CENTER places the
                // popup in the middle of the screen.
                mReportPopWindow.showAtLocation(mToolbar, Gravity.CENTER, 0, 0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads mMessages directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Message getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift each time the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(ConversationActivity.this)
                        .inflate(R.layout.im_conversation_message_item, parent, false);
            }
            Message message = getItem(position);
            TextView time = (TextView) view.findViewById(R.id.conversation_message_time);
            TextView text = (TextView) view.findViewById(R.id.conversation_message_text);
            time.setText(TimeUtils.formatData(message.getSentTime()));
            // Content that is not a TextMessage shows as an empty bubble.
            text.setText(message.getContent() instanceof TextMessage
                    ? ((TextMessage) message.getContent()).getContent() : "");
            // 自己发的靠右，对方的靠左
            boolean mine = !mTargetId.equals(message.getSenderUserId());
            ((LinearLayout.LayoutParams) text.getLayoutParams()).gravity = mine ? Gravity.RIGHT : Gravity.LEFT;
            return view;
        }
    }
}
