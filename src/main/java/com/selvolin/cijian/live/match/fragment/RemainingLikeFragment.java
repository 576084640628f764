/*
 * Shows the remaining-like count from its arguments and removes itself on a tap or after
 * SHOW_TIME. Both paths go through finishSelf, which cancels the pending timeout and asks the host
 * activity, through RemainingLikeListener, to remove the fragment. onDestroyView also cancels the
 * timeout, so it cannot fire after the view is gone.
 */
package com.selvolin.cijian.live.match.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvolin.cijian.live.R;

/**
 * 剩余喜欢次数提示条，显示在卡片上方，点一下或过 3 秒后由宿主移除。
 */
public class RemainingLikeFragment extends Fragment implements View.OnClickListener {

    // 提示条停留的时间
    private static final int SHOW_TIME = 3000;

    private View fragment_content;
    private int remainingLike;

    /**
     * The count is kept in the arguments bundle so it survives fragment recreation.
     */
    public static RemainingLikeFragment newInstance(int remainingLike) {
        RemainingLikeFragment fragment = new RemainingLikeFragment();
        Bundle args = new Bundle();
        args.putInt("remainingLike", remainingLike);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            remainingLike = getArguments().getInt("remainingLike");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        fragment_content = inflater.inflate(R.layout.fragment_remaininglike, container, false);
        ((TextView) fragment_content.findViewById(R.id.remaininglike_textview))
                .setText(getString(R.string.photo_remaining_like, remainingLike));
        fragment_content.setOnClickListener(this);
        // The timeout is posted on the view itself, so it runs on the UI thread and can be removed
        // through the same view.
        fragment_content.postDelayed(finishRunnable, SHOW_TIME);
        return fragment_content;
    }

    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finishSelf();
        }
    };

    @Override
    public void onClick(View v) {
        finishSelf();
    }

    private void finishSelf() {
        // The timeout is removed first, so a tap before the 3 s are up does not lead to a second
        // finish request.
        fragment_content.removeCallbacks(finishRunnable);
        // After detachment there is no host to notify, so a late call does nothing.
        if (isAdded() && getActivity() instanceof RemainingLikeListener) {
            ((RemainingLikeListener) getActivity()).finishRemainingLike();
        }
    }

    @Override
    public void onDestroyView() {
        // Without this, a timeout still pending when the view is torn down could call finishSelf
        // on a fragment that is no longer shown.
        fragment_content.removeCallbacks(finishRunnable);
        super.onDestroyView();
    }

    public interface RemainingLikeListener {
        void finishRemainingLike();
    }
}
