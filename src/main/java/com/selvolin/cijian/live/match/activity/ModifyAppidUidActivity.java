/*
 * Shows the stored appid and uid in two fields and saves the trimmed edits through
 * Util.setAppidUid. It then returns RESULT_OK and closes, so the caller can react to the change.
 */
package com.selvolin.cijian.live.match.activity;

import android.view.View;
import android.widget.EditText;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.match.other.Util;

/**
 * 修改启动音视频上下文时用的appid和uid(accountType)，下次startContext时生效。
 */
public class ModifyAppidUidActivity extends BaseActivity {

    private EditText mAppidEditText;
    private EditText mUidEditText;

    @Override
    protected int getLayoutId() {
        return R.layout.match_modify_appid_uid_activity;
    }

    @Override
    protected void initUiAndListener() {
        setTitle(R.string.modify_appid_title);
        mAppidEditText = (EditText) findViewById(R.id.modify_appid);
        mUidEditText = (EditText) findViewById(R.id.modify_uid);
        // Both fields are filled from Util.getAppid/getUid with an empty string as the second
        // argument, the same calls startContext uses with the config values.
        mAppidEditText.setText(Util.getAppid(this, ""));
        mUidEditText.setText(Util.getUid(this, ""));
        findViewById(R.id.modify_appid_uid_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.setAppidUid(ModifyAppidUidActivity.this, mAppidEditText.getText().toString().trim(),
                        mUidEditText.getText().toString().trim());
                // RESULT_OK is set only on save; leaving by back gives the caller the default
                // canceled result.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
