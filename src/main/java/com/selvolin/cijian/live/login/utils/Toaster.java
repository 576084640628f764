/*
 * Shows toasts from either the calling thread or, for the Activity-taking methods, the activity's
 * UI thread, where the toast is built with the application context. Most methods share the static
 * flag CommonConstants.hasToastInGlobal as a one-at-a-time gate: a toast's view sets it when
 * attached to a window and clears it when detached. While it is set, gated requests are dropped,
 * not queued. The int-resource show and showLayout neither read nor set the flag.
 */
package com.selvolin.cijian.live.login.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnAttachStateChangeListener;
import android.widget.Toast;

import com.selvolin.cijian.live.utils.CommonConstants;
import com.selvolin.cijian.live.utils.Utilities;

import java.text.MessageFormat;

public class Toaster {
	private static final int SHORT_SHORT_DELAY = 1000;
	private static final int SHORT_DELAY = 2000;
	private static final int LONG_DELAY = 3500;

	/**
	 * Posts to the activity's UI thread and shows nothing for a null activity; this path ignores
	 * the hasToastInGlobal gate.
	 */
	private static void show(final Activity context, final int res,
			final int timeLenth) {
		if (context != null) {

			final Context c = context.getApplication();
			context.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(c, res, timeLenth).show();
				}
			});
		}
	}
	
	public static void showShortToast(int resid){
		// The flag is read when the call is made, but it is set only once the view attaches, so
		// two calls made before the first toast appears both pass and both are shown.
		if(!CommonConstants.hasToastInGlobal){
			Toast toast = Toast.makeText(Utilities.getApplicationContext(), resid,
					 Toast.LENGTH_SHORT);
			
			toast.setGravity(Gravity.CENTER, 0, 0);
			
			// Attach sets the shared flag and detach clears it, which keeps the gate in step with
			// the toast actually on screen.
			toast.getView().addOnAttachStateChangeListener(new OnAttachStateChangeListener(){
				@Override
				public void onViewDetachedFromWindow(View v) {
					CommonConstants.hasToastInGlobal = false;
					
				}

				@Override
				public void onViewAttachedToWindow(View v) {
					CommonConstants.hasToastInGlobal = true;
					
				}
				});
			toast.show();
		}
	}
	
	/**
	 * Same gate and centring as the resource-id variant, but the caller supplies the context; the
	 * one-argument overload below passes the context from Utilities.
	 */
	public static void showShortToast(String res,Context context){
		if(!CommonConstants.hasToastInGlobal){
			Toast toast = Toast.makeText(context, res,
					 Toast.LENGTH_SHORT);
			
			toast.setGravity(Gravity.CENTER, 0, 0);
			
			toast.getView().addOnAttachStateChangeListener(new OnAttachStateChangeListener(){
				@Override
				public void onViewDetachedFromWindow(View v) {
					CommonConstants.hasToastInGlobal = false;
					
				}

				@Override
				public void onViewAttachedToWindow(View v) {
					CommonConstants.hasToastInGlobal = true;
					
				}
				});
			toast.show();
		}
	}
	
	public static void showShortToast(String res){
		showShortToast(res, Utilities.getApplicationContext());
		
	}
	
	public static void showLongToast(String res){
		// Differs from the short String variant only in Toast.LENGTH_LONG and the fixed
		// application context; the gate works the same.
		if(!CommonConstants.hasToastInGlobal){
			Toast toast = Toast.makeText(Utilities.getApplicationContext(), res,
					 Toast.LENGTH_LONG);
			
			toast.setGravity(Gravity.CENTER, 0, 0);
			
			toast.getView().addOnAttachStateChangeListener(new OnAttachStateChangeListener(){
				@Override
				public void onViewDetachedFromWindow(View v) {
					CommonConstants.hasToastInGlobal = false;
					
				}

				@Override
				public void onViewAttachedToWindow(View v) {
					CommonConstants.hasToastInGlobal = true;
					
				}
				});
			toast.show();
		}
	}
	
	public static void showLongToast(int resid){
		if(!CommonConstants.hasToastInGlobal){
			Toast toast = Toast.makeText(Utilities.getApplicationContext(), resid,
					 Toast.LENGTH_LONG);
			
			toast.setGravity(Gravity.CENTER, 0, 0);
			
			toast.getView().addOnAttachStateChangeListener(new OnAttachStateChangeListener(){
				@Override
				public void onViewDetachedFromWindow(View v) {
					CommonConstants.hasToastInGlobal = false;
					
				}

				@Override
				public void onViewAttachedToWindow(View v) {
					CommonConstants.hasToastInGlobal = true;
					
				}
				});
			toast.show();
		}
	}

	/**
	 * Shows a caller-built view at the top right, offset 12 and 40, on the UI thread; it does not
	 * touch the gate, so it can appear alongside a gated toast.
	 */
	private static void showLayout(final Activity context,
			final int timeLenth, final View layout) {
		if (context != null) {
			final Context c = context.getApplication();
			context.runOnUiThread(new Runnable() {
				public void run() {
					Toast mtoast = new Toast(c);
					mtoast.setGravity(Gravity.RIGHT | Gravity.TOP, 12, 40);
					mtoast.setDuration(timeLenth);
					mtoast.setView(layout);
					mtoast.show();
				}
			});
		}
	}

	private static void show(final Activity context, final String tip,
			final int timeLenth) {
		// A null activity or an empty or null tip returns before anything is posted.
		if (context != null && !TextUtils.isEmpty(tip)) {

			final Context c = context.getApplication();
			context.runOnUiThread(new Runnable() {
				public void run() {
					// Here the gate is read inside the posted runnable on the UI thread, and the
					// toast keeps its default position.
					if (!CommonConstants.hasToastInGlobal) {
						Toast toast = Toast.makeText(c, tip, timeLenth);
						
						toast.getView().addOnAttachStateChangeListener(new OnAttachStateChangeListener(){
							@Override
							public void onViewDetachedFromWindow(View v) {
								CommonConstants.hasToastInGlobal = false;
								
							}

							@Override
							public void onViewAttachedToWindow(View v) {
								CommonConstants.hasToastInGlobal = true;
								
							}
							});

						toast.show();
					}
				}
			});
		}
	}

	/**
	 * Identical to the String show above except that the toast is centred.
	 */
	private static void showAtCenter(final Activity context,
			final String tip, final int timeLenth) {
		if (context != null && !TextUtils.isEmpty(tip)) {

			final Context c = context.getApplication();
			context.runOnUiThread(new Runnable() {
				public void run() {
					if (!CommonConstants.hasToastInGlobal) {
						Toast toast = Toast.makeText(c, tip, timeLenth);
						
						toast.setGravity(Gravity.CENTER, 0, 0);

						toast.getView().addOnAttachStateChangeListener(new OnAttachStateChangeListener(){
							@Override
							public void onViewDetachedFromWindow(View v) {
								CommonConstants.hasToastInGlobal = false;
								
							}

							@Override
							public void onViewAttachedToWindow(View v) {
								CommonConstants.hasToastInGlobal = true;
								
							}
							});
						
						toast.show();
					}
				}
			});
		}
	}

	public static void showLong(Activity context, int res) {
		show(context, res, Toast.LENGTH_LONG);
	}
	
	public static void showLongAtCenter(Activity context,String txt) {
		showAtCenter(context, txt, Toast.LENGTH_LONG);
	}

	public static void showShortAtCenter(Activity context,String txt) {
		showAtCenter(context, txt, Toast.LENGTH_SHORT);
	}

	public static void showLayoutLong(Activity context, View layout) {
		showLayout(context, Toast.LENGTH_LONG, layout);
	}

	public static void showLayoutShort(Activity context, View layout) {
		showLayout(context, Toast.LENGTH_SHORT, layout);
	}

	/**
	 * Resource-id variants route to the ungated show, while String variants route to the gated
	 * one.
	 */
	public static void showShort(Activity context, int res) {
		show(context, res, Toast.LENGTH_SHORT);
	}

	public static void showLong(Activity context, String tip) {
		show(context, tip, Toast.LENGTH_LONG);
	}

	public static void showShort(Activity context, String tip) {
		show(context, tip, Toast.LENGTH_SHORT);
	}

	public static void showLong(Activity context, String tip, Object... objs) {
		// MessageFormat fills {0}, {1} and so on from objs: tip "{0} of {1}" with 2 and 5 gives "2
		// of 5". A single quote starts a quoted section, and an unbalanced brace throws
		// IllegalArgumentException.
		String text = MessageFormat.format(tip, objs);
		show(context, text, Toast.LENGTH_LONG);
	}

	public static void showShort(Activity context, String tip, Object... objs) {
		String text = MessageFormat.format(tip, objs);
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showLong(Activity context, int res, Object... args) {
		if (context != null) {
			// The activity resolves the resource text before formatting, which is why the null
			// check comes first; a null activity shows nothing.
			String text = context.getString(res);
			showLong(context, text, args);
		}
	}

	public static void showShort(Activity context, int res, Object... args) {
		if (context != null) {
			String text = context.getString(res);
			showShort(context, text, args);
		}
	}

}
