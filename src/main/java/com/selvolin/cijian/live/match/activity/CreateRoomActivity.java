/*
 * Lets the user enter a room by number on the shared QavsdkControl and exit it again. Both actions
 * are asynchronous: the button handlers only start them, and the broadcast receiver registered in
 * initReceiver turns the result broadcasts into the status text, the dialog closing, or an error
 * toast. mRoomId carries the typed number from the click to the receiver.
 */
package com.selvolin.cijian.live.match.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseApplication;
import com.selvolin.cijian.live.match.control.QavsdkControl;
import com.selvolin.cijian.live.match.other.Util;

/**
 * 上下文启动后的界面：输入房间号进入 / 退出房间。返回时StartContextActivity关闭上下文。
 */
public class CreateRoomActivity extends BaseActivity {

    private QavsdkControl mQavsdkControl;
    private EditText mRoomIdEditText;
    private TextView mStatusTextView;
    private int mRoomId;

    @Override
    protected int getLayoutId() {
        return R.layout.match_create_room_activity;
    }

    @Override
    protected void initUiAndListener() {
        setTitle(R.string.create_room_title);
        mQavsdkControl = ((BaseApplication) getApplication()).getQavsdkControl();
        // The extra defaults to 0 and is used as an index into the list from
        // Util.getIdentifierList, and that entry is shown in the header.
        int position = getIntent().getIntExtra("QQIdentifier", 0);
        ((TextView) findViewById(R.id.create_room_identifier)).setText(getString(R.string.create_room_identifier,
                Util.getIdentifierList(this).get(position)));
        mRoomIdEditText = (EditText) findViewById(R.id.create_room_id);
        mStatusTextView = (TextView) findViewById(R.id.create_room_status);
        findViewById(R.id.create_room_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String roomId = mRoomIdEditText.getText().toString().trim();
                // An empty field gives room 0, so pressing enter with no input still calls
                // enterRoom with relationId 0.
                mRoomId = roomId.length() == 0 ? 0 : Integer.parseInt(roomId);
                mQavsdkControl.enterRoom(mRoomId, "", true, 0);
                // The dialog is only shown if enterRoom actually started a request. With no
                // context, enterRoom broadcasts DEMO_ERROR_NULL_POINTER instead and leaves the
                // flag untouched, so the user sees only the error toast from the receiver.
                if (mQavsdkControl.getIsInEnterRoom()) {
                    onLoaddingBegin(R.string.at_create_room);
                }
            }
        });
        findViewById(R.id.create_room_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQavsdkControl.exitRoom();
            }
        });
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which the branches below treat as success.
            int result = intent.getIntExtra(Util.EXTRA_AV_ERROR_RESULT, 0);
            if (Util.ACTION_ROOM_CREATE_COMPLETE.equals(intent.getAction())) {
                if (result == 0) {
                    onLoaddingSuccess();
                    // Uses mRoomId as it stands when the broadcast arrives, that is, the number
                    // from the latest enter click.
                    mStatusTextView.setText(getString(R.string.create_room_entered, mRoomId));
                } else {
                    onLoaddingFailure(getString(R.string.error_code_prefix) + result);
                }
            } else if (Util.ACTION_CLOSE_ROOM_COMPLETE.equals(intent.getAction())) {
                if (result == 0) {
                    mStatusTextView.setText(R.string.create_room_exited);
                } else {
                    // Exit never shows the dialog, so onLoaddingFailure only adds the toast here;
                    // its dismiss finds nothing showing.
                    onLoaddingFailure(getString(R.string.error_code_prefix) + result);
                }
            }
        }
    };

    @Override
    public void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Util.ACTION_ROOM_CREATE_COMPLETE);
        intentFilter.addAction(Util.ACTION_CLOSE_ROOM_COMPLETE);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void unregisterReceiver() {
        // Calls Context's one-argument overload, not this method again; BaseActivity.onDestroy
        // invokes this to undo the registration made in initReceiver.
        unregisterReceiver(mBroadcastReceiver);
    }
}
