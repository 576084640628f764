/*
 * Runs the like/dislike card deck: each card can be swiped or sent off with the two buttons, and
 * each card that leaves is reported to the server. The card list and its adapter come from
 * PhotoCardMatchActivity, so they are shared with the activity. The screen width and the
 * remaining-like count come from the arguments that newInstance sets. Screen changes are handed to
 * the hosting activity through CardSwipeListener. CardDetailFragment calls back through
 * HeadimageAnimationListener to remove the enlarged head image and to lock or unlock the top card.
 */
package com.selvolin.cijian.live.match.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.entity.User_detailInfo;
import com.selvolin.cijian.live.entity.responseFromUrl.GetPhoneMatchRecordResponseResult;
import com.selvolin.cijian.live.im.utils.VolleyUtils;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.login.utils.Toaster;
import com.selvolin.cijian.live.match.PhotoCardMatchActivity;
import com.selvolin.cijian.live.match.adapter.PhotoCardAdapter;
import com.selvolin.cijian.live.match.control.Match_NetEngineControl;
import com.selvolin.cijian.live.match.swipe.SwipeFlingAdapterView;
import com.selvolin.cijian.live.me.utils.ConvertUtil;
import com.selvolin.cijian.live.me.utils.SDCardUtils;
import com.selvolin.cijian.live.utils.Utilities;

import java.util.List;

/**
 * 左右拖动
 * <p/>
 *
 */
public class CardSwipeFragment extends Fragment implements View.OnClickListener, CardDetailFragment.HeadimageAnimationListener {
    // **************************parameter ******************************
    private int mScreenWidth;
    /**
     * Likes left for the user. It is set from the arguments and from setRemainingLike, and
     * replaced by the server's count after each accepted like. At zero, the right button opens the
     * share screen instead of liking.
     */
    private int remainingLike;
    private List<User_detailInfo> mData;

    // ********************************other******************************
    public SwipeFlingAdapterView flingContainer;
    private Button mButtonLeft, mButtonRight;
    private View fragment_content;
    private PhotoCardAdapter cardAdapter;
    private NetworkImageView headimage_anim;
    /**
     * False for 500 ms after each button press, so a fast double tap cannot send off two cards.
     */
    private boolean canClickLikeOrDisLike = true;

    public static CardSwipeFragment newInstance(int screenWidth, int remainingLike) {
        CardSwipeFragment fragment = new CardSwipeFragment();
        Bundle args = new Bundle();
        args.putInt("screenWidth", screenWidth);
        args.putInt("remainingLike", remainingLike);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            return;
        }
        // Not a copy: the list and adapter are the activity's own objects, so removing a card here
        // also changes what the activity sees.
        mData = ((PhotoCardMatchActivity) getActivity()).getmData();
        cardAdapter = ((PhotoCardMatchActivity) getActivity()).getCardAdapter();
        mScreenWidth = getArguments().getInt("screenWidth");
        remainingLike = getArguments().getInt("remainingLike");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        fragment_content = inflater.inflate(R.layout.fragment_cardswipe, container, false);
        initView();
        initEvent();
        return fragment_content;
    }

    public void initView() {
        mButtonLeft = (Button) this.fragment_content.findViewById(R.id.buttonSwipeLeft);
        mButtonRight = (Button) this.fragment_content.findViewById(R.id.buttonSwipeRight);
        flingContainer = (SwipeFlingAdapterView) this.fragment_content.findViewById(R.id.frame);
        // The container gets the count here, once the view exists; setRemainingLike only pushes it
        // on when flingContainer is not null.
        flingContainer.setRemainLike(remainingLike);
    }

    public void initEvent() {
        mButtonLeft.setOnClickListener(this);
        mButtonRight.setOnClickListener(this);
        flingContainer.setAdapter(cardAdapter);
        flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            @Override
            public void removeFirstObjectInAdapter() {
                // Guards the shared list, which may already be empty when the container asks for
                // its first card to be removed.
                if (mData.size() == 0) {
                    return;
                }
                mData.remove(0);
                // Redraws the adapter, so the next item becomes the top card.
                cardAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLeftCardExit(Object dataObject) {
                // Sends the dislike without waiting for it. The cached images for the card are
                // removed right after, whatever the server replies.
                Match_NetEngineControl.savePhotoMatchRecord(VolleyUtils.getQueue(Utilities.getApplicationContext()),
                        ((User_detailInfo) dataObject).getUser_id(), "dislike",
                        new SimpleRequestListener() {
                            @Override
                            public void onResponse(Object response) {
                                super.onResponse(response);
                                GetPhoneMatchRecordResponseResult responseResult = (GetPhoneMatchRecordResponseResult) response;
                                if (!responseResult.getError().equals("0")) {
                                    // The application context, since on the last card this fragment
                                    // is detached before the reply arrives.
                                    Toaster.showShortToast(responseResult.getErrmsg(), Utilities.getApplicationContext());
                                }
                            }
                        });
                removeUserDetailFromSD((User_detailInfo) dataObject);
            }

            @Override
            public void onRightCardExit(Object dataObject) {
                // Kept for the reply: on the last card this fragment is replaced before it arrives.
                final android.app.Activity activity = getActivity();
                Match_NetEngineControl.savePhotoMatchRecord(VolleyUtils.getQueue(activity.getApplicationContext()),
                        ((User_detailInfo) dataObject).getUser_id(), "like",
                        new SimpleRequestListener() {
                            @Override
                            public void onResponse(Object response) {
                                super.onResponse(response);
                                GetPhoneMatchRecordResponseResult responseResult = (GetPhoneMatchRecordResponseResult) response;
                                if (responseResult.getError().equals("0")) {
                                    // Uses the server's count, not a local decrement, and copies
                                    // it to the activity and to the container, so all three stay
                                    // the same.
                                    remainingLike = Integer.valueOf(responseResult.getResult().getLike_available());
                                    if(activity instanceof CardSwipeListener) {
                                        ((CardSwipeListener) activity).resetRemainingLike(remainingLike);
                                    }
                                    flingContainer.setRemainLike(remainingLike);

                                    // A true status means the like made a match, so the activity
                                    // opens its match-success screen with the other user's
                                    // details.
                                    if(responseResult.getResult().isStatus() && activity instanceof CardSwipeListener) {
                                        ((CardSwipeListener) activity).accessMatchSuccessActivity(responseResult.getResult().getTarget_user_info());
                                    }

                                    if(activity instanceof CardSwipeListener) {
                                        if (((CardSwipeListener) activity).mustContinue()) {
                                            //go to next card
                                        } else {
                                            // Only when the count is exactly 20, 10 or 3, and the
                                            // activity does not ask to continue, is the
                                            // remaining-like screen shown. Going from 11 to 10
                                            // shows it; going from 10 to 9 does not.
                                            if (remainingLike == 20 || remainingLike == 10 || remainingLike == 3) {
                                                ((CardSwipeListener) activity).accessRemainingLikeFragment(remainingLike);
                                            }
                                        }
                                    }
                                } else {
                                    Toaster.showShortToast(responseResult.getErrmsg(), Utilities.getApplicationContext());
                                }

                            }
                        });
                removeUserDetailFromSD((User_detailInfo) dataObject);
            }

            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {

            }

            @Override
            public void onAdapterHasEmpty() {
                // Once the deck is empty, the activity decides what to show next.
                if (getActivity() instanceof CardSwipeListener) {
                    ((CardSwipeListener) getActivity()).finishCardSwipe();
                }
            }

            @Override
            public void onScroll(float scrollProgressPercent) {
                View view = flingContainer.getSelectedView();
                if (view != null) {
                    View swipeRightView = view.findViewById(R.id.item_swipe_right_indicator);
                    if (swipeRightView != null) {
                        // The sign of the progress picks the indicator. For example, -0.4 sets the
                        // right indicator to alpha 0.4 and the left one to 0, and +0.4 does the
                        // reverse. Either one is 0 at rest.
                        swipeRightView.setAlpha(scrollProgressPercent < 0 ? -scrollProgressPercent : 0);
                    }
                    View swipeLeftView = view.findViewById(R.id.item_swipe_left_indicator);
                    if (swipeLeftView != null) {
                        swipeLeftView.setAlpha(scrollProgressPercent > 0 ? scrollProgressPercent : 0);
                    }
                }
            }

            @Override
            public void accessMatchShareFragment() {
                if(getActivity() instanceof CardSwipeListener) {
                    ((CardSwipeListener) getActivity()).accessMatchShareFragment();
                }
            }
        });
        flingContainer.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject, float oldX, float oldY, float oldWidth, float oldHeight) {
                // A detail view is already open, so a second tap neither opens another one nor
                // stacks a second animated image.
                if(((PhotoCardMatchActivity)getActivity()).getmCardDetailFragment() != null) {
                    return;
                }

                if(getActivity() instanceof CardSwipeListener) {
                    ((CardSwipeListener) getActivity()).accessCardDetailFragment((User_detailInfo) dataObject);
                }

                String url = ((User_detailInfo) dataObject).getHeadimage();
                headimage_anim = new NetworkImageView(getActivity().getApplicationContext());
                headimage_anim.setImageUrl(url, VolleyUtils.getLoader(getActivity().getApplicationContext()));

                // Moves the card's Y up by 80 dp so that the copy lands over the card inside the
                // card layout.
                float realOldY = oldY - ConvertUtil.dip2px(80);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)oldWidth, (int)oldHeight);
                params.setMargins((int)oldX, (int)realOldY, (int)oldX + (int)oldWidth, (int)realOldY + (int)oldHeight);

                RelativeLayout cardlayout = (RelativeLayout)fragment_content.findViewById(R.id.photocardmatch_cardlayout);
                cardlayout.addView(headimage_anim, params);

                // Scaling runs around the view's centre, so the copy can grow to full width. For a
                // 1080 px screen and a 540 px card, the scale is 2 and x is 270, so the scaled
                // image spans 0 to 1080. Using the same value for y puts the top of a square image
                // at 0.
                float scaleRatio = mScreenWidth / oldWidth;
                float newPositionX = (float)0.0 + (mScreenWidth - oldWidth) / 2;
                float newPositionY = newPositionX;

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(ObjectAnimator.ofFloat(headimage_anim, "x", oldX, newPositionX),
                        ObjectAnimator.ofFloat(headimage_anim, "y", realOldY, newPositionY),
                        ObjectAnimator.ofFloat(headimage_anim, "scaleX", 1, scaleRatio),
                        ObjectAnimator.ofFloat(headimage_anim, "scaleY", 1, scaleRatio));

                // The copy stays in the layout after the animation ends, until
                // removeAnimationHeadImage removes it.
                animatorSet.setDuration(300).start();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both buttons do nothing when the deck is empty or when a press came less than 500 ms
        // ago. The blocking starts before the card is sent off.
        if (v.equals(mButtonLeft)) {
            if (mData.size() == 0) {
                return;
            }
            if (!canClickLikeOrDisLike) {
                return;
            }
            resetCanClickLikeOrDisLike();
            flingContainer.getTopCardListener().selectLeft();
        }
        else if (v.equals(mButtonRight)) {
            if (mData.size() == 0) {
                return;
            }
            if (!canClickLikeOrDisLike) {
                return;
            }
            resetCanClickLikeOrDisLike();

            // With no likes left, no card is sent off. The share screen is shown instead.
            if(remainingLike == 0) {
                if(getActivity() instanceof CardSwipeListener) {
                    ((CardSwipeListener) getActivity()).accessMatchShareFragment();
                }
            } else {
                flingContainer.getTopCardListener().selectRight();
            }
        }
    }

    // block like/dislike clicks for 500 ms
    public void resetCanClickLikeOrDisLike() {
        // Re-enabled by a runnable posted on the content view, so it runs on the UI thread 500 ms
        // later.
        canClickLikeOrDisLike = false;
        fragment_content.postDelayed(new Runnable() {
            @Override
            public void run() {
                canClickLikeOrDisLike = true;
            }
        }, 500);
    }

    // remove animation headimage
    @Override
    public void removeAnimationHeadImage() {
        // Removes the head image that onItemClicked added to the card layout, once the detail view
        // no longer needs it.
        RelativeLayout cardlayout = (RelativeLayout)fragment_content.findViewById(R.id.photocardmatch_cardlayout);
        cardlayout.removeView(headimage_anim);

    }

    @Override
    public void hasFinishCloseCardDetail() {
        // Unlocks the top card once the detail view has finished closing. It stays locked while
        // closing is still under way.
        flingContainer.flingCardListener.frame.setEnabled(true);
    }

    @Override
    public void hasNotFinishCloseCardDetail() {
        flingContainer.flingCardListener.frame.setEnabled(false);
    }

    public void setRemainingLike(int remainingLike) {
        this.remainingLike = remainingLike;
        if(flingContainer != null) {
            flingContainer.setRemainLike(this.remainingLike);
        }
    }

    //remove data from SD card
    public void removeUserDetailFromSD(User_detailInfo user_detailInfo) {
        SDCardUtils.removeImageFromSD(user_detailInfo.getHeadimage());
        SDCardUtils.removeImageFromSD(user_detailInfo.getHeadimage_thumb());

        // For each back-image entry, only the first element is deleted.
        for(int i = 0; i < user_detailInfo.getBackimage().size(); i++){
            SDCardUtils.removeImageFromSD(user_detailInfo.getBackimage().get(i).get(0));
        }

    }

    /**
     * Implemented by the hosting activity. Every call site checks instanceof first, so a host
     * without it just gets no screen changes.
     */
    public interface CardSwipeListener {
        void finishCardSwipe();
        void accessMatchShareFragment();
        void accessCardDetailFragment(User_detailInfo user_detailInfo);
        void accessRemainingLikeFragment(int remainingLike);
        void accessMatchSuccessActivity(Object target_user_info);
        void resetRemainingLike(int newRemainingLike);
        boolean mustContinue();

    }
}
