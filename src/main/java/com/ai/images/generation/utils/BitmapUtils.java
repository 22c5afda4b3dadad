/*
 * Loads bitmaps from content URIs or app assets, and builds a copy of a bitmap with one exact
 * color swapped for another.
 */
package com.ai.images.generation.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * IO errors are not caught here and pass to the caller.
     */
    public static Bitmap getBitmapFromContentUri(ContentResolver contentResolver, Uri contentUri) throws IOException {
        Bitmap bitmap;
        bitmap = MediaStore.Images.Media.getBitmap(contentResolver, contentUri);
        return bitmap;
    }

    /**
     * Returns null when the asset cannot be opened or its bytes do not decode as an image.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();

        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap replaceColor(Bitmap src, int fromColor, int targetColor) {
        if (src == null) {
            return null;
        }
        // Source image size
        int width = src.getWidth();
        int height = src.getHeight();
        // One int per pixel is allocated, so a 1024x1024 image needs about 4 MB here.
        int[] pixels = new int[width * height];
        // get pixel array from source

        src.getPixels(pixels, 0, width, 0, 0, width, height);

        // The match is on the full ARGB value, so a pixel that differs only in alpha is not
        // replaced.
        for (int k = 0; k < pixels.length; k++) {
            if (pixels[k] == fromColor) {
                pixels[k] = targetColor;
            }
        }
        // create result bitmap output
        Bitmap result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

        return result;
    }
}
