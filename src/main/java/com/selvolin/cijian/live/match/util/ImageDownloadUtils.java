/*
 * Puts network images into an ImageView and provides a helper for downsampled resource decoding.
 * Each show method first asks the BitmapCache for the URL and, on a miss, queues a Volley
 * ImageRequest whose listener stores the raw bitmap in that cache before displaying it. Callers
 * must set the view's tag to the URL first: both the cache path and the network callback compare
 * that non-null tag with the URL, and draw only on a match. Rounding through RoundedDrawable is
 * applied to a copy at display time, so cached bitmaps stay square.
 */
package com.selvolin.cijian.live.match.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.selvolin.cijian.live.entity.CornerRadius;
import com.selvolin.cijian.live.im.utils.VolleyUtils;
import com.selvolin.cijian.live.me.utils.BitmapCache;
import com.selvolin.cijian.live.utils.Utilities;

public class ImageDownloadUtils {
    
    public static void showImageForAny(final ImageView view, final String url) {
        
        // A fresh cache is created on each call; all caches share one memory cache backed by the
        // SD card, so an image stored earlier is still found and not fetched again.
        showImageForAny(view, url, null, new BitmapCache());
        
    }
    
    public static void showImageForAny(final ImageView view, final String url, final CornerRadius cornerRadius) {
        
        showImageForAny(view, url, cornerRadius, new BitmapCache());
        
    }
    
    /**
     * 加载任意图片
     * 
     * @param view
     * @param url
     * @param bitmapCache
     */
    public static void showImageForAny(final ImageView view, final String url, final BitmapCache bitmapCache) {
        
        showImageForAny(view, url, null, bitmapCache);
        
    }
    
    /**
     * 加载任意图片
     * 
     * @param view
     * @param url
     * @param bitmapCache
     */
    public static void showImageForAny(final ImageView view, final String url, final CornerRadius cornerRadius,
            final BitmapCache bitmapCache) {
        Bitmap bitmap = null;
        bitmap = bitmapCache.getBitmap(url);
        
        if (bitmap != null) {
            if (view.getTag().equals(url)) {
                
                // A null cornerRadius means the bitmap is shown with square corners; the cached
                // bitmap is never replaced by its rounded copy.
                if (cornerRadius != null) {
                    bitmap = CornerRadiusBitmapFromBitmap(bitmap, cornerRadius);
                }
                
                view.setImageBitmap(bitmap);
                
            }
        } else {
            // On a cache miss nothing is drawn now; the view keeps whatever it showed until the
            // request completes.
            readImageFormNetToCache(url, view, cornerRadius, bitmapCache);
        }
        
    }
    
    /**
     * 从互联网读取图片
     * 
     * @param requestUrl
     * @param view
     * @param bitmapCache
     */
    public static void readImageFormNetToCache(final String requestUrl, final ImageView view,
            final CornerRadius cornerRadius, final BitmapCache bitmapCache) {
        // Volley scales the response to fit within 400 by 400 and decodes it as RGB_565, two bytes
        // per pixel with no alpha channel.
        ImageRequest newRequest = new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            
            @Override
            public void onResponse(Bitmap response) {
                
                // The tag is re-read when the response arrives, so a view since reassigned to
                // another URL is not overwritten, and that response is not cached either.
                if (view.getTag().equals(requestUrl)) {
                    // The unrounded response is cached, so later callers can apply their own
                    // corner radius to it.
                    bitmapCache.putBitmap(requestUrl, response);
                    Bitmap bitmap = response;
                    
                    if (cornerRadius != null) {
                        bitmap = CornerRadiusBitmapFromBitmap(response, cornerRadius);
                    }
                    view.setImageBitmap(bitmap);
                    
                }
            }
        }, 400, 400, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            
            // A failed request does nothing, so the view keeps its previous image.
            @Override
            public void onErrorResponse(VolleyError error) {
                
            }
        });
        
        // The queue is fetched with the application context rather than the view's context.
        VolleyUtils.getQueue(Utilities.getApplicationContext()).add(newRequest);
        
    }
    
    /**
     * 加载圆形图片
     * 
     * @param view
     * @param url
     */
    public static void showImageForCircle(final ImageView view, final String url) {
        
        showImageForCircle(view, url, new BitmapCache());
        
    }
    
    /**
     * 加载圆形图片
     * 
     * @param view
     * @param url
     * @param bitmapCache
     */
    public static void showImageForCircle(final ImageView view, final String url, final BitmapCache bitmapCache) {
        
        Bitmap bitmap = null;
        bitmap = bitmapCache.getBitmap(url);
        
        if (bitmap != null) {
            if (view.getTag().equals(url)) {
                // The bitmap's width is passed to CornerRadius, so the radius scales with the
                // image size.
                CornerRadius cornerRadius = new CornerRadius(bitmap.getWidth());
                bitmap = CornerRadiusBitmapFromBitmap(bitmap, cornerRadius);
                view.setImageBitmap(bitmap);
                // The grandparent is asked to lay out again, so the view must sit at least two
                // levels deep in the hierarchy.
                view.getParent().getParent().requestLayout();
            }
        } else {
            
            readCircleImageFormNetToCache(url, view, bitmapCache);
        }
        
    }
    
    /**
     * 从互联网读取圆行图片
     * 
     * @param requestUrl
     * @param view
     * @param bitmapCache
     */
    public static void readCircleImageFormNetToCache(final String requestUrl, final ImageView view,
            final BitmapCache bitmapCache) {
        ImageRequest newRequest = new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            
            @Override
            public void onResponse(Bitmap response) {
                if (view.getTag().equals(requestUrl)) {
                    bitmapCache.putBitmap(requestUrl, response);
                    // Same width-based radius as the cached path, so a circle looks the same
                    // whether it came from cache or network.
                    CornerRadius cornerRadius = new CornerRadius(response.getWidth());
                    Bitmap bitmap = CornerRadiusBitmapFromBitmap(response, cornerRadius);
                    view.setImageBitmap(bitmap);
                    view.getParent().getParent().requestLayout();
                }
                
            }
        }, 400, 400, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                
            }
        });
        
        VolleyUtils.getQueue(Utilities.getApplicationContext()).add(newRequest);
        
    }
    
    /**
     * 圆角图片处理类
     * 
     * @param bitmap
     * @param cornerRadius
     * @return
     */
    public static Bitmap CornerRadiusBitmapFromBitmap(final Bitmap bitmap, final CornerRadius cornerRadius) {
        // Corner radii are passed in top-left, top-right, bottom-right, bottom-left order;
        // toBitmap renders the rounded drawable into a new bitmap, leaving the input untouched.
        RoundedDrawable roundedDrawable = RoundedDrawable.fromBitmap(bitmap);
        roundedDrawable.setCornerRadius(cornerRadius.getTopLeft(), cornerRadius.getTopRight(),
                cornerRadius.getBottomRight(), cornerRadius.getBottomLeft());
        return roundedDrawable.toBitmap();
    }
    
    public static Bitmap decodeSampleBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding only bounds fills outWidth and outHeight without allocating pixels; the flag
        // must be reset before the second decode or no bitmap would be returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // 调用calculateInSampleSize方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
    
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        // An image already within the requested size on both sides keeps a sample size of 1,
        // meaning no downscaling.
        int inSampleSize = 1;
        // Example: a 1000 by 800 image with a 200 by 200 request gives halves 500 and 400; the
        // sample size grows 1 to 2 to 4 and stops since 400/4 is below 200, so decoding yields 250
        // by 200, never below the request.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // 取2的幂作为inSampleSize，保证缩放后的宽和高都不小于目标的宽和高
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        
        return inSampleSize;
    }
}
