/*
 * Empty subclass that inherits all behaviour from WBShareCallBackActivity unchanged.
 */
package com.selvolin.cijian.live.match.sharedactivity;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
