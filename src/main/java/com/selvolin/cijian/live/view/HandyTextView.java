/*
 * A TextView subclass that adds no behaviour: each constructor passes its arguments straight to
 * TextView, so it inflates and acts like a plain TextView.
 */
package com.selvolin.cijian.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 布局里使用的普通TextView。
 */
public class HandyTextView extends TextView {

    public HandyTextView(Context context) {
        super(context);
    }

    public HandyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HandyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
