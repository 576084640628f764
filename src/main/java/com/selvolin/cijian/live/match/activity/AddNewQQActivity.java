/*
 * Form screen for saving an identifier and its signature. Both fields are trimmed and must be
 * non-empty. Saving goes through Util.addIdentifier, sets RESULT_OK and finishes. An empty field
 * only shows a toast, and the screen stays open.
 */
package com.selvolin.cijian.live.match.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.match.other.Util;

/**
 * 添加一个identifier及其签名，保存后返回RESULT_OK，StartContextActivity刷新列表。
 */
public class AddNewQQActivity extends BaseActivity {

    private EditText mIdentifierEditText;
    private EditText mUserSigEditText;

    @Override
    protected int getLayoutId() {
        return R.layout.match_add_new_qq_activity;
    }

    @Override
    protected void initUiAndListener() {
        setTitle(R.string.add_new_qq_title);
        mIdentifierEditText = (EditText) findViewById(R.id.add_new_qq_identifier);
        mUserSigEditText = (EditText) findViewById(R.id.add_new_qq_usersig);
        findViewById(R.id.add_new_qq_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String identifier = mIdentifierEditText.getText().toString().trim();
                String userSig = mUserSigEditText.getText().toString().trim();
                // Whitespace-only input counts as empty because both values were trimmed first.
                if (identifier.length() == 0 || userSig.length() == 0) {
                    Toast.makeText(AddNewQQActivity.this, R.string.add_new_qq_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The trimmed values are stored, not the raw text.
                Util.addIdentifier(AddNewQQActivity.this, identifier, userSig);
                // Set only on a successful save. Leaving any other way keeps the activity's
                // default result.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
