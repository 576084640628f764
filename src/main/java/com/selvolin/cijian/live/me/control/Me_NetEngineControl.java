/*
 * Builds and queues the current user's account, image, feedback, report and friend-list requests
 * against endpoint paths read from URLConfigControl's configuration. Each method follows the same
 * path: read the config, join the fixed host with the endpoint path, and append user_id (or
 * from_uid) and token from MeControl's stored record plus its own parameters. It then passes the
 * finished URL to addSignAndOwnUidWithUrl and adds a GsonRequest or MyMultiPartRequest to the
 * given Volley queue, with the one SimpleRequestListener in both listener slots. MeControl must
 * hold a non-null record before any call.
 */
package com.selvolin.cijian.live.me.control;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.selvolin.cijian.live.entity.responseFromUrl.BaseResponseResult;
import com.selvolin.cijian.live.entity.responseFromUrl.GetFriendListFResponseResult;
import com.selvolin.cijian.live.entity.responseFromUrl.MeResponseResult;
import com.selvolin.cijian.live.entity.responseFromUrl.UpdateHeadImageResponseResult;
import com.selvolin.cijian.live.entity.responseFromUrl.UploadBackImageResponseResult;
import com.selvolin.cijian.live.login.control.URLConfigControl;
import com.selvolin.cijian.live.login.utils.MyMultiPartRequest;
import com.selvolin.cijian.live.login.utils.SimpleRequestListener;
import com.selvolin.cijian.live.match.model.PushTmpImage;
import com.selvolin.cijian.live.utils.BitmapUtils;
import com.selvolin.cijian.live.utils.ImageUtils;
import com.selvolin.cijian.live.utils.gson.GsonRequest;

public class Me_NetEngineControl {

	/**
	 * Sends one profile field change as a type/value pair, so a single endpoint serves every
	 * editable field; the reply is parsed only as BaseResponseResult.
	 */
	public static void updateDetailInfo(final RequestQueue requestQueue,
			String type, String value, final SimpleRequestListener requestListener)
	{
		URLConfigControl.getInstance().getURLConfigSharedPreferences();
		String url = "https://api.sample-host.example" + URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getUser().getUpdate_user_detail();
		Uri.Builder builder = Uri.parse(url).buildUpon();
		// appendQueryParameter percent-encodes each key and value, so free text such as the field
		// value needs no manual encoding.
		builder.appendQueryParameter("type", type);
		builder.appendQueryParameter("user_id", MeControl.getInstance().getMe_detailInfo().getUser_id());
		builder.appendQueryParameter("value", value);
		builder.appendQueryParameter("token",MeControl.getInstance().getMe_detailInfo().getToken());
		Uri uri = builder.build();
		// Signing is applied only after every parameter is appended, so the call receives the
		// complete query string; anything appended later would fall outside what it processed.
		url= URLConfigControl.addSignAndOwnUidWithUrl(uri.toString());
		// getPath logs only the endpoint path and leaves the query string, token included, out of
		// the log.
		Log.v("--------", uri.getPath());
		GsonRequest<BaseResponseResult> gsonRequest = new GsonRequest<BaseResponseResult>(url,
				BaseResponseResult.class, requestListener, requestListener);
		// add only enqueues; Volley runs the request on its own threads and calls the listener
		// when it finishes.
		requestQueue.add(gsonRequest);
	}

    /**
     * 更新用户头像
     * @param requestQueue
     * @param imageBitmap bitmap
     * @param requestListener
     */
	public static void updateUserImage(final RequestQueue requestQueue, Bitmap imageBitmap, final SimpleRequestListener requestListener) {


		URLConfigControl.getInstance().getURLConfigSharedPreferences();
		String url = "https://api.sample-host.example" + URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getUser().getUpdate_headimage();
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("user_id", MeControl.getInstance().getMe_detailInfo().getUser_id());
		builder.appendQueryParameter("token",MeControl.getInstance().getMe_detailInfo().getToken());
		Uri uri = builder.build();
		url= URLConfigControl.addSignAndOwnUidWithUrl(uri.toString());
		Log.v("url--------", uri.getPath());

		// getByteCount is the bitmap's in-memory size, not the upload size; a 1080x1080 ARGB_8888
		// bitmap gives 4,665,600 bytes, logged as 4.6656M after two divisions by 1000.
		Log.v("bitmapSize--------",imageBitmap.getByteCount()/1000f/1000f+"M");

		// These bytes, not the bitmap, form the request body, so the length logged next is the
		// upload size.
		byte [] jpgImage = ImageUtils.Bitmap2Bytes(imageBitmap);
		Log.v("jpgSize--------",String.valueOf(jpgImage.length));
        // Sends the bytes as a multipart part named image and parses the reply into
        // UpdateHeadImageResponseResult.
        MyMultiPartRequest<UpdateHeadImageResponseResult> jsonObjRequest = new MyMultiPartRequest<UpdateHeadImageResponseResult>(url,
				UpdateHeadImageResponseResult.class,
				requestListener, requestListener,
				"image", jpgImage,
				null);

        // The same listener object receives both the parsed result and any error.
        requestQueue.add(jsonObjRequest);
    }

	/**
	 * 更新用户封面图片
	 * @param requestQueue
	 * @param imgBitmap bitmap
	 * @param requestListener
     */
	public static void uploadCoverImage(final RequestQueue requestQueue, Bitmap imgBitmap, final SimpleRequestListener requestListener) {

		URLConfigControl.getInstance().getURLConfigSharedPreferences();
		String url = "https://api.sample-host.example" + URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getUser().getAdd_backimage();
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("user_id", MeControl.getInstance().getMe_detailInfo().getUser_id());
		builder.appendQueryParameter("token",MeControl.getInstance().getMe_detailInfo().getToken());

		Uri uri = builder.build();
		url= URLConfigControl.addSignAndOwnUidWithUrl(uri.toString());
		Log.v("url--------", uri.getPath());

		byte [] jpgImage = ImageUtils.Bitmap2Bytes(imgBitmap);
		// Has the same multipart shape as the head image upload, but the reply type is
		// UploadBackImageResponseResult and no size is logged.
		MyMultiPartRequest<UploadBackImageResponseResult> jsonObjRequest = new MyMultiPartRequest<UploadBackImageResponseResult>(url,
				UploadBackImageResponseResult.class,
				requestListener, requestListener,
				"image",jpgImage,
				null);

		requestQueue.add(jsonObjRequest);

	}

	/**
	 * Removes one cover image identified by its URL; this method does not change the backimage
	 * list held in MeControl.
	 */
	public static void deleteCoverImage(final RequestQueue requestQueue, String image_url, final SimpleRequestListener requestListener) {


		URLConfigControl.getInstance().getURLConfigSharedPreferences();
		// Adding and deleting cover images use separate endpoint paths from the user group of the
		// config.
		String url = "https://api.sample-host.example" + URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getUser().getDelete_backimage();
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("user_id", MeControl.getInstance().getMe_detailInfo().getUser_id());
		builder.appendQueryParameter("image_url",image_url);
		builder.appendQueryParameter("token",MeControl.getInstance().getMe_detailInfo().getToken());

		Uri uri = builder.build();
		url= URLConfigControl.addSignAndOwnUidWithUrl(uri.toString());
		Log.v("--------", uri.getPath());
		GsonRequest<BaseResponseResult> gsonRequest = new GsonRequest<BaseResponseResult>(url,
				BaseResponseResult.class, requestListener, requestListener);
		requestQueue.add(gsonRequest);
	}
	

	/**
	 * Takes the old and new values as two parameters alongside user_id and token, and writes no
	 * log line.
	 */
	public static void updatePassword(final RequestQueue requestQueue,
			String old_value, String new_value,final SimpleRequestListener requestListener)
	{
		URLConfigControl.getInstance().getURLConfigSharedPreferences();
		String url = "https://api.sample-host.example" + URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getUser().getUpdate_password();
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("user_id", MeControl.getInstance().getMe_detailInfo().getUser_id());
		builder.appendQueryParameter("old_value", old_value);
		builder.appendQueryParameter("new_value", new_value);
		builder.appendQueryParameter("token",MeControl.getInstance().getMe_detailInfo().getToken());
		Uri uri = builder.build();
		url= URLConfigControl.addSignAndOwnUidWithUrl(uri.toString());
		GsonRequest<BaseResponseResult> gsonRequest = new GsonRequest<BaseResponseResult>(url,
				BaseResponseResult.class, requestListener, requestListener);
		requestQueue.add(gsonRequest);
	}


	
	/**
	 * Submits the new number in value, with the captcha string as its own parameter.
	 */
	public static void updatePhoneNumber(final RequestQueue requestQueue,
                                         String value, String captcha, final SimpleRequestListener requestListener)
	{
		URLConfigControl.getInstance().getURLConfigSharedPreferences();
		String url = "https://api.sample-host.example" + URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getUser().getUpdate_phone_number();
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("user_id", MeControl.getInstance().getMe_detailInfo().getUser_id());
		builder.appendQueryParameter("value", value);
		builder.appendQueryParameter("captcha", captcha);
		builder.appendQueryParameter("token",MeControl.getInstance().getMe_detailInfo().getToken());
		Uri uri = builder.build();
		url= URLConfigControl.addSignAndOwnUidWithUrl(uri.toString());
		Log.v("--------", uri.getPath());
		GsonRequest<BaseResponseResult> gsonRequest = new GsonRequest<BaseResponseResult>(url,
				BaseResponseResult.class, requestListener, requestListener);
		requestQueue.add(gsonRequest);
	}
	
	
	/**
	 * The endpoint comes from the admin group of the config, not the user group; content and
	 * contact are passed through as given.
	 */
	public static void feedBackWithMessage(final RequestQueue requestQueue,
                                           String content, String contact,
                                           final SimpleRequestListener requestListener) {

		URLConfigControl.getInstance().getURLConfigSharedPreferences();
		String url = "https://api.sample-host.example" + URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getAdmin().getFeedback();
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("user_id", MeControl.getInstance().getMe_detailInfo().getUser_id());
		builder.appendQueryParameter("content", content);
		builder.appendQueryParameter("contact", contact);
		builder.appendQueryParameter("token",MeControl.getInstance().getMe_detailInfo().getToken());

		Uri uri = builder.build();
		url= URLConfigControl.addSignAndOwnUidWithUrl(uri.toString());
		Log.v("--------", uri.getPath());
		GsonRequest<BaseResponseResult> gsonRequest = new GsonRequest<BaseResponseResult>(url,
				BaseResponseResult.class, requestListener, requestListener);
		requestQueue.add(gsonRequest);
	}

    /**
     * 举报用户
     * @param requestQueue
     * @param to_uid  被举报者的用户id
     * @param requestListener
     */
	public static void reportUserWithUserId(final RequestQueue requestQueue, String to_uid, final SimpleRequestListener requestListener) {

		URLConfigControl.getInstance().getURLConfigSharedPreferences();
		String url = "https://api.sample-host.example" + URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getAdmin().getReport();
		Uri.Builder builder = Uri.parse(url).buildUpon();
		// Names the sender from_uid rather than user_id, puts the reported user in to_uid, and
		// parses the reply into MeResponseResult.
		builder.appendQueryParameter("from_uid", MeControl.getInstance().getMe_detailInfo().getUser_id());
		builder.appendQueryParameter("to_uid",to_uid);
		builder.appendQueryParameter("token",MeControl.getInstance().getMe_detailInfo().getToken());
		Uri uri = builder.build();
		url= URLConfigControl.addSignAndOwnUidWithUrl(uri.toString());
		// Logs only the path, so neither user id is written to the log.
		Log.v("url--------", uri.getPath());
		GsonRequest<MeResponseResult> gsonRequest = new GsonRequest<MeResponseResult>(url,
				MeResponseResult.class, requestListener, requestListener);
		requestQueue.add(gsonRequest);
	}

    /**
     * 上传临时通信图片
     * @param requestQueue
     * @param image bitmap
     * @param requestListener
     */
	public static void pushTmpImage(final RequestQueue requestQueue, Bitmap image, final SimpleRequestListener requestListener) {

		URLConfigControl.getInstance().getURLConfigSharedPreferences();
		String url = "https://api.sample-host.example" + URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getIm().getPush_tmp_image();
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("user_id", MeControl.getInstance().getMe_detailInfo().getUser_id());
		builder.appendQueryParameter("token",MeControl.getInstance().getMe_detailInfo().getToken());

		Uri uri = builder.build();
		url= URLConfigControl.addSignAndOwnUidWithUrl(uri.toString());

        //转byte
        byte [] data = BitmapUtils.compressToBytes(image,Bitmap.CompressFormat.JPEG);

		// Unlike the uploads above, the endpoint comes from the im group and the bytes come from
		// BitmapUtils with an explicit JPEG format; the reply is parsed into PushTmpImage.
		MyMultiPartRequest<PushTmpImage> jsonObjRequest = new MyMultiPartRequest<PushTmpImage>(url,
                PushTmpImage.class,
				requestListener, requestListener,
				"image", data
                ,null);

		requestQueue.add(jsonObjRequest);
	}


	/**
	 * requestQueue and requestListener are final because the anonymous callback below captures
	 * them.
	 */
	public static void getFriendList(final RequestQueue requestQueue, final SimpleRequestListener requestListener){
		URLConfigControl.getInstance().checkURLConfigSharePreferences(new URLConfigControl.OnBackCheckURLConfig() {
			@Override
			public void todo() {
				URLConfigControl.getInstance().getURLConfigSharedPreferences();
				String url = "https://api.sample-host.example" + URLConfigControl.getInstance().getUrl_main_config().getQueryurl().getFriend().getGet_friends();
				Uri.Builder builder = Uri.parse(url).buildUpon();
				builder.appendQueryParameter("user_id", MeControl.getInstance().getMe_detailInfo().getUser_id());
				builder.appendQueryParameter("token",MeControl.getInstance().getMe_detailInfo().getToken());

				Uri uri = builder.build();
				url= URLConfigControl.addSignAndOwnUidWithUrl(uri.toString());
				Log.v("url--------", uri.getPath());
				GsonRequest<GetFriendListFResponseResult> gsonRequest = new GsonRequest<GetFriendListFResponseResult>(url,
						GetFriendListFResponseResult.class, requestListener, requestListener);
				requestQueue.add(gsonRequest);
			}
		}, requestListener);
	}
}
