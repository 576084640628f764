/*
 * Shows a full-screen share sheet whose icons each send the same fixed title, text, link and logo
 * image through a ShareAction to one SHARE_MEDIA platform. initViews inflates the layout and looks
 * up the icons, and it must run before initEvents, which registers this class as their click
 * listener. A completed share sends a Match_NetEngineControl.addLikeAvailable request, and the
 * server reply reaches the listener set with setOnData as true or false. Share errors and
 * cancellations only show a toast.
 */
package com.selvolin.cijian.live.match.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BasePopupWindow;
import com.selvolin.cijian.live.entity.responseFromUrl.OnlyStringResultResponseResult;
import com.selvolin.cijian.live.im.popwindow.MatchReportDetialPopWindow;
import com.selvolin.cijian.live.im.utils.VolleyUtils;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.login.utils.Toaster;
import com.selvolin.cijian.live.match.control.Match_NetEngineControl;
import com.selvolin.cijian.live.utils.Utilities;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class SharePopWindow extends BasePopupWindow implements View.OnClickListener{
    private View mRootView;

    private LinearLayout popwindow_main_layout;
    private TextView match_cancel;
    private ImageView match_wechat;
    private ImageView match_timeline;
    private ImageView match_qqchat;
    private ImageView match_qqzone;
    private ImageView match_sina;
    private Activity activity;
    private MatchReportDetialPopWindow matchReportDetialPopWindow;
    private RequestQueue mRequestQueue;
    private String userId;
    /**
     * The Activity is kept separately from the base class context because ShareAction and the logo
     * decoding in onClick take an Activity.
     */
    public SharePopWindow(Activity context,RequestQueue requestQueue, String user_id) {
        super(context);
        activity = context;
        mRequestQueue = requestQueue;
        userId = user_id;
    }


    @Override
    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the popup window itself becomes the container
        // through setContentView.
        mRootView = inflater.inflate(R.layout.popwindow_share, null);
        setContentView(mRootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        // A non-null background drawable goes with setOutsideTouchable; on older Android versions
        // PopupWindow only reacts to outside touches and dismisses when a background is set.
        setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
        update();

        // Making the content view focusable in touch mode lets it receive key events such as Back
        // while the popup is shown.
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);

        popwindow_main_layout = (LinearLayout) mRootView.findViewById(R.id.popwindow_main_layout);
        match_cancel = (TextView)mRootView.findViewById(R.id.match_cancel);
        match_wechat = (ImageView)mRootView.findViewById(R.id.match_wechat);
        match_timeline = (ImageView)mRootView.findViewById(R.id.match_timeline);
        match_qqzone = (ImageView)mRootView.findViewById(R.id.match_qqzone);
        match_qqchat = (ImageView)mRootView.findViewById(R.id.match_qqchat);
        match_sina = (ImageView)mRootView.findViewById(R.id.match_sina);

    }

    @Override
    public void initEvents() {
        // popwindow_background_layout is looked up directly from mRootView; the match_ fields
        // below are null unless initViews has already run.
        mRootView.findViewById(R.id.popwindow_background_layout).setOnClickListener(this);
        match_cancel.setOnClickListener(this);
        match_qqchat.setOnClickListener(this);
        match_qqzone.setOnClickListener(this);
        match_wechat.setOnClickListener(this);
        match_timeline.setOnClickListener(this);
        match_sina.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String title = "电电";// 标题
        String text = "说好的弃坑, 结果今天又聊了随机电话, 根本停不下来";// 要分享的内容
        String targetUrl = "http://test.share-host.example/share/index.php";// 分享内容链接
        // Title, text, link and image are built before the switch, so every platform branch shares
        // the same content and only the SHARE_MEDIA value differs.
        UMImage image = new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo80));//资源文件
        // Views without a matching case, such as popwindow_background_layout, fall through the
        // switch and leave the popup open.
        switch (v.getId()){
            case R.id.match_wechat:
                // The share result arrives asynchronously in umShareListener; the popup stays open
                // here until onResult dismisses it.
                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(umShareListener)
                        .withTitle(title)
                        .withText(text)
                        .withTargetUrl(targetUrl)
                        .withMedia(image)
                        .share();
                break;
            case R.id.match_timeline:      // 微信朋友圈
                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener)
                        .withTitle(title)
                        .withText(text)
                        .withTargetUrl(targetUrl)
                        .withMedia(image)
                        .share();
                break;
            case R.id.match_qqchat:
                new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener)
                        .withTitle(title)
                        .withText(text)
                        .withTargetUrl(targetUrl)
                        .withMedia(image)
                        .share();
                break;
            case R.id.match_qqzone:
                new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE)
                        .setCallback(umShareListener)
                        .withTitle(title)
                        .withText(text)
                        .withTargetUrl(targetUrl)
                        .withMedia(image)
                        .share();
                break;
            case R.id.match_sina:
                new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(umShareListener)
                        .withTitle(title)
                        .withText(text)
                        .withTargetUrl(targetUrl)
                        .withMedia(image)
                        .share();
                break;
            case R.id.match_cancel:
                // Closes the sheet without sharing or calling mOnGetData.
                dismiss();
                break;
        }
    }

    /**
     * Receives the outcome of whichever ShareAction was launched; only onResult contacts the
     * server and closes the popup, while onError and onCancel just show a toast and leave it open.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Uses the application-wide queue from VolleyUtils and passes the string "10", the
            // same count named in the success toast.
            Match_NetEngineControl.addLikeAvailable(VolleyUtils.getQueue(Utilities.getApplicationContext()), "10", new SimpleRequestListener(){
                @Override
                public void onResponse(Object object) {
                    OnlyStringResultResponseResult response = (OnlyStringResultResponseResult) object;
                    // Error "0" shows a success toast and reports true; "113" shows a toast saying
                    // sharing was already done today and reports false; any other code shows
                    // nothing and never calls mOnGetData.
                    if(response.getError().equals("0"))
                    {
                        Toaster.showShortToast("分享成功~增加10次喜欢");
                        // setOnData must have been called before a share completes, because
                        // mOnGetData is used here without a null check.
                        mOnGetData.onDataCallBack(true);
                    }
                    else if(response.getError().equals("113")){
                        Toaster.showShortToast("今天已经分享过了");
                        mOnGetData.onDataCallBack(false);
                    }
                }
            });
            // Dismissal happens right after the request is started, not after the reply, so the
            // toast and callback arrive once the popup has already closed.
            dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toaster.showShortToast("分享失败啦");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toaster.showShortToast("分享已取消");

        }
    };

    /************
     * 回调接口
     ******************/
    OnGetData mOnGetData;

    /**
     * likesAdded is true when the server returned error "0" and false when it returned "113".
     */
    public interface OnGetData {
        void onDataCallBack(boolean likesAdded);
    }

    public void setOnData(OnGetData onGetData){
        mOnGetData = onGetData;
    }
}
