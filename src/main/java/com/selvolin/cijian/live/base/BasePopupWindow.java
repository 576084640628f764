/*
 * Base popup whose constructor stores the context, then calls initViews and initEvents. These run
 * before the subclass constructor body and its field initialisers.
 */
package com.selvolin.cijian.live.base;

import android.content.Context;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow {

    protected Context mContext;

    public BasePopupWindow(Context context) {
        super(context);
        mContext = context;
        initViews();
        initEvents();
    }

    public abstract void initViews();

    public abstract void initEvents();
}
