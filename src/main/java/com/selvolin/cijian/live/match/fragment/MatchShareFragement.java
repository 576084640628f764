/*
 * Shows the share prompt: six bundled header pictures cut into circles, plus a close button and a
 * "more" button. Both buttons are handed straight to PhotoCardMatchActivity, and when the host is
 * any other activity they do nothing.
 */
package com.selvolin.cijian.live.match.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.match.PhotoCardMatchActivity;
import com.selvolin.cijian.live.utils.ImageUtils;

/**
 * 分享
 * <p/>
 *
 */
public class MatchShareFragement extends Fragment implements View.OnClickListener{
    private View fragment_content;
    private ImageView match_share_close;
    private Button matchshare_more_botton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        fragment_content = inflater.inflate(R.layout.fragment_matchshare, container, false);
        initView();
        initEvent();
        return fragment_content;
    }

    public void initView() {
        match_share_close = (ImageView)fragment_content.findViewById(R.id.match_share_close);
        matchshare_more_botton = (Button)fragment_content.findViewById(R.id.matchshare_more_botton);

        // The six headers take the same steps: decode the drawable, crop it to a circle using the
        // bitmap's own width as size, then set it on the matching image view below.
        Bitmap src1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.match_share_header1);
        Bitmap dest1 = ImageUtils.createCircleImage(src1, src1.getWidth());

        Bitmap src2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.match_share_header2);
        Bitmap dest2 = ImageUtils.createCircleImage(src2, src2.getWidth());

        Bitmap src3 = BitmapFactory.decodeResource(this.getResources(), R.drawable.match_share_header3);
        Bitmap dest3 = ImageUtils.createCircleImage(src3, src3.getWidth());

        Bitmap src4 = BitmapFactory.decodeResource(this.getResources(), R.drawable.match_share_header4);
        Bitmap dest4 = ImageUtils.createCircleImage(src4, src4.getWidth());

        Bitmap src5 = BitmapFactory.decodeResource(this.getResources(), R.drawable.match_share_header5);
        Bitmap dest5 = ImageUtils.createCircleImage(src5, src5.getWidth());

        Bitmap src6 = BitmapFactory.decodeResource(this.getResources(), R.drawable.match_share_header6);
        Bitmap dest6 = ImageUtils.createCircleImage(src6, src6.getWidth());

        ((ImageView)fragment_content.findViewById(R.id.match_share_header1)).setImageBitmap(dest1);
        ((ImageView)fragment_content.findViewById(R.id.match_share_header2)).setImageBitmap(dest2);
        ((ImageView) fragment_content.findViewById(R.id.match_share_header3)).setImageBitmap(dest3);
        ((ImageView) fragment_content.findViewById(R.id.match_share_header4)).setImageBitmap(dest4);
        ((ImageView) fragment_content.findViewById(R.id.match_share_header5)).setImageBitmap(dest5);
        ((ImageView) fragment_content.findViewById(R.id.match_share_header6)).setImageBitmap(dest6);

    }

    public void initEvent() {
        match_share_close.setOnClickListener(this);
        matchshare_more_botton.setOnClickListener(this);
        // Giving the root layout a listener makes it take taps. Those taps reach onClick, find no
        // matching case, and do nothing, so they do not pass to views behind the panel.
        fragment_content.findViewById(R.id.matchshare_mainlayout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.match_share_close:
                // Closing goes through the activity, which removes this fragment.
                if(getActivity() instanceof PhotoCardMatchActivity) {
                    ((PhotoCardMatchActivity)getActivity()).finishMatchShare();
                }
                break;
            case R.id.matchshare_more_botton:
                // Opens the activity's share popup window. This fragment stays shown.
                if(getActivity() instanceof PhotoCardMatchActivity) {
                    ((PhotoCardMatchActivity)getActivity()).accessSharePopWindow();
                }
                break;
        }
    }

    /**
     * Lists the two actions the buttons trigger. onClick calls them on PhotoCardMatchActivity, not
     * through this interface.
     */
    public interface MatchShareListener {
        void accessSharePopWindow();
        void finishMatchShare();
    }
}
