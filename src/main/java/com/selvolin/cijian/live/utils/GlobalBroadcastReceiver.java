/*
 * Subclasses BroadcastReceiver with an onReceive that takes no action, so any intent delivered to
 * it is ignored.
 */
package com.selvolin.cijian.live.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 全局Receiver，接收进程内，进程间的全局广播
 */
public class GlobalBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }

}
