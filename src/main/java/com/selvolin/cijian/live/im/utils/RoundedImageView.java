/*
 * Extends the RoundedImageView in me.view. Whenever the view's size changes, it recomputes
 * mCornerRadius; for example, a 120x80 view gets a radius of 40.
 */
package com.selvolin.cijian.live.im.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形的NetworkImageView：圆角半径取控件短边的一半。
 */
public class RoundedImageView extends com.selvolin.cijian.live.me.view.RoundedImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Set after the super call, so it replaces any radius assigned there.
        mCornerRadius = Math.min(w, h) / 2f;
    }
}
