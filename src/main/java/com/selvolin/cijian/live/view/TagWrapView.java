/*
 * Places children left to right and starts a new line when the next child would pass the right
 * padding edge, using the same spacing between children and between lines. onMeasure runs this
 * wrapping to find the widest line and the summed line heights. onLayout repeats it with the
 * laid-out width and puts each child at the top of its line. Children set to GONE take no space.
 */
package com.selvolin.cijian.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 标签排版：子控件从左到右排，一行放不下就换行。
 */
public class TagWrapView extends ViewGroup {

    // 标签之间的间距（dp）
    private static final int SPACING_DP = 6;

    private final int spacing;

    public TagWrapView(Context context) {
        this(context, null);
    }

    public TagWrapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagWrapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Converts dp to pixels, rounded to nearest: 6dp at density 2 gives 12px.
        spacing = (int) (SPACING_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, every child goes on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The children get this view's specs less its padding; no margins are taken into
            // account.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The lineWidth > 0 guard puts a child wider than the whole line alone on its own line
            // instead of leaving an empty line.
            if (lineWidth > 0 && lineWidth + spacing + w > maxWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            // With maxWidth 100, spacing 12 and three 40px children: 40, then 92, then 144 > 100
            // wraps the third, so usedWidth is 92.
            lineWidth += (lineWidth > 0 ? spacing : 0) + w;
            lineHeight = Math.max(lineHeight, h);
        }
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;

        // resolveSize takes the exact size under EXACTLY and caps the wanted size at the limit
        // under AT_MOST.
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x already includes the gap after the previous child, so this matches onMeasure's
            // test when the laid-out width equals the measured limit.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            // Moving past the child plus one spacing means the next child's x already includes its
            // gap.
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
