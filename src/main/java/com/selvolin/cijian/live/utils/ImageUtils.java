/*
 * Bitmap helpers that work on pixels in memory: a circular crop drawn through a PorterDuff SRC_IN
 * mask, JPEG compression into a byte array, and a separable box blur. The blur copies the bitmap's
 * ARGB ints into an array. It runs boxBlur once along the rows into a second array, then once down
 * the columns back into the first, and writes the result back into the bitmap. clamp supplies the
 * edge pixels for windows that run past either end of a line. No state is kept between calls.
 */
package com.selvolin.cijian.live.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers: round head images, JPEG bytes for uploads, blurred backgrounds.
 */
public class ImageUtils {

    /** The bitmap scaled into a circle of the given diameter, transparent outside it. */
    public static Bitmap createCircleImage(Bitmap source, int diameter) {
        Bitmap target = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The opaque circle drawn first becomes the mask: with SRC_IN, the next draw keeps source
        // pixels only where this circle already has alpha, so the corners stay transparent.
        canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // A null source rect stretches the whole source into the diameter square, so a non-square
        // image is squeezed rather than cut.
        canvas.drawBitmap(source, null, new Rect(0, 0, diameter, diameter), paint);
        return target;
    }

    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 of 100; JPEG has no alpha channel, so transparent areas are not kept in these
        // bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * A box-blurred copy (radius in pixels, one horizontal and one vertical pass). With
     * canReuseInBitmap the source itself is blurred, if it is mutable. Null gives null.
     */
    public static Bitmap blurImageAmeliorate(Bitmap source, int radius, boolean canReuseInBitmap) {
        if (source == null) {
            return null;
        }
        // An immutable source is never written; the copy is ARGB_8888 and mutable so that
        // setPixels below can store the result.
        Bitmap bitmap = canReuseInBitmap && source.isMutable()
                ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        // A radius of 0 or less returns the bitmap, copied or not, without blurring it.
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] pass = new int[w * h];
        // First pass: h rows of length w, neighbouring pixels 1 apart, rows starting w apart,
        // written into pass.
        boxBlur(pixels, pass, w, h, radius, 1, w);
        // Second pass with the roles swapped: w columns of length h, pixels w apart, columns
        // starting 1 apart, reading pass and writing back into pixels.
        boxBlur(pass, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs lines of length `length` (pixels `step` apart); `lines` lines start `lineStep` apart.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the window for position 0; negative indices clamp to pixel 0, so the edge
            // pixel counts radius+1 times. With radius 2, indices -2..2 read pixels 0,0,0,1,2.
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                // Alpha uses >>> so a set top bit gives 0..255 rather than a negative value; the
                // other channels are masked to 8 bits.
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            int window = radius * 2 + 1;
            for (int i = 0; i < length; i++) {
                // Writes the average before sliding; integer division truncates, so a sum of 1003
                // over a window of 5 gives 200.
                out[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                // Slides one step by adding the clamped pixel at i+radius+1 and dropping the one
                // at i-radius, so the sums always cover exactly window entries and each line costs
                // the same whatever the radius.
                int add = in[start + clamp(i + radius + 1, length) * step];
                int drop = in[start + clamp(i - radius, length) * step];
                a += (add >>> 24) - (drop >>> 24);
                r += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                b += (add & 0xff) - (drop & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        // Pins the index into 0..length-1, so out-of-range positions repeat the edge pixel.
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
