/*
 * Static Android helpers for display metrics, unit conversion, bitmap decoding and scaling, and
 * rendering-mode decisions, all read through the application context from Utilities. Density,
 * density dpi and screen width and height are cached in static fields where zero means not yet
 * read, and onConfigurationChanged clears just those four so the next getter re-reads the default
 * display. The screen diagonal and real height are cached separately and survive that reset. The
 * hardware-acceleration and drawing-cache decisions are computed once as tri-state ints, and the
 * drawing cache is turned off whenever hardware acceleration is chosen.
 */
package com.selvolin.cijian.live.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UiUtils {

	/**
	 * SDK level that selects between the two threshold sets in shouldEnableDrawingCache and gates
	 * hardware acceleration entirely.
	 */
	static final int MIN_SDK_LEVEL = 11;
	static final int MIN_HEAP_TO_ENABLE_DRAWING_CACHE_ICS = 32;
	static final int MIN_HEAP_TO_ENABLE_DRAWING_CACHE = 24;
	/**
	 * Compared with DeviceUtil.getPhysicalMemoryKBs, so these are kilobytes, e.g. 320 * 1024 =
	 * 327680 KB; the heap thresholds above are compared with getMemoryClass in megabytes.
	 */
	static final int MIN_PHYSCIAL_MEM_TO_ENABLE_DRAWING_CACHE_ICS = 320 * 1024;
	static final int MIN_PHYSCIAL_MEM_TO_ENABLE_DRAWING_CACHE = 256 * 1024;

	static final int MIN_SYSTEM_PHYSICAL_MEM_TO_ENABLE_HARDWRE_ACCELERATION = 320*1024;
	/**
	 * Compared with MemoryInfo.availMem, which is in bytes: 32 * 1024 * 1024 = 33554432.
	 */
	static final int MIN_SYSTEM_FREE_MEM_TO_ENABLE_HARDWRE_ACCELERATION = 32*1024*1024;
	static final int MIN_MEMORY_CLASS = 48;
	
	private static float sDensity = 0;
	private static int sDensityDpi = 0;
	private static int sScreenWidth = 0;
	private static int sScreenHeight = 0;
	/**
	 * Tri-state cache: -1 not yet computed, 0 false, 1 true; never reset by
	 * onConfigurationChanged.
	 */
	static int sShouldEnableDrawingCache = -1;
	static int sShouldEnableHardwareAcceleration = -1;
	/**
	 * Reused by every getStatusBarHeight call instead of allocating a new Rect.
	 */
	private static Rect sRectStatusBar = new Rect();
	private static double mScreenInches = 0;
	/**
	 * Null means not yet computed; once set it is kept for the process lifetime.
	 */
	private static Integer mRealScreenHeight = null;

    public static Bitmap decodeBitmapWithoutScale(int resId) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        // With scaling off the pixels keep the resource's own size, and the density is then
        // stamped with the display dpi so drawing does not rescale them.
        op.inScaled = false;
        Resources res = Utilities.getApplicationContext().getResources();
		Bitmap bmpDecode = BitmapFactory.decodeResource(res, resId, op);
		// BitmapFactory returns null when the resource cannot be decoded, in which case this call
		// throws NullPointerException.
		bmpDecode.setDensity(res.getDisplayMetrics().densityDpi);
        return bmpDecode;
    }

	public static Bitmap decodeBitmap(final Resources resources,
			final int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		opts.inDither = false;
		// Scales to the density of the passed resources, but the result is stamped with the
		// application display's dpi.
		opts.inScaled = true;

		Bitmap bitmap = BitmapFactory.decodeResource(
				resources, resId, opts);

		bitmap.setDensity(Utilities
				.getApplicationContext().getResources()
				.getDisplayMetrics().densityDpi);
		return bitmap;
	}

	/**
	 * Reads the static mInstance and sets three view fields on it to null; any reflective failure,
	 * including a null instance, is swallowed and the method just returns.
	 */
	public static void destroyIMM() {
		try {
			Class<?> clsIMM = ClassLoader.getSystemClassLoader().loadClass(
					"android.view.inputmethod.InputMethodManager");

			Field fieldInstance = clsIMM.getDeclaredField("mInstance");
			fieldInstance.setAccessible(true);
			Object instance = fieldInstance.get(null);

			Field fieldView = clsIMM.getDeclaredField("mCurRootView");
			fieldView.setAccessible(true);
			fieldView.set(instance, null);

			fieldView = clsIMM.getDeclaredField("mServedView");
			fieldView.setAccessible(true);
			fieldView.set(instance, null);

			fieldView = clsIMM.getDeclaredField("mNextServedView");
			fieldView.setAccessible(true);
			fieldView.set(instance, null);
		} catch (ClassNotFoundException e) {
		} catch (SecurityException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (NoSuchFieldException e) {
		} catch (NullPointerException e) {
		}
	}

	public static int dipToPx(int dip) {
		// Adding 0.5 before truncating rounds to nearest: 3 dip at density 1.5 gives 4.5 + 0.5 = 5
		// px.
		return (int) (dip * getDensity() + 0.5f);
	}

	public static float dipToPxFloat(int dip) {
		// Keeps the same 0.5 offset without truncating, so 10 dip at density 2.0 yields 20.5.
		return (dip * getDensity() + 0.5f);
	}

	public static void disableHardwareAcceleration() {
		// Runs on SDK 11 and up only, invoking the static disable(true) by reflection; every
		// reflective failure is ignored.
		if (Build.VERSION.SDK_INT > 10) {
			try {
				Class<?> _class = ClassLoader.getSystemClassLoader()
						.loadClass("android.view.HardwareRenderer");
				if (_class != null) {
					Method methodDisable = _class.getDeclaredMethod("disable",
							new Class<?>[] { boolean.class });
					methodDisable.setAccessible(true);
					methodDisable.invoke(null, new Object[] { true });
					return;
				}
			} catch (SecurityException e) {
			} catch (ClassNotFoundException e) {
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}

	}

	public static float getDensity() {
		// Zero is the unread sentinel, restored by onConfigurationChanged.
		if (sDensity == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) Utilities.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
					.getMetrics(dm);
			sDensity = dm.density;
		}
		return sDensity;
	}

	public static int getDensityDpi() {
		if (sDensityDpi == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) Utilities.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
					.getMetrics(dm);
			sDensityDpi = dm.densityDpi;
		}
		return sDensityDpi;
	}

	/**
	 * Synchronized so both dimensions are written together by one caller at a time.
	 */
	private static synchronized void initScreenHeightWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) Utilities.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getMetrics(dm);

		sScreenWidth = dm.widthPixels;
		sScreenHeight = dm.heightPixels;
		// Swap makes width the shorter side and height the longer regardless of orientation: a
		// 1920x1080 landscape reading stores width 1080, height 1920.
		if (sScreenHeight < sScreenWidth) {
			int t = sScreenHeight;
			sScreenHeight = sScreenWidth;
			sScreenWidth = t;
		}
	}

	public static int getScreenWidthPixels() {
		if (sScreenWidth == 0) {
			initScreenHeightWidth();
		}
		return sScreenWidth;
	}

	public static int getScreenHeightPixels() {
		if (sScreenHeight == 0) {
			initScreenHeightWidth();
		}
		return sScreenHeight;
	}

	public static int pxToDip(int px) {
		// Rounds to nearest: 45 px at density 1.5 gives 30 + 0.5, truncated to 30 dip.
		return (int) (px / getDensity() + 0.5f);
	}

	/**
	 * Returns null for a null or recycled input, returns the same bitmap when the size already
	 * matches or an argument is invalid, and otherwise returns a new bitmap after recycling the
	 * input, so callers must stop using the bitmap they passed in.
	 */
	public static Bitmap scaleBitmap(Bitmap bmp, int newWidth, int newHeight,
			Bitmap.Config config) {
		if (bmp != null && !bmp.isRecycled()) {
			if ((bmp.getWidth() != newWidth || bmp.getHeight() != newHeight)
					&& bmp != null && newWidth > 0 && newHeight > 0
					&& config != null) {
				Bitmap newBmp = Bitmap.createBitmap(newWidth, newHeight, config);
				newBmp.setDensity(bmp.getDensity());
				Canvas drawingCanvas = new Canvas(newBmp);
				Paint paint = new Paint();
				paint.setDither(true);
				paint.setAntiAlias(true);
				drawingCanvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(),
						bmp.getHeight()), new Rect(0, 0, newWidth, newHeight),
						paint);
				bmp.recycle();
				bmp = newBmp;
			}
		} else {
			bmp = null;
		}
		return bmp;
	}

	public static void setDrawingParameters(View v, boolean bEnablePerformance) {
		if (v != null) {
			// All three flags follow the one boolean, so passing false also marks the view as not
			// drawing.
			v.setWillNotDraw(!bEnablePerformance);
			v.setDrawingCacheEnabled(bEnablePerformance);
			v.setWillNotCacheDrawing(!bEnablePerformance);

			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				vg.setAlwaysDrawnWithCacheEnabled(bEnablePerformance);
			}
		}
	}

	/**
	 * Below SDK 11 it needs more than 262144 KB physical memory and a 24 MB memory class; from 11
	 * on, more than 327680 KB and 32 MB. The answer is fixed after the first call.
	 */
	public static boolean shouldEnableDrawingCache() {
		if (sShouldEnableDrawingCache < 0) {

			// Hardware acceleration and the drawing cache are treated as exclusive: acceleration
			// wins and the cache stays off.
			if (shouldEnableHardwareAcceleration()) {
				sShouldEnableDrawingCache = 0;
			} else {

				ActivityManager am = null;
				if (am == null) {
					am = (ActivityManager) Utilities
							.getApplicationContext().getSystemService(
									Context.ACTIVITY_SERVICE);
				}
				int memClass = am.getMemoryClass();

				if (Build.VERSION.SDK_INT < MIN_SDK_LEVEL) {
					sShouldEnableDrawingCache = (DeviceUtil
							.getPhysicalMemoryKBs() > MIN_PHYSCIAL_MEM_TO_ENABLE_DRAWING_CACHE && memClass >= MIN_HEAP_TO_ENABLE_DRAWING_CACHE) ? 1
							: 0;
				} else {
					sShouldEnableDrawingCache = (DeviceUtil
							.getPhysicalMemoryKBs() > MIN_PHYSCIAL_MEM_TO_ENABLE_DRAWING_CACHE_ICS && memClass >= MIN_HEAP_TO_ENABLE_DRAWING_CACHE_ICS) ? 1
							: 0;
				}
			}
		}
		return sShouldEnableDrawingCache > 0;
	}

	public static boolean shouldEnableHardwareAcceleration() {
		if (sShouldEnableHardwareAcceleration < 0) {
			ActivityManager am = null;
			if (am == null) {
				am = (ActivityManager) Utilities.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
			}
			// Starts at 0 so any failed condition below leaves the answer false.
			sShouldEnableHardwareAcceleration = 0;
			// Every check must pass: SDK 11 or later, physical memory above 327680 KB, memory
			// class at least 48 MB, and more than 32 MB free at the moment of the first call.
			if (Build.VERSION.SDK_INT >= MIN_SDK_LEVEL) {
				if (DeviceUtil.getPhysicalMemoryKBs() > MIN_SYSTEM_PHYSICAL_MEM_TO_ENABLE_HARDWRE_ACCELERATION) {
					ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
					if (am.getMemoryClass() >= MIN_MEMORY_CLASS) {
						am.getMemoryInfo(memInfo);
						if (memInfo.availMem > MIN_SYSTEM_FREE_MEM_TO_ENABLE_HARDWRE_ACCELERATION) {
							sShouldEnableHardwareAcceleration = 1;
						}
					}
				}
			}
		}
		return sShouldEnableHardwareAcceleration > 0;
	}

	public static int spToPx(float sp) {
		return (int) (getDensity() * sp + 0.5f);
	}

	public static int getStatusBarHeight(Activity act) {
		if (act != null) {
			act.getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(sRectStatusBar);
			// The top of the visible display frame is taken as the status bar height; zero or
			// negative yields 0, as does a null activity.
			return sRectStatusBar.top > 0 ? sRectStatusBar.top : 0;
		}
		return 0;
	}

	/**
	 * Only the four display caches are cleared; mScreenInches, mRealScreenHeight and both
	 * tri-state flags keep their values.
	 */
	public static void onConfigurationChanged(Configuration newConfig) {
		sDensity = 0;
		sDensityDpi = 0;
		sScreenWidth = 0;
		sScreenHeight = 0;
	}

	public static double getScreenSizeOfDevice() {
		if (mScreenInches == 0) {
			int width = getScreenWidthPixels();
			int height = getScreenHeightPixels();
			float density = getDensity();
			double diagonalPixels = Math.sqrt(Math.pow(width, 2)
					+ Math.pow(height, 2));

			// Pixels divided by 160 * density: 1080x1920 at density 3 gives sqrt(4852800) ≈ 2202.9
			// / 480 ≈ 4.59 inches.
			mScreenInches = diagonalPixels
					/ (160 * density);
		}
		return mScreenInches;
	}

	/**
	 * 获取屏幕真实高度（含NavigationBar），横屏时取宽度
	 */
	@SuppressLint("NewApi")
	public static int getRealHeight() {
		if (mRealScreenHeight == null) {
			WindowManager windowManager = (WindowManager) Utilities.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			if (mRealScreenHeight != null && mRealScreenHeight.intValue() != -1) {
				return mRealScreenHeight;
			}
			int rotation = display.getRotation();
			// In landscape the physical height is the display's x extent, so x is picked below.
			boolean landscape = (Surface.ROTATION_270 == rotation || Surface.ROTATION_90 == rotation);

			Point size = new Point();
			// SDK 17 and up reads the real size directly; older versions try getRawWidth or
			// getRawHeight by reflection and on any exception fall back to getSize.
			if (Build.VERSION.SDK_INT >= 17) {
				display.getRealSize(size);
				mRealScreenHeight = landscape ? size.x : size.y;
			} else {
				try {
					Method mt = landscape ? Display.class
							.getMethod("getRawWidth")
							: Display.class.getMethod("getRawHeight");
					mRealScreenHeight = (Integer) mt.invoke(display);
				} catch (Exception e) {
					display.getSize(size);
					mRealScreenHeight = landscape ? size.x : size.y;
				}
			}
			// A null or zero result falls back to the cached longer screen side from
			// getScreenHeightPixels.
			if (null == mRealScreenHeight || mRealScreenHeight.intValue() == 0) {
				mRealScreenHeight = getScreenHeightPixels();
			}

		}
		return mRealScreenHeight;
	}
}
