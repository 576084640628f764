/*
 * Base fragment whose onCreateView runs initViews, initEvents and init in that order, then returns
 * mView. findViewById searches only inside mView.
 */
package com.selvolin.cijian.live.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 子类在调用super.onCreateView之前把布局填充到mView。
 */
public abstract class BaseFragment extends Fragment {

    protected View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews();
        initEvents();
        init();
        // If the subclass never assigned mView, this returns null and the fragment has no view.
        return mView;
    }

    protected View findViewById(int id) {
        // Throws NullPointerException if called before mView is assigned.
        return mView.findViewById(id);
    }

    protected abstract void initViews();

    protected abstract void initEvents();

    protected abstract void init();
}
