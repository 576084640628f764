package com.selvolin.cijian.live.login.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Launches the system camera, gallery picker and crop screen, and maps their results back to a
 * cropped file.
 */
public class CameraUtil {

	private final static  String CAMERA_ACTION = MediaStore.ACTION_IMAGE_CAPTURE;
	public final static int CAMERA_PIC = 100;
	public final static int ALBUM_PIC = 101;
	
	public static Uri gotoSysCamera(Activity act){
		Uri uri = null;
		// Both figures are whole megabytes, rounded down; Java heap limit minus native heap in
		// use, e.g. 256 - 255 = 1 MB left, which is below 2 and aborts.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
		int allocatedMemory = (int) (Debug.getNativeHeapAllocatedSize() / 1024 / 1024);
		int surplusMemory = maxMemory - allocatedMemory;
		if(surplusMemory<2){
			Toaster.showShortToast("内存不足,请释放部分内存再试");
			return null;
		}
		Intent camera = new Intent(CAMERA_ACTION);
		// The camera always writes to the same camera.jpg under the root path, so each capture
		// replaces the last one.
		final File cameraFile = new File(getKshareRootPath(act), "camera.jpg");
		if (cameraFile.exists()) {
			// The old capture is removed so that a file that is still present with a nonzero
			// length after return must be a new shot.
			cameraFile.delete();
			try {
				uri = Uri.fromFile(cameraFile);
				camera.putExtra(MediaStore.EXTRA_OUTPUT, uri );
				act.startActivityForResult(camera,CAMERA_PIC);
			} catch (Exception e) {
				e.printStackTrace();
				Toaster.showShortToast("系统图片程序异常");
				uri = null;
			}
		}else{
			// creates the missing parent directories, then retries; when they cannot be made no
			// camera is started and null is returned
			// mkdirs here also makes camera.jpg itself a directory, so on the retry exists() is
			// true and the delete step clears it before the camera is started.
			if (cameraFile.mkdirs())
				uri = gotoSysCamera(act);
		}
		
		return uri;
	}
	
	/**
	 * Does nothing when under 2 MB remain or when starting the picker throws; the caller gets no
	 * signal either way.
	 */
	public static void gotoSysPic(Activity act){
	   try {
	    	int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
			int allocatedMemory = (int) (Debug.getNativeHeapAllocatedSize() / 1024 / 1024);
			int surplusMemory = maxMemory - allocatedMemory;
			if(surplusMemory<2){
				return;
			}
			Intent getImage = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
			act.startActivityForResult(getImage, ALBUM_PIC);
		}catch (Exception e){
			
	    }

	}
	
	/** 剪切大图 */
	public static final int PHOTORESOULT = 4;
	public static File cropPhoto(Activity act,Uri uri){
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// The millisecond timestamp in the name gives each crop its own file, unlike the fixed
		// camera.jpg.
		final File cropFile = new File(getKshareRootPath(act), System.currentTimeMillis()+ "crop.jpg");
		if (cropFile.exists()) {
			cropFile.delete();
		}
		cropFile.getParentFile().mkdirs();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		try {
			act.startActivityForResult(intent, PHOTORESOULT);
		} catch (Exception e) {
			// Null means no crop screen was started, so no PHOTORESOULT result will follow.
			return null;
		}
		return cropFile;
	}
	
	
	/**
	 * Returns the file a crop will write to, or null when the result is not a successful camera or
	 * album pick; photoFile must be the file behind the Uri returned by gotoSysCamera.
	 */
	public static File onActivityResult(int requestCode, int resultCode,
			Intent data, File photoFile,Activity act) {
		switch (requestCode) {
		case CAMERA_PIC: {
			// An empty or missing file means the camera saved nothing, even if it reported
			// success.
			if (photoFile != null && photoFile.length() > 0) {
				if (resultCode == Activity.RESULT_OK) {
					return cropPhoto(act,Uri.fromFile(photoFile));
				}
			}
		}
			break;
		case ALBUM_PIC:
			if (data != null) {
				if (resultCode == Activity.RESULT_OK) {
					return cropPhoto(act,data.getData());
				}
			}
			break;
		}

		
		return null;
	}
	/**
	 * Uses shared external storage when mounted, otherwise the app cache directory; the result
	 * holds no trailing slash.
	 */
	public static String getKshareRootPath(Activity act) {

		String rootPath = null;
		if (checkSdCard()) {
			rootPath = Environment.getExternalStorageDirectory().getPath()
					+ "/kshare/ww";
		} else {
			// sdcard unmounted
			rootPath = act.getCacheDir().getPath() + "/kshare";
		}
		return rootPath;
	}

	public static boolean checkSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) ? true : false;
	}
	
}
