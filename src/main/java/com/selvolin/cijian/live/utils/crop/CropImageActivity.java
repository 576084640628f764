/*
 * Does the whole crop in onCreate without showing a view. A bounds-only decode gives the picture's
 * size, and the largest centred rectangle with the asked aspect is chosen. A second decode uses a
 * power-of-two inSampleSize, the centre part is cut from it, and that part is scaled down if it is
 * still too big. The JPEG goes to the EXTRA_OUTPUT Uri. Any exception becomes a Crop.RESULT_ERROR
 * result carrying it, and the activity finishes in both cases.
 */
package com.selvolin.cijian.live.utils.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Started by Crop.start: reads the image, cuts the centred part with the asked aspect (square
 * for asSquare), scales it down to the maximum size, writes it as JPEG to the output Uri and
 * answers RESULT_OK with that Uri, or Crop.RESULT_ERROR with the error.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            // Missing extras read as 0, which crop treats as no aspect and no size limit.
            Bitmap cropped = crop(intent.getData(), intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0),
                    intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0), intent.getIntExtra(Crop.EXTRA_MAX_X, 0),
                    intent.getIntExtra(Crop.EXTRA_MAX_Y, 0));
            OutputStream out = getContentResolver().openOutputStream(output);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                // Closing runs even if compress throws; that exception then reaches the catch
                // below as an error result.
                out.close();
            }
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } catch (Exception e) {
            // The exception travels as a Serializable extra, which Crop.getError casts back.
            setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
        }
        finish();
    }

    private Bitmap crop(Uri source, int aspectX, int aspectY, int maxX, int maxY) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled and no pixels are allocated, so a large picture
        // costs little here.
        options.inJustDecodeBounds = true;
        decode(source, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("无法读取图片");
        }
        // The part to keep, in the picture's own pixels.
        int width = options.outWidth;
        int height = options.outHeight;
        if (aspectX > 0 && aspectY > 0) {
            // Cross-multiplying avoids floats: a picture wider than the aspect loses width,
            // otherwise it loses height. For 4000x3000 at 1:1, 4000 > 3000, so the width becomes
            // 3000.
            if (width * aspectY > height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                height = width * aspectY / aspectX;
            }
        }
        // Decodes at a power-of-two reduction that still keeps the part at least the maximum size.
        int sample = 1;
        // Doubles while one more halving still leaves the part at least the maximum in both
        // directions. For a 3000x3000 part and a 500x500 maximum: 1500 gives 2, 750 gives 4, 375
        // stops, so sample 4 decodes a 750 part.
        while (maxX > 0 && maxY > 0 && width / (sample * 2) >= maxX && height / (sample * 2) >= maxY) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = decode(source, options);
        if (bitmap == null) {
            throw new IOException("无法读取图片");
        }
        // The decoder may round its sizes, so the part is capped at the decoded bitmap before the
        // centred offsets are taken.
        int partWidth = Math.min(width / sample, bitmap.getWidth());
        int partHeight = Math.min(height / sample, bitmap.getHeight());
        Bitmap part = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - partWidth) / 2,
                (bitmap.getHeight() - partHeight) / 2, partWidth, partHeight);
        if (maxX > 0 && maxY > 0 && (partWidth > maxX || partHeight > maxY)) {
            // The smaller ratio fits both limits and keeps the aspect: 750x750 into 500x500 scales
            // by 0.667 to 500x500. Math.max keeps each side at least 1 pixel.
            float scale = Math.min((float) maxX / partWidth, (float) maxY / partHeight);
            part = Bitmap.createScaledBitmap(part, Math.max(1, Math.round(partWidth * scale)),
                    Math.max(1, Math.round(partHeight * scale)), true);
        }
        return part;
    }

    private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        // A null stream and an undecodable one both end as the same IOException.
        if (in == null) {
            throw new IOException("无法读取图片");
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
