/*
 * Lets the user pick a stored identity from a list, sign into the AV context held by the
 * application's QavsdkControl, and then opens the room-creation screen. A tap on an identity calls
 * startContext with the identifier and signature at the same index. The outcome arrives later as a
 * broadcast, and on success CreateRoomActivity is launched with the chosen position. When that
 * screen returns, the context is stopped, and a second broadcast reports that the close has
 * completed. The last list row opens a screen for adding identities, and a successful return from
 * it reloads the list.
 */
package com.selvolin.cijian.live.match.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseApplication;
import com.selvolin.cijian.live.match.control.QavsdkControl;
import com.selvolin.cijian.live.match.other.Util;

import java.util.ArrayList;

/**
 * 未登陆界面
 */
public class StartContextActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private static final String TAG = "StartContextActivity";
    private static final int REQUEST_CODE_CREATE_ACTIVITY = 0;
    private static final int REQUEST_CODE_ADD = 1;

    private QavsdkControl mQavsdkControl;
    /**
     * Error code from the latest start attempt. onItemClick sets it synchronously, and the
     * completion broadcast later overwrites it; 0 means success.
     */
    private int mLoginErrorCode = 0;
    /**
     * List position of the identity being signed in. It is stored when startContext accepts the
     * request and is later passed to CreateRoomActivity as the "QQIdentifier" extra.
     */
    private int mPosition;
    private ArrayAdapter<String> mAdapter = null;
    private ArrayList<String> mIdentifierList = null;
    ListView idListView = null;

    /**
     * Test-environment flag toggled from the options menu and pushed to QavsdkControl on every
     * toggle.
     */
    private boolean testEnvStatus = false;

    /**
     * Builds the rows shown in the list: the stored identifiers, or an empty list when Util
     * returns null, followed by one "add" label. Because the add row is always last, positions
     * 0..n-1 match the indexes of Util's identifier and signature lists. For example, with two
     * stored identifiers the list has three rows, and row 2 is the add row.
     */
    private ArrayList<String> getIdentifierList() {
        ArrayList<String> identifierList = Util
                .getIdentifierList(StartContextActivity.this);
        if (identifierList == null) {
            identifierList = new ArrayList<String>();
        }
        identifierList.add(getString(R.string.add_identifier));
        return identifierList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQavsdkControl = ((BaseApplication) getApplication()).getQavsdkControl();
        Log.d(TAG, " onCreate");
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, " onReceive action = " + action);

            // @anr begin
            Log.d(TAG, " ANR StartContextActivity onReceive action = " + action
                    + " In");

            if (action.equals("com.selvolin.cijian.live.ACTION_START_CONTEXT_COMPLETE")) {
                // A missing av_error_result extra reads as 0 and is therefore handled as success.
                mLoginErrorCode = intent.getIntExtra(
                        "av_error_result", 0);
                if (mLoginErrorCode == 0) {
                    onLoaddingSuccess();
                    Intent activityIntent = new Intent(StartContextActivity.this,
                            CreateRoomActivity.class);
                    activityIntent.putExtra("QQIdentifier",
                            mPosition);
                    startActivityForResult(activityIntent,
                            REQUEST_CODE_CREATE_ACTIVITY);
                } else {
                    onLoaddingFailure(getString(R.string.error_code_prefix)
                            + mLoginErrorCode);
                }

            } else if (action.equals("com.selvolin.cijian.live.ACTION_CLOSE_CONTEXT_COMPLETE")) {
                // The stop flag is cleared here, once the close has completed, not when
                // stopContext is called.
                mQavsdkControl.setIsInStopContext(false);
                onLoaddingSuccess();
            }

            Log.d(TAG, " ANR StartContextActivity onReceive action = " + action
                    + " Out");
            // @anr end
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, " onActivityResult requestCode = " + requestCode
                + ", resultCode = " + resultCode);
        switch (requestCode) {
            case REQUEST_CODE_ADD: {
                switch (resultCode) {
                    case RESULT_OK: {
                        // The list is refilled in place rather than replaced, because the adapter
                        // holds this same ArrayList object; notifyDataSetChanged then redraws from
                        // it.
                        mIdentifierList.clear();
                        mIdentifierList.addAll(getIdentifierList());
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case REQUEST_CODE_CREATE_ACTIVITY: {
                // Returning from the room screen ends the SDK context whatever the result code.
                // The logout progress shows only if the control reports that the stop is still
                // under way, and the CLOSE broadcast later calls onLoaddingSuccess.
                mQavsdkControl.stopContext();
                if (mQavsdkControl.getIsInStopContext()) {
                    onLoaddingBegin(R.string.at_logout);
                }

            }
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.match_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        switch (item.getItemId()) {
            // Both add entries use REQUEST_CODE_ADD, so a RESULT_OK from either screen reloads the
            // identifier list.
            case R.id.action_add: {
                Intent intent = new Intent(StartContextActivity.this,
                        AddNewQQActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADD);
                return result;
            }
            case R.id.uid_add: {
                Intent intent = new Intent(StartContextActivity.this,
                        ModifyAppidUidActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADD);
                return result;
            }
            // The flag starts false, so the first selection turns the test environment on and
            // disables the item.
            case R.id.action_changemode:
                testEnvStatus = !testEnvStatus;
                if (testEnvStatus == true) {
                    item.setTitle(R.string.testenv);
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getText(R.string.testenv), Toast.LENGTH_SHORT);
                    toast.show();
                    item.setEnabled(false);
                } else {
                    item.setTitle(R.string.notestenv);
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getText(R.string.notestenv), Toast.LENGTH_SHORT);
                    toast.show();
                }
                Log.d("action", "testEnvStatus: " + testEnvStatus);
                mQavsdkControl.setTestEnvStatus(testEnvStatus);
                break;
        }
        return result;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.match_start_context_activity;
    }

    @Override
    protected void initUiAndListener() {
        setTitle(R.string.login);
        // The list must exist before the adapter wraps it. It is the same object that
        // onActivityResult later refills.
        mIdentifierList = getIdentifierList();
        idListView = (ListView) this
                .findViewById(R.id.identifier_list);
        idListView.setOnItemClickListener(this);
        mAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, mIdentifierList);
        idListView.setAdapter(mAdapter);
    }

    @Override
    public void initReceiver() {
        // Subscribes mBroadcastReceiver to both completion actions; unregisterReceiver below
        // removes that same receiver object.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.selvolin.cijian.live.ACTION_START_CONTEXT_COMPLETE");
        intentFilter.addAction("com.selvolin.cijian.live.ACTION_CLOSE_CONTEXT_COMPLETE");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void unregisterReceiver() {
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Log.d(TAG, "onItemClick position: " + position);
        // The last row is the appended add label, so a tap there opens the add screen instead of
        // signing in.
        if (position == parent.getAdapter().getCount() - 1) {
            Intent intent = new Intent(StartContextActivity.this,
                    AddNewQQActivity.class);
            startActivityForResult(intent, REQUEST_CODE_ADD);
        } else {
            // A tap while a context already exists does nothing. Otherwise the identifier and
            // signature are read fresh from Util at the tapped position, which relies on both
            // stored lists being in the same order.
            if (!mQavsdkControl.hasAVContext()) {
                mLoginErrorCode = mQavsdkControl.startContext(
                        Util.getIdentifierList(StartContextActivity.this)
                                .get(position),
                        Util.getUserSigList(StartContextActivity.this).get(
                                position));
                // A nonzero return is an immediate failure. A zero return only means the start was
                // accepted, and the real result comes through the START broadcast.
                if (mLoginErrorCode != 0) {
                    onLoaddingFailure(getString(R.string.login_failed));
                } else {
                    // Saved now so that the broadcast handler knows which identity to pass on to
                    // CreateRoomActivity.
                    mPosition = position;
                    if (mQavsdkControl.getIsInStartContext()) {
                        onLoaddingBegin(R.string.at_login);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }
}
