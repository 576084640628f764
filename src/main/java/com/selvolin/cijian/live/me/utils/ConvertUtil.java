/*
 * Converts dp values to pixels using the system-wide display density.
 */
package com.selvolin.cijian.live.me.utils;

import android.content.res.Resources;

/**
 * dp与px换算；不需要Context，使用系统的屏幕密度。
 */
public class ConvertUtil {

	/**
	 * dp转px，四舍五入
	 */
	public static int dip2px(float dpValue) {
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive values half up: 3 dp at density 1.5 is 4.5,
		// which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
