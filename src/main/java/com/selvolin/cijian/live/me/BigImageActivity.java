/*
 * Full-screen viewer for one of the current user's pictures, taken from MeControl's detail info;
 * tapping the layout closes it. The intent extra chooses the picture, the image loads through a
 * request queue this activity creates on first use, and onDestroy stops that queue.
 */
package com.selvolin.cijian.live.me;

import android.os.Bundle;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.me.control.MeControl;
import com.selvolin.cijian.live.me.utils.BitmapCache;

public class BigImageActivity extends BaseActivity implements View.OnClickListener {

    private NetworkImageView bigimage;
    private int index;
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bigimage);
        // The starting intent must carry extras, or getExtras returns null and this throws; a
        // missing "bigimage" key reads as 0.
        index = getIntent().getExtras().getInt("bigimage");
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        bigimage = (NetworkImageView) findViewById(R.id.bigimage);
        // 200 selects the head image. Any other value is a position in the back-image list, whose
        // entry's first string is the URL, so it must be in range for both get calls.
        if (index == 200) {
            bigimage.setImageUrl(MeControl.getInstance().getMe_detailInfo().getHeadimage(),
                    new ImageLoader(getRequestQueue(), new BitmapCache()));
        } else {
            bigimage
                    .setImageUrl(MeControl.getInstance().getMe_detailInfo().getBackimage().get(index).get(0),
                            new ImageLoader(getRequestQueue(), new BitmapCache()));
        }
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.bigimage_relativeLayout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bigimage_relativeLayout:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Creates the queue lazily and reuses it on later calls.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    @Override
    protected void onDestroy() {
        // Only a queue that was actually created is stopped.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

}
