/*
 * Shows the first adapter items as stacked cards and turns swipes on the top card into calls on
 * onFlingListener. Any adapter change sets mNeedRebuild and requests layout. onLayout then
 * rebuilds all cards from the adapter, or only re-measures and re-places the existing ones when
 * nothing changed. Each rebuild attaches a new FlingCardListener to the top card, and its
 * callbacks route exits, refused right swipes, clicks and scroll progress to the host listeners.
 * When the host removes item 0 in removeFirstObjectInAdapter, the adapter notification triggers
 * the next rebuild. The observer is dropped on detach, and mObserverRegistered tracks whether it
 * is registered.
 */
package com.selvolin.cijian.live.match.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * 卡片堆：适配器的前几项叠放显示，第 0 项在最上面，可以左右拖走。
 * 拖出或 selectLeft/selectRight 后先回调 onLeftCardExit/onRightCardExit，再回调
 * removeFirstObjectInAdapter，由宿主删掉第 0 项；没有喜欢次数时向右拖出改为 accessMatchShareFragment。
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {

    // 同时叠放的卡片数
    private static final int MAX_VISIBLE = 4;
    // 剩余卡片少于这个数时提醒宿主
    private static final int MIN_ADAPTER_STACK = 6;
    // 拖到屏幕边缘时卡片的旋转角度
    private static final float ROTATION_DEGREES = 15.f;

    private Adapter mAdapter;
    /**
     * Change and invalidation are handled the same way, with a full rebuild.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onAdapterChanged();
        }

        @Override
        public void onInvalidated() {
            onAdapterChanged();
        }
    };
    /**
     * Keeps the observer from being registered twice when setAdapter runs before the view is
     * attached.
     */
    private boolean mObserverRegistered = false;
    /**
     * True until the first layout after an adapter change; while it is false, layout passes keep
     * the existing card views.
     */
    private boolean mNeedRebuild = true;

    private onFlingListener mFlingListener;
    private OnItemClickListener mOnItemClickListener;
    private View mActiveCard;
    /**
     * Any value other than 0 allows right exits, including the default -1 before the host sets a
     * count.
     */
    private int remainLike = -1;

    /**
     * 最上面那张卡片的拖动监听；卡片换了它也留着最后一张的，宿主用它的 frame 锁住卡片。
     */
    public FlingCardListener flingCardListener;

    public SwipeFlingAdapterView(Context context) {
        super(context);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter stops notifying this view before the new one is taken; a null adapter
        // leaves no observer and makes onLayout return early.
        if (mAdapter != null && mObserverRegistered) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            mObserverRegistered = false;
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
            mObserverRegistered = true;
        }
        mNeedRebuild = true;
        requestLayout();
    }

    public void setFlingListener(onFlingListener onFlingListener) {
        this.mFlingListener = onFlingListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * 剩余喜欢次数；为 0 时向右拖出的卡片回到原位，改为打开分享。
     */
    public void setRemainLike(int remainLike) {
        this.remainLike = remainLike;
    }

    public FlingCardListener getTopCardListener() {
        return flingCardListener;
    }

    @Override
    public View getSelectedView() {
        return mActiveCard;
    }

    @Override
    public void setSelection(int position) {
        throw new UnsupportedOperationException("Not supported");
    }

    private void onAdapterChanged() {
        int count = mAdapter.getCount();
        mNeedRebuild = true;
        requestLayout();
        if (mFlingListener != null) {
            // Counts from 1 to 6 report that the stack is running low, and larger counts report
            // nothing: with 7 items left nothing is called, with 6 onAdapterAboutToEmpty(6) is
            // called.
            if (count == 0) {
                mFlingListener.onAdapterHasEmpty();
            } else if (count <= MIN_ADAPTER_STACK) {
                mFlingListener.onAdapterAboutToEmpty(count);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Changes made while detached were not observed, so re-registering also forces a rebuild.
        if (mAdapter != null && !mObserverRegistered) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
            mObserverRegistered = true;
            mNeedRebuild = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 被替换掉的卡片堆不再收到数据变化
        if (mAdapter != null && mObserverRegistered) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            mObserverRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mNeedRebuild) {
            mNeedRebuild = false;
            rebuildCards();
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                placeCard(getChildAt(i));
            }
        }
    }

    /**
     * 按适配器重新放卡片：后面的先加，第 0 项最后加，叠在最上面。
     */
    private void rebuildCards() {
        // Uses the in-layout variants so rebuilding inside onLayout doesn't request another
        // layout.
        removeAllViewsInLayout();
        mActiveCard = null;
        // At most MAX_VISIBLE cards are shown. With 10 items, positions 3, 2, 1, 0 are added in
        // that order, so child index 3 holds item 0 and is drawn on top and touched first.
        int count = Math.min(mAdapter.getCount(), MAX_VISIBLE);
        for (int position = count - 1; position >= 0; position--) {
            // No convertView is passed, so each rebuild takes fresh views from the adapter.
            View card = mAdapter.getView(position, null, this);
            LayoutParams lp = card.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            }
            // addViewInLayout replaces params that fail checkLayoutParams with
            // generateLayoutParams(LayoutParams), which lets placeCard cast them to FrameLayout
            // params.
            addViewInLayout(card, -1, lp, true);
            placeCard(card);
        }
        if (count > 0) {
            mActiveCard = getChildAt(getChildCount() - 1);
            // The listener is bound to item 0's data object, which the exit and click callbacks
            // pass on.
            flingCardListener = new FlingCardListener(mActiveCard, mAdapter.getItem(0), ROTATION_DEGREES,
                    new FlingCardListener.FlingListener() {
                        @Override
                        public void onCardExited(boolean toRight, Object dataObject) {
                            // The exit callback runs first and removal second. Without a host
                            // listener nothing is removed, and the flown-out card stays until the
                            // next rebuild.
                            mActiveCard = null;
                            if (mFlingListener == null) {
                                return;
                            }
                            if (toRight) {
                                mFlingListener.onRightCardExit(dataObject);
                            } else {
                                mFlingListener.onLeftCardExit(dataObject);
                            }
                            mFlingListener.removeFirstObjectInAdapter();
                        }

                        @Override
                        public boolean canExitRight() {
                            return remainLike != 0;
                        }

                        @Override
                        public void onRightExitRefused() {
                            if (mFlingListener != null) {
                                mFlingListener.accessMatchShareFragment();
                            }
                        }

                        @Override
                        public void onClick(Object dataObject) {
                            if (mOnItemClickListener != null) {
                                View card = flingCardListener.frame;
                                int[] cardInWindow = new int[2];
                                card.getLocationInWindow(cardInWindow);
                                int[] contentInWindow = new int[2];
                                // When the root has no content view, the content offset stays (0,
                                // 0) and window coordinates are reported. Example: a card at
                                // window (40, 300) with content at (0, 75) gives oldX 40 and oldY
                                // 225.
                                View content = getRootView().findViewById(android.R.id.content);
                                if (content != null) {
                                    content.getLocationInWindow(contentInWindow);
                                }
                                // 位置相对于界面内容的左上角
                                mOnItemClickListener.onItemClicked(0, dataObject,
                                        cardInWindow[0] - contentInWindow[0], cardInWindow[1] - contentInWindow[1],
                                        card.getWidth(), card.getHeight());
                            }
                        }

                        @Override
                        public void onScroll(float scrollProgressPercent) {
                            if (mFlingListener != null) {
                                mFlingListener.onScroll(scrollProgressPercent);
                            }
                        }
                    });
            mActiveCard.setOnTouchListener(flingCardListener);
        }
    }

    private void placeCard(View card) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) card.getLayoutParams();
        // The space inside the padding. Each card is measured against it exactly, minus the card's
        // margins, following the card's own width and height rules.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                lp.leftMargin + lp.rightMargin, lp.width);
        int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
                lp.topMargin + lp.bottomMargin, lp.height);
        card.measure(widthSpec, heightSpec);

        int w = card.getMeasuredWidth();
        int h = card.getMeasuredHeight();
        // 水平居中，竖直靠上
        int childLeft = getPaddingLeft() + (width - w) / 2 + lp.leftMargin - lp.rightMargin;
        int childTop = getPaddingTop() + lp.topMargin;
        // Only CENTER_VERTICAL gravity is honoured; then the top margin is ignored and the card is
        // centred in the padded height.
        if ((lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
            childTop = getPaddingTop() + (height - h) / 2;
        }
        card.layout(childLeft, childTop, childLeft + w, childTop + h);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FrameLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Cards without params fill the view.
        return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof FrameLayout.LayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new FrameLayout.LayoutParams(p);
    }

    public interface onFlingListener {
        /**
         * Called after each exit callback; the host drops adapter item 0 here, which starts the
         * next rebuild.
         */
        void removeFirstObjectInAdapter();

        void onLeftCardExit(Object dataObject);

        void onRightCardExit(Object dataObject);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        void onAdapterHasEmpty();

        /**
         * Receives progress from -1 to 1 while dragging and 0 when the card springs back.
         */
        void onScroll(float scrollProgressPercent);

        /**
         * 没有喜欢次数时向右拖出卡片
         */
        void accessMatchShareFragment();
    }

    public interface OnItemClickListener {
        /**
         * oldX、oldY 是卡片相对界面内容左上角的位置，oldWidth、oldHeight 是卡片大小（像素）。
         */
        void onItemClicked(int itemPosition, Object dataObject, float oldX, float oldY, float oldWidth, float oldHeight);
    }
}
