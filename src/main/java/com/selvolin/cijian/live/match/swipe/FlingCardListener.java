/*
 * Drives the top card of a stack by touch. The card follows the finger with a rotation scaled by
 * horizontal distance. On release it flies off left or right, springs back, or counts as a click.
 * All distances are measured from the raw screen coordinates saved on ACTION_DOWN, and every
 * outcome goes to the FlingListener given by the owning view. Once an exit animation starts,
 * isAnimationRunning stays true for this instance, so later touches and select calls are ignored;
 * a rebuilt stack gives its new top card a new listener.
 */
package com.selvolin.cijian.live.match.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * 最上面一张卡片的拖动：跟手移动和旋转，松手时拖过父控件宽度的四分之一就飞出，否则弹回；
 * 几乎没动就算点击。frame 不可用（setEnabled(false)）时不响应触摸，selectLeft/selectRight 仍可用。
 */
public class FlingCardListener implements View.OnTouchListener {

    private static final int EXIT_DURATION = 300;

    public final View frame;
    private final Object dataObject;
    private final float rotationDegrees;
    private final FlingListener mFlingListener;
    private final int touchSlop;

    private float downRawX;
    private float downRawY;
    private boolean touchInTopHalf;
    private boolean dragging;
    private boolean isAnimationRunning = false;

    public FlingCardListener(View frame, Object dataObject, float rotationDegrees, FlingListener flingListener) {
        this.frame = frame;
        this.dataObject = dataObject;
        this.rotationDegrees = rotationDegrees;
        this.mFlingListener = flingListener;
        // Touch slop in pixels for this device; movement within it on both axes is not a drag.
        this.touchSlop = ViewConfiguration.get(frame.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Events are consumed but ignored while the card is flying off.
        if (isAnimationRunning) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the card itself moves; view-local
                // coordinates would shift with its translation.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                touchInTopHalf = event.getY() < frame.getHeight() / 2;
                dragging = false;
                // Keeps the parent from taking over the gesture once it starts on the card.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Dragging latches on the first move past the slop in either axis and stays on
                // until release or cancel.
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    frame.setTranslationX(dx);
                    frame.setTranslationY(dy);
                    frame.setRotation(rotationFor(dx));
                    mFlingListener.onScroll(scrollProgress(dx));
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Only a release that never became a drag and ended within the slop is a click.
                // Otherwise only horizontal distance decides: with a parent 1080 px wide the
                // threshold is 270, so dx of -300 exits left, 300 exits right and 100 springs
                // back.
                if (!dragging && Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                    mFlingListener.onClick(dataObject);
                } else if (dx < -exitDistance()) {
                    exit(false);
                } else if (dx > exitDistance()) {
                    // Right exits from a drag ask the owner first; selectRight skips this check.
                    if (mFlingListener.canExitRight()) {
                        exit(true);
                    } else {
                        resetCard();
                        mFlingListener.onRightExitRefused();
                    }
                } else {
                    resetCard();
                }
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                resetCard();
                break;
        }
        return true;
    }

    /**
     * 不用拖动，直接让卡片从左边飞出
     */
    public void selectLeft() {
        if (!isAnimationRunning) {
            exit(false);
        }
    }

    /**
     * 不用拖动，直接让卡片从右边飞出
     */
    public void selectRight() {
        if (!isAnimationRunning) {
            exit(true);
        }
    }

    private void exit(final boolean toRight) {
        isAnimationRunning = true;
        // Moves the card by the parent width plus its own width, e.g. 1080 + 900 = 2080 px, enough
        // to carry it out of the parent from its resting place.
        float distance = parentWidth() + frame.getWidth();
        frame.animate()
                .setDuration(EXIT_DURATION)
                .setInterpolator(new AccelerateInterpolator())
                .translationX(toRight ? distance : -distance)
                .rotation(toRight ? rotationDegrees : -rotationDegrees)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The animator keeps its listener for later animate() calls on the same
                        // view, so the listener is cleared before reporting to prevent a second
                        // exit callback.
                        frame.animate().setListener(null);
                        mFlingListener.onCardExited(toRight, dataObject);
                    }
                });
    }

    private void resetCard() {
        frame.animate()
                .setDuration(200)
                .setInterpolator(new OvershootInterpolator(1.5f))
                .translationX(0)
                .translationY(0)
                .rotation(0)
                .setListener(null);
        // Reports progress 0 so the owner can clear any left or right indication.
        mFlingListener.onScroll(0);
    }

    private float rotationFor(float dx) {
        // Rotation reaches rotationDegrees at half the parent width. With 15 degrees and a width
        // of 1080, dx 270 gives 7.5 and dx 540 gives 15. The value is not clamped, so a longer
        // drag keeps turning the card.
        float rotation = rotationDegrees * 2.f * dx / parentWidth();
        // 按住卡片下半部时反向旋转
        return touchInTopHalf ? rotation : -rotation;
    }

    private float scrollProgress(float dx) {
        // With an exit distance of 270, dx 135 gives 0.5 and dx 400 is clamped to 1; leftward
        // drags give values down to -1.
        float progress = dx / exitDistance();
        return Math.max(-1.f, Math.min(1.f, progress));
    }

    private float exitDistance() {
        return parentWidth() / 4.f;
    }

    private int parentWidth() {
        ViewGroup parent = (ViewGroup) frame.getParent();
        // Falls back to the card width when there is no parent or the parent has not been laid out
        // yet (width 0).
        return parent != null && parent.getWidth() > 0 ? parent.getWidth() : frame.getWidth();
    }

    interface FlingListener {
        void onCardExited(boolean toRight, Object dataObject);

        /**
         * Consulted only when a drag is released past the right threshold.
         */
        boolean canExitRight();

        void onRightExitRefused();

        void onClick(Object dataObject);

        void onScroll(float scrollProgressPercent);
    }
}
