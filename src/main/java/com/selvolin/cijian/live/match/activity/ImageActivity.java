/*
 * Shows one network image at full screen width and closes itself a few seconds after the image
 * arrives. onCreate reads the URL from the launching intent's "imgurl" extra. initViews then sizes
 * the image view, and initEvents queues a Volley ImageRequest. A successful response displays the
 * bitmap and posts the first countdown tick to mHandler, which reposts itself each second until
 * the count reaches zero and then calls finish. The close button ends the screen early, and
 * onDestroy drops any pending tick.
 */
package com.selvolin.cijian.live.match.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.im.utils.VolleyUtils;

public class ImageActivity extends com.selvolin.cijian.live.base.BaseActivity {
    private String TAG = ImageActivity.class.getSimpleName();
    private ImageView mImageView;
    private TextView mCountdownTextView;
    private ImageView mCountdownImageClose;
    private String url;
    /**
     * Each tick decrements before it displays, so starting from 6 the label reads 5, 4, 3, 2, 1, 0
     * and finish runs on the sixth tick, about six seconds after the image is shown.
     */
    private int mCountdown = 6;
    /**
     * What-code used only for countdown ticks, which lets onDestroy remove exactly these messages
     * and no others.
     */
    public static final int IMAGECOUNTDOWN = 10000;
    final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case IMAGECOUNTDOWN:
                    mCountdown--;
                    mCountdownTextView.setText(String.valueOf(mCountdown));
                    if (mCountdown > 0) {
                        Message message = mHandler.obtainMessage(IMAGECOUNTDOWN);
                        mHandler.sendMessageDelayed(message, 1000);
                    } else { //倒计时结束
                        finish();
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        overridePendingTransition(R.anim.setting_panel_push_out, R.anim.setting_panel_puch_in);
        url = getIntent().getExtras().getString("imgurl");
        // initViews must run before initEvents, because initEvents uses the looked-up views and
        // builds the request from url.
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        mImageView = (ImageView) findViewById(R.id.network_image_view);
        mCountdownTextView = (TextView) findViewById(R.id.av_image_countdown);
        mCountdownImageClose = (ImageView) findViewById(R.id.av_image_close);

        // Stretches the view to the screen width held by the base class and lets the height follow
        // the image, capped at five screen widths.
        ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
        lp.width = mScreenWidth;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mImageView.setLayoutParams(lp);
        mImageView.setMaxWidth(mScreenWidth);
        mImageView.setMaxHeight(mScreenWidth * 5);
    }

    @Override
    protected void initEvents() {
        mCountdownImageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both max sizes are 0, which in Volley means the bitmap is decoded at full size. RGB_565
        // stores two bytes per pixel with no alpha.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                mImageView.setImageBitmap(response);
                // The countdown starts only once the image has been displayed, not when the screen
                // opens.
                Message message = mHandler.obtainMessage(IMAGECOUNTDOWN);
                mHandler.sendMessageDelayed(message, 1000);
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        VolleyUtils.getQueue(this).add(imageRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running when the screen is closed early stops with it.
        mHandler.removeMessages(IMAGECOUNTDOWN);
    }

    /**
     * The close button and the end of the countdown both go through here, so each exit plays the
     * reverse of the opening transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.setting_panel_puch_in, R.anim.setting_panel_push_out);
    }
}
