/*
 * Shows the current user's call log in a list. onCreate reads the user's own id, binds the views
 * and the clear button, then requests call records, and onResponse fills the list. Records whose
 * other party has no cached UserInfo in DemoContext are dropped before an adapter is built, and
 * each row shows that party's portrait, name, call duration and start time. The clear button asks
 * the server to delete the records and, on success, empties the shared CallRecord_urls list in
 * place. The activity itself is the Volley listener for the fetch, while deletion uses an
 * anonymous SimpleRequestListener.
 */
package com.selvolin.cijian.live.im;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.entity.responseFromUrl.BaseResponseResult;
import com.selvolin.cijian.live.entity.responseFromUrl.GetCallRecordResponseResult;
import com.selvolin.cijian.live.entity.resultofresponsefromurl.CallRecord_url;
import com.selvolin.cijian.live.im.adapter.PingyinAdapter;
import com.selvolin.cijian.live.im.control.IM_NetEngineControl;
import com.selvolin.cijian.live.im.other.DemoContext;
import com.selvolin.cijian.live.im.utils.LoadBitmapsUtil;
import com.selvolin.cijian.live.im.utils.VolleyUtils;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.me.control.MeControl;

import io.rong.imkit.util.TimeUtils;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements Volley's Response.Listener and ErrorListener so the fetch started in initData calls
 * straight back into onResponse or onErrorResponse.
 */
public class ConversationLogActivity extends BaseActivity implements Response.Listener, Response.ErrorListener {
    String TAG = "ConversationLogActivity";
    ListView mConversationLoglist;
    /**
     * Null until a response yields at least one record that survives filtering.
     */
    private PingyinAdapter<CallRecord_url> adapter;
    /**
     * Own user id, compared with each record's uid_from to pick which party to show; set in
     * onCreate before the request goes out.
     */
    String mMeUserId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_log);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Read before initData so it is already set when onResponse compares ids; getMe_detailInfo
        // must return non-null here.
        mMeUserId = MeControl.getInstance().getMe_detailInfo().getUser_id();
        // Order matters: views are bound before initEvents attaches a listener to mImChatBullshit
        // and before any response can touch mEmpty.
        initViews();
        initEvents();
        initData();
    }

    private void initData() {

        // Fetches call records with this activity as both success and error listener; results
        // arrive in onResponse or onErrorResponse.
        IM_NetEngineControl.getMatchCallRecord(VolleyUtils.getQueue(this),this);
    }

    @Override
    protected void initViews() {
        mConversationLoglist = (ListView)findViewById(R.id.conversation_log_list);
        mEmpty = (TextView)findViewById(R.id.empty);
        mImChatBullshit = (ImageView)findViewById(R.id.im_chat_bullshit);
    }
    TextView mEmpty;
    ImageView mImChatBullshit;
    @Override
    protected void initEvents() {

        // Clear button: with no records it only shows a toast and disables itself; otherwise it
        // asks the server to delete the call records.
        mImChatBullshit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CallRecord_urls is null until a successful fetch, and empty after a clear or
                // when every record was filtered out, so both cases mean there is nothing to
                // delete.
                if (null == CallRecord_urls||CallRecord_urls.size()==0) {
                    showShortToast("暂无通话记录");
                    mImChatBullshit.setClickable(false);
                }else {
                    IM_NetEngineControl.deleteMatchCallRecord(VolleyUtils.getQueue(ConversationLogActivity.this), new SimpleRequestListener() {
                        @Override
                        public void onResponse(Object response) {
                            super.onResponse(response);
                            BaseResponseResult responseResult = (BaseResponseResult) response;
                            // Only an error value of "0" counts as success; any other value just
                            // shows the failure toast and leaves the list as it is.
                            if (responseResult.getError().equals("0")) {
                                showShortToast("清理成功");
                                if (null!=CallRecord_urls) {

                                    // Clears in place: the adapter was built on this same list
                                    // instance, so its rows vanish once notifyDataSetChanged runs.
                                    CallRecord_urls.clear();
                                    adapter.setUsers(CallRecord_urls);
                                    adapter.notifyDataSetChanged();
                                }
                                // Shown even when CallRecord_urls was null, so a successful clear
                                // always ends with the empty text visible.
                                mEmpty.setVisibility(View.VISIBLE);
                            }else {
                                showShortToast("清理失败");
                            }
                        }
                    });
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home arrow closes the screen; the isFinishing check avoids calling finish
        // a second time.
        if (item.getItemId() == android.R.id.home) {
            if (!isFinishing()) {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // A failed fetch leaves the list without an adapter and shows the empty text instead.
        mEmpty.setVisibility(View.VISIBLE);
    }
    /**
     * Records from the last successful fetch, shared by onResponse, which fills and filters it,
     * and the clear button, which reads and empties it.
     */
    List<CallRecord_url> CallRecord_urls;
    @Override
    public void onResponse(Object response) {
        GetCallRecordResponseResult responseResult = (GetCallRecordResponseResult) response;
        // Only error "0" is handled; with any other value the list and the empty text stay
        // unchanged.
        if (responseResult.getError().equals("0")) {
             CallRecord_urls = responseResult.getResult();
            // A success with a null result is treated the same as an empty log.
            if (null==CallRecord_urls) {
                mEmpty.setVisibility(View.VISIBLE);
            }else {
                // drop records whose other party has no known user info
                Iterator<CallRecord_url> record_urlIterator = CallRecord_urls.iterator();
                // Matches are collected here and removed after the loop, because removing from the
                // list while this iterator walks it would make the iterator throw
                // ConcurrentModificationException.
                List<CallRecord_url> delList = new ArrayList<>();
                     while (record_urlIterator.hasNext()) {
                        CallRecord_url record = record_urlIterator.next();
                         UserInfo userInfo;
                         // Picks the other party: if uid_from is not me it is uid_from, otherwise
                         // uid_to; for example me "7", from "7", to "9" looks up "9".
                         if (!mMeUserId.equals(record.getUid_from())) {
                             userInfo = DemoContext.getInstance().getUserInfoById(record.getUid_from());

                         }else {
                             userInfo = DemoContext.getInstance().getUserInfoById(record.getUid_to());
                         }
                         if (null == userInfo) {
                                delList.add(record);
                         }

                    }
                    CallRecord_urls.removeAll(delList);
                // If filtering removed every record, say three records all with unknown users, the
                // empty text is shown and no adapter is created.
                if (CallRecord_urls.size()==0) {
                    mEmpty.setVisibility(View.VISIBLE);
                }else {
                    // records to clear: a tap made before they arrived may have disabled the button
                    mImChatBullshit.setClickable(true);

                    // The adapter wraps the same CallRecord_urls instance that the clear button
                    // later empties, using the layout for one call log row.
                    adapter = new PingyinAdapter<CallRecord_url>(mConversationLoglist, CallRecord_urls, R.layout.rc_item_conversation_call_log,
                            PingyinAdapter.TIME) {
                        @Override
                        public String getItemName(CallRecord_url user) {
                            return user.getStart_time();
                        }

                        @Override
                        public ViewHolder getViewHolder(CallRecord_url user) {
                            class DataViewHolder extends ViewHolder implements View.OnClickListener {
                                public DataViewHolder(CallRecord_url user) {
                                    super(user);
                                }

                                public ImageView conversationPhoto;
                                public TextView conversationName;
                                public TextView conversationTime;
                                public TextView conversationStartTime;
                                @Override
                                public void onClick(View v) {

                                }

                                @Override
                                public ViewHolder getHolder(View view) {

                                    conversationPhoto = (ImageView) view.findViewById(R.id.rc_left_call_log);
                                    conversationName = (TextView) view.findViewById(R.id.rc_conversation_title);
                                    conversationTime = (TextView) view.findViewById(R.id.rc_conversation_content);
                                    conversationStartTime = (TextView) view.findViewById(R.id.rc_conversation_time);
                                    view.setOnClickListener(this);
                                    return this;
                                }



                                @Override
                                public void show() {

                                    UserInfo userInfo;
                                    // Uses the same other-party rule as the filter in onResponse;
                                    // the calls on userInfo below depend on that filter having
                                    // dropped records whose lookup returned null.
                                    if (!mMeUserId.equals(getItem().getUid_from())) {
                                        userInfo = DemoContext.getInstance().getUserInfoById(getItem().getUid_from());

                                    }else {
                                        userInfo = DemoContext.getInstance().getUserInfoById(getItem().getUid_to());
                                    }
                                    LoadBitmapsUtil.getInstance(getContext(), mConversationLoglist)
                                            .loadBitmaps(conversationPhoto, userInfo.getPortraitUri().toString());
                                    conversationPhoto.setTag(getItem().getId());


                                    conversationName.setText(userInfo.getName());
                                    // A call_type of "call" shows video_duration; any other value,
                                    // null included, shows audio_duration, both labelled as
                                    // seconds.
                                    if ("call".equals(getItem().getCall_type())) {

                                        conversationTime.setText("通话时间: " + getItem().getVideo_duration() + "秒");
                                    }else {
                                        conversationTime.setText("通话时间: " + getItem().getAudio_duration() + "秒");
                                    }
                                    // start_time must be a decimal integer string or
                                    // Long.parseLong throws; it is multiplied by 1000, so "60"
                                    // becomes 60000 before formatting.
                                    conversationStartTime.setText(TimeUtils.formatData(Long.parseLong(getItem().getStart_time())*1000L));
                                }
                            }
                            return new DataViewHolder(user);
                        }
                    };
                    // The clear button only touches adapter when the list is non-empty, and the
                    // list is only non-empty after this line has run, so adapter is set by then.
                    mConversationLoglist.setAdapter(adapter);
                }
            }

        }
    }
}
