/*
 * A footer bar on a user detail screen, with call and message buttons for the user in
 * User_detailInfo. Before calling, it asks the Rong IM client for the user's blacklist status.
 * Only NOT_IN_BLACK_LIST continues, starting PhoneActivity with the user id and isCall=true,
 * except for id "5000000", which gets a notice dialog instead. Any other status, or an error,
 * shows a toast. The message button opens a Rong private chat. The layout is inflated and the
 * listeners are wired inside the constructor.
 */
package com.selvolin.cijian.live.im.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.entity.User_detailInfo;
import com.selvolin.cijian.live.im.PhoneActivity;
import com.selvolin.cijian.live.login.utils.Toaster;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class UserDetailFooterView extends RelativeLayout {

    private LinearLayout callPhone;
    private LinearLayout sendMessage;

    private User_detailInfo mUser_detailInfo;

    private View view;

    /**
     * The constructor's context, used to start activities and the chat.
     */
    Context mContext;

    public UserDetailFooterView(Context context, User_detailInfo user_detailInfo) {
        super(context);
        this.mUser_detailInfo = user_detailInfo;
        mContext = context;
        initViews();
    }

    public void initViews() {
        // Inflating with this view as the root attaches the layout's children directly to this
        // RelativeLayout.
        view = LayoutInflater.from(getContext()).inflate(R.layout.include_user_footer, this);
        callPhone = (LinearLayout) view.findViewById(R.id.call_phone);
        sendMessage = (LinearLayout) view.findViewById(R.id.send_message);

        callPhone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //呼叫前先检查黑名单状态
                RongIM.getInstance().getRongIMClient().getBlacklistStatus(mUser_detailInfo.getUser_id(), new RongIMClient.ResultCallback<RongIMClient.BlacklistStatus>() {
                    @Override
                    public void onSuccess(RongIMClient.BlacklistStatus blacklistStatus) {
                        // Every status other than NOT_IN_BLACK_LIST leads to the "呼叫失败" toast
                        // rather than a call.
                        if (blacklistStatus.equals(RongIMClient.BlacklistStatus.NOT_IN_BLACK_LIST)) {
                            if (!mUser_detailInfo.getUser_id().equals("5000000")) {
                                // Passes the target id, plus isCall=true, so that PhoneActivity
                                // starts as an outgoing call.
                                mContext.startActivity(new Intent(mContext, PhoneActivity.class).putExtra("user_id", mUser_detailInfo.getUser_id()).putExtra("isCall", true));
                            } else {
                                showAlertDialog("提示", "小助手不能接听您的电话哦~", "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                            }
                        } else {
                            Toaster.showShortToast("呼叫失败，对方已解除匹配");
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // Shown when the status lookup fails, so no call is attempted.
                        Toaster.showShortToast("当前网络状况不佳，请稍后再试");
                    }
                });

            }
        });
        sendMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user's name is passed along with the id, as the chat's title.
                RongIM.getInstance().
                        startPrivateChat(mContext, mUser_detailInfo.getUser_id(), mUser_detailInfo.getName());
            }
        });
    }

    /**
     * Single-button dialog. The caller passes an empty listener, so the button only closes the
     * dialog.
     */
    protected AlertDialog showAlertDialog(String title, String message, String positiveText,
                                           DialogInterface.OnClickListener onPositiveClickListener) {
        return new AlertDialog.Builder(getContext(), R.style.MyDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, onPositiveClickListener)
                .show();
    }
}
