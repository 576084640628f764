/*
 * A full-screen menu popup for a private chat with one user, offering to clear the chat, report
 * the user or end the match. Clearing and ending each ask for confirmation first through
 * showAlertDialog. Clearing works locally through the RongIM client. Ending calls
 * deleteFriendWithUserId on the server and, on success, removes local data, sends a broadcast and
 * finishes the activity. Reporting closes this popup and shows a MatchReportDetialPopWindow for
 * the same userId and queue.
 */
package com.selvolin.cijian.live.im.popwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class MatchReportFromChatPopWindow extends BasePopupWindow implements View.OnClickListener {

    private RequestQueue mRequestQueue;
    private View mRootView;
    private Activity activity;
    private String userId;
    /**
     * Created on the first report tap and kept, so later taps show the same detail popup with the
     * same userId and queue.
     */
    private MatchReportDetialPopWindow matchReportDetialPopWindow;

    public MatchReportFromChatPopWindow(Activity context, RequestQueue mRequestQueue, String userId) {
        super(context);
        this.activity = context;
        this.mRequestQueue = mRequestQueue;
        this.userId = userId;
    }

    @Override
    public void initViews() {
        // Inflated with a null parent; the MATCH_PARENT calls below decide the size instead of the
        // layout's root params.
        mRootView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout
                .popwindow_matchreportfromchat, null);
        setContentView(mRootView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        //设置PopupWindow是否能响应外部点击事件
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        // A non-null background lets the popup close on outside touches and on the back key.
        setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
        update();
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
    }

    @Override
    public void initEvents() {
        mRootView.findViewById(R.id.photopicker_clear_conversation).setOnClickListener(this);
        mRootView.findViewById(R.id.photopicker_report_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.photopicker_disconnect_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.photopicker_cancel_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.popwindow_background_layout).setOnClickListener(this);
        // The main layout gets a listener but has no case in onClick, so tapping it does nothing.
        // Because it consumes the tap, the tap does not reach the background layout, which would
        // close the popup.
        mRootView.findViewById(R.id.popwindow_main_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.popwindow_background_layout:
                dismiss();
                break;
            case R.id.photopicker_cancel_btn:
                dismiss();
                break;
            case R.id.photopicker_clear_conversation: {
                // The popup stays open while the dialog shows; both dialog buttons close it.
                showAlertDialog("提示", "确定要清空聊天么？                                 ", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If RongIM or its client is null, nothing is cleared and no toast
                        // appears, but the popup still closes.
                        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                            // clearMessages reports through this callback. The draft is cleared
                            // right after with a null callback, without waiting for the messages
                            // to finish clearing.
                            RongIM.getInstance().getRongIMClient().clearMessages(Conversation.ConversationType.PRIVATE, userId, new RongIMClient
                                    .ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    Toaster.showShortToast("清空聊天成功", mContext);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    Toaster.showShortToast("清空聊天失败", mContext);
                                }
                            });
                            RongIM.getInstance().getRongIMClient().clearTextMessageDraft(Conversation.ConversationType.PRIVATE, userId,
                                    null);
                        }
                        dismiss();
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
                break;
            }
            case R.id.photopicker_report_btn: {
                // This popup is dismissed first, so the detail popup is anchored to the activity's
                // window: v belonged to the dismissed window and no longer has a window token.
                dismiss();
                if (null == matchReportDetialPopWindow) {
                    matchReportDetialPopWindow = new MatchReportDetialPopWindow(activity, mRequestQueue, userId);
                    // The animation style is set once, at creation, and stays with the reused
                    // instance.
                    matchReportDetialPopWindow.setAnimationStyle(R.style.popwindow_animlong_style);
                }
                // Gravity.CENTER with zero offsets centres the detail popup on the activity's
                // decor view.
                matchReportDetialPopWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                break;
            }
            case R.id.photopicker_disconnect_btn: {
                // Only the positive button acts here; the negative listener is empty, so
                // cancelling just closes the dialog.
                showAlertDialog("提示", "确定要解除匹配么？                                 ", "确定", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //断开连接
                        IM_NetEngineControl.deleteFriendWithUserId(mRequestQueue, userId, new SimpleRequestListener() {
                            @Override
                            public void onResponse(Object result) {
                                super.onResponse(result);
                                // Only error "0" is success: the toast, local cleanup, broadcast
                                // and finish() run for it; any other code shows the server's errmsg.
                                final BaseResponseResult baseResponseResult = (BaseResponseResult) result;
                                if (!baseResponseResult.getError().equals("0")) {
                                    Toaster.showShortToast(baseResponseResult.getErrmsg(), mContext);
                                    return;
                                }
                                Toaster.showShortToast("好友解除成功", mContext);
                                // The DemoContext user info is deleted first. The conversation is
                                // then removed and its messages cleared without callbacks, and
                                // both skip silently when RongIM is not ready.
                                DemoContext.getInstance().deleteUserInfo(userId);
                                if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                                    RongIM.getInstance().getRongIMClient().removeConversation(Conversation
                                            .ConversationType.PRIVATE, userId);
                                    RongIM.getInstance().getRongIMClient().clearMessages(Conversation.ConversationType.PRIVATE, userId);
                                }
                                // The broadcast is sent from the activity before finish() closes
                                // it.
                                activity.sendBroadcast(new Intent("com.selvolin.cijian.live.TO_BECOME_A_GOOD_FRIEND"));
                                activity.finish();
                            }
                        });
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // This popup closes right after the dialog appears. The dialog is a separate
                // window, so it stays up and the server call runs only if the user confirms.
                dismiss();
                break;

            }

        }

    }

    /**
     * Builds and shows a dialog with the MyDialog theme and returns it; the callers here ignore
     * the return value. Each button's listener runs when it is tapped, and the dialog then closes
     * on its own.
     */
    protected AlertDialog showAlertDialog(String title, String message, String
            positiveText, DialogInterface.OnClickListener onPositiveClickListener, String
                                                  negativeText, DialogInterface.OnClickListener onNegativeClickListener) {
        return new AlertDialog.Builder(mContext, R.style.MyDialog).setTitle(title).setMessage(message).setPositiveButton
                (positiveText, onPositiveClickListener).setNegativeButton(negativeText, onNegativeClickListener).show();
    }

}
