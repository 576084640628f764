/*
 * Draws a network image clipped to a rounded rectangle the size of the view. Each draw rebuilds
 * the clip path from the current width and height, clips the canvas, lets the parent class draw,
 * and then restores the canvas.
 */
package com.selvolin.cijian.live.me.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.selvolin.cijian.live.me.utils.ConvertUtil;

/**
 * 圆角的NetworkImageView：图片按圆角裁剪后绘制。
 */
public class RoundedImageView extends NetworkImageView {

	/** 圆角半径(px)，子类可改 */
	protected float mCornerRadius = ConvertUtil.dip2px(10);

	/**
	 * Reused across draws so that onDraw allocates nothing.
	 */
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		// Restoring to the saved count removes the clip before anything else is drawn on this
		// canvas.
		canvas.restoreToCount(save);
	}
}
