package com.syvevel.loadkaro.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files and bitmaps for the trip photos.
 */
public class CommonFunctions {

    /**
     * A new file in the external storage's Pictures folder for the camera to write to.
     */
    public static File createImageFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "IMG_" + stamp + ".jpg");
    }

    /**
     * Decodes the image at path, sampled down by powers of two while it stays at least width x
     * height.
     */
    public static Bitmap decodeFile1(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes a copy of the image at path, scaled to fit width x height, to the app's cache and
     * returns the copy's path.
     */
    public static String decodeFile(Context context, String path, int width, int height) throws IOException {
        Bitmap bitmap = decodeFile1(path, width, height);
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File copy = new File(context.getCacheDir(), "scaled_" + new File(path).getName());
        try (FileOutputStream out = new FileOutputStream(copy)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return copy.getAbsolutePath();
    }
}
