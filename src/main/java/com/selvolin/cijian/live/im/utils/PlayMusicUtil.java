/*
 * Holds at most one MediaPlayer. Each play first stops and releases the previous player, so
 * repeated calls restart the sound instead of overlapping. Call stop to free the player when done.
 */
package com.selvolin.cijian.live.im.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * 播放res/raw中的提示音：startPlay循环播放（来电、去电铃声），startPlayOnce只播一次，stop停止并释放。
 */
public class PlayMusicUtil {
    private static final String TAG = "PlayMusicUtil";
    private Context mContext;
    private int mRawId;
    private MediaPlayer mPlayer;

    public PlayMusicUtil(Context context, int rawId) {
        mContext = context;
        mRawId = rawId;
    }

    public void startPlay() {
        play(true);
    }

    public void startPlayOnce() {
        play(false);
    }

    public void stop() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            // Cleared after release, so calling stop a second time does nothing.
            mPlayer = null;
        }
    }

    private void play(boolean looping) {
        // Releases any earlier player before creating a new one.
        stop();
        // create返回null表示声音文件无法播放
        mPlayer = MediaPlayer.create(mContext, mRawId);
        if (mPlayer == null) {
            Log.e(TAG, "can not play raw " + mRawId);
            return;
        }
        mPlayer.setLooping(looping);
        mPlayer.start();
    }
}
