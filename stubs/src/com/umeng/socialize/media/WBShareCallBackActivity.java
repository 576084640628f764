// Stand-in for Umeng share (com.umeng.socialize.media.WBShareCallBackActivity): the Weibo SDK's
// callback screen; with no Weibo client it only closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
