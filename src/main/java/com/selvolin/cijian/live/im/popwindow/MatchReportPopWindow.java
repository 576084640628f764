/*
 * A full-screen popup that gives report, unmatch and cancel actions for one user. Report dismisses
 * this window and shows a MatchReportDetialPopWindow, built on first use and reused, centred on
 * the activity's decor view. Unmatch asks for confirmation; on confirm it calls
 * IM_NetEngineControl.deleteFriendWithUserId, and on success it drops the cached user info,
 * removes the Rong private conversation and its messages, and finishes the activity. initViews
 * must run before initEvents, because initEvents looks up its views in the root view that
 * initViews inflates.
 */
package com.selvolin.cijian.live.im.popwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.android.volley.RequestQueue;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BasePopupWindow;
import com.selvolin.cijian.live.entity.responseFromUrl.BaseResponseResult;
import com.selvolin.cijian.live.im.control.IM_NetEngineControl;
import com.selvolin.cijian.live.im.other.DemoContext;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.login.utils.Toaster;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

public class MatchReportPopWindow extends BasePopupWindow implements View.OnClickListener {

    /**
     * Inflated layout. It is null until initViews runs, so initEvents depends on that order.
     */
    private View mRootView;
    private Activity activity;
    private RequestQueue mRequestQueue;
    /**
     * Created on the first report tap and kept, so later taps reuse the same window.
     */
    private MatchReportDetialPopWindow matchReportDetialPopWindow;
    /**
     * The user targeted by both the report window and the friend deletion.
     */
    private String userId;

    public MatchReportPopWindow(Activity context, RequestQueue mRequestQueue, String userId) {
        super(context);
        this.activity = context;
        this.mRequestQueue = mRequestQueue;
        this.userId = userId;
    }

    @Override
    public void initViews() {
        // Inflated with no parent, so the layout's root size is not applied; the popup's size is
        // set explicitly below.
        mRootView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwindow_matchreport, null);
        setContentView(mRootView);

        // Full-screen, so popwindow_background_layout can catch taps outside the main panel and
        // dismiss the popup.
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        // 刷新状态
        this.setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
        // Applies the settings above if the window is already showing.
        this.update();
        // Lets the content view take focus and key events while in touch mode.
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
    }

    @Override
    public void initEvents() {
        mRootView.findViewById(R.id.photopicker_report_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.photopicker_disconnect_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.photopicker_cancel_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.popwindow_background_layout).setOnClickListener(this);
        // The main panel gets a listener that falls to the default branch and does nothing, so a
        // tap on the panel never dismisses the popup.
        mRootView.findViewById(R.id.popwindow_main_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popwindow_background_layout:
                this.dismiss();
                break;
            case R.id.photopicker_report_btn:
                this.dismiss();
                if (matchReportDetialPopWindow == null) {
                    matchReportDetialPopWindow = new MatchReportDetialPopWindow(activity, mRequestQueue, userId);
                    matchReportDetialPopWindow.setAnimationStyle(R.style.popwindow_animlong_style);
                }
                // Shown against the activity's window: this popup has already been dismissed, so the
                // tapped button v no longer has a window token.
                matchReportDetialPopWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                break;
            case R.id.photopicker_disconnect_btn:
                // The delete callback is the positive button. The negative button's listener is
                // empty, so "取消" only closes the dialog.
                showAlertDialog("提示", "确定要解除匹配么？                                 ", "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion runs only after the user confirms; only error "0" is
                                // success, any other code shows the server's errmsg.
                                IM_NetEngineControl.deleteFriendWithUserId(mRequestQueue, userId, new SimpleRequestListener() {

                                    @Override
                                    public void onResponse(Object response) {
                                        super.onResponse(response);
                                        // The cast assumes deleteFriendWithUserId delivers a
                                        // BaseResponseResult.
                                        BaseResponseResult baseResponseResult = (BaseResponseResult) response;
                                        if (!baseResponseResult.getError().equals("0")) {
                                            Toaster.showShortToast(baseResponseResult.getErrmsg(), mContext);
                                            return;
                                        }
                                        Toaster.showShortToast("好友解除成功", mContext);
                                        // Local cleanup runs only after the server reports
                                        // success, so a failed request leaves the cache and the
                                        // chat history intact.
                                        DemoContext.getInstance()
                                                .deleteUserInfo(userId);
                                        // If the Rong instance or its client is null, conversation
                                        // cleanup is skipped, but the activity still finishes.
                                        if (RongIM.getInstance() != null && RongIM.getInstance()
                                                .getRongIMClient() != null) {
                                            RongIM.getInstance()
                                                    .getRongIMClient()
                                                    .removeConversation(Conversation.ConversationType.PRIVATE, userId);
                                            // The conversation entry is removed from the list, and
                                            // its stored messages are cleared as well.
                                            RongIM.getInstance()
                                                    .getRongIMClient()
                                                    .clearMessages(Conversation.ConversationType.PRIVATE, userId);
                                        }
                                        // Closes the hosting activity once the user is unmatched.
                                        activity.finish();
                                    }
                                });
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                // The popup is dismissed as soon as the dialog is shown. The dialog is its own
                // window, so it stays up, and its callback uses the activity and mContext fields
                // rather than this popup's views.
                this.dismiss();
                break;
            case R.id.photopicker_cancel_btn:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Builds and shows a two-button dialog in the MyDialog style and returns it; the caller here
     * ignores the returned dialog.
     */
    protected AlertDialog showAlertDialog(String title, String message, String positiveText,
                                           DialogInterface.OnClickListener onPositiveClickListener, String negativeText,
                                           DialogInterface.OnClickListener onNegativeClickListener) {
        return new AlertDialog.Builder(mContext, R.style.MyDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, onPositiveClickListener)
                .setNegativeButton(negativeText, onNegativeClickListener)
                .show();
    }

}
