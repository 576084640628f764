/*
 * Shows a waiting screen: the user's own thumbnail in a circle, and a pointer image that keeps
 * turning while the host activity has no cards. The first turn asks the activity to refresh its
 * data if it has none. Each later turn checks LoadingCardListener.hasData and only starts another
 * turn while it is still false. The screen width from newInstance places the thumbnail.
 */
package com.selvolin.cijian.live.match.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.match.util.ImageDownloadUtils;
import com.selvolin.cijian.live.me.control.MeControl;
import com.selvolin.cijian.live.me.utils.ConvertUtil;

/**
 * LoadingCard
 * <p/>
 *
 */
public class LoadingCardFragment extends Fragment {
    // ********************************other******************************
    private RelativeLayout photocardmatch_loadinglayout_headimagelayout;
    private ImageView photocardmatch_loadinglayout_pointerimg;
    private ImageView photocardmatch_loadinglayout_headimage;
    private View fragment_content;
    // **************************parameter ******************************
    private int mScreenWidth;

    public static LoadingCardFragment newInstance(int screenWidth) {
        Bundle args = new Bundle();
        args.putInt("screenWidth", screenWidth);
        LoadingCardFragment fragment = new LoadingCardFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mScreenWidth = getArguments().getInt("screenWidth");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        fragment_content = inflater.inflate(R.layout.fragment_loadingcard, container, false);
        initView();
        // One full turn every 3000 ms. Rotation starts at -45 degrees and ends at 315, the same
        // angle, so turns joined end to end look like one smooth spin.
        preAnimation(3000, 360);
        return fragment_content;
    }

    public void initView () {
        photocardmatch_loadinglayout_pointerimg = (ImageView)(fragment_content.findViewById(R.id.photocardmatch_loadinglayout_pointerimg));
        photocardmatch_loadinglayout_headimage = (ImageView)(fragment_content.findViewById(R.id.photocardmatch_loadinglayout_headimage));
        photocardmatch_loadinglayout_headimagelayout = (RelativeLayout)(fragment_content.findViewById(R.id.photocardmatch_loadinglayout_headimagelayout));

        RelativeLayout.LayoutParams headImageLayoutParams = (RelativeLayout.LayoutParams) (photocardmatch_loadinglayout_headimagelayout.getLayoutParams());
        // Puts the thumbnail block half a screen width down, less 45 dp. With a 1080 px screen at
        // density 3, the margin is 540 - 135 = 405 px.
        headImageLayoutParams.setMargins(0, mScreenWidth / 2 - ConvertUtil.dip2px(45), 0, 0);
        photocardmatch_loadinglayout_headimagelayout.requestLayout();

        //头像//
        String headimage_url = MeControl.getInstance().getMe_detailInfo().getHeadimage_thumb();
        // Tags the image view with the URL being loaded into it.
        photocardmatch_loadinglayout_headimage.setTag(headimage_url);
        ImageDownloadUtils.showImageForCircle(photocardmatch_loadinglayout_headimage, headimage_url);
    }
    public void preAnimation(final int duration, final int rotation) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The refresh is asked for once, at the start of the first turn, and only when the
                // activity reports no data.
                if(getActivity() instanceof LoadingCardListener) {
                    if(!((LoadingCardListener)getActivity()).hasData()) {
                        ((LoadingCardListener)getActivity()).refreshData();
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // There is always a second turn after the first one, even if data came in
                // meanwhile, so the loader shows for at least two turns.
                waitAnimation(duration, rotation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.playTogether(
                //指针从 -45 度起旋转 rotation 度
                ObjectAnimator.ofFloat(photocardmatch_loadinglayout_pointerimg, "rotation", -45, rotation - 45)
        );
        animatorSet.setDuration(duration).start();
    }
    public void waitAnimation(final int duration, final int rotation) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Starts another turn only while the host implements LoadingCardListener and still
                // has no data. Otherwise the pointer stops where each turn ends.
                if(getActivity() instanceof LoadingCardListener) {
                    if(!((LoadingCardListener)getActivity()).hasData()) {
                        waitAnimation(duration, rotation);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(photocardmatch_loadinglayout_pointerimg, "rotation", -45, rotation - 45)
        );
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(duration).start();
    }

    /**
     * The host activity gives the data state. hasData is polled at the end of each turn, and
     * refreshData is called at most once, when the first turn starts.
     */
    public interface LoadingCardListener {
        void refreshData();
        boolean hasData();
    }

}
