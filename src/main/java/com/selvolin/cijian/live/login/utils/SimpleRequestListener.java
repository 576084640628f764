/*
 * Acts as a Volley listener for both outcomes: a failed request is turned into a short toast whose
 * text depends on the error's class, and onResponse does nothing with a successful result.
 */
package com.selvolin.cijian.live.login.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class SimpleRequestListener implements Response.Listener, Response.ErrorListener {

	@Override
	public void onErrorResponse(VolleyError error) {
		// Any exception thrown while building or showing a message is caught and printed, so this
		// callback never throws back into Volley.
		try{
			if(error instanceof NoConnectionError){
				Toaster.showShortToast("手机未连接到网络");
			}else if(error instanceof ServerError){
				// The server's HTTP status code is appended to the message, so a 500 reply shows
				// the text ending in 500.
				int statusCode = error.networkResponse.statusCode;
				Toaster.showShortToast("服务器内部错误，错误码:"+statusCode);
			}else if(error instanceof AuthFailureError || error instanceof ParseError){
				// auth and parse failures are not shown
			}else if(error instanceof TimeoutError){
				Toaster.showShortToast("网路连接超时，请稍后再试");
			}else{
				// Error types not matched above show the error's own message text.
				String message = error.getMessage();
				Toaster.showShortToast(message);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(Object response) {
		
	}

}
