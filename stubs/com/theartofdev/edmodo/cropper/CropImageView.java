/*
 * Stand-in for CropImageView of com.theartofdev.edmodo:android-image-cropper, which no registry
 * here serves: shows the given bitmap and crops its largest centred region of the set aspect
 * ratio (no crop window to drag).
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CropImageView extends AppCompatImageView {

    private Bitmap bitmap;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    /**
     * The largest centred region of the aspect ratio, scaled to reqWidth x reqHeight; null
     * without an image.
     */
    public Bitmap getCroppedImage(int reqWidth, int reqHeight) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = w;
        int cropH = (int) ((long) w * aspectRatioY / aspectRatioX);
        if (cropH > h) {
            cropH = h;
            cropW = (int) ((long) h * aspectRatioX / aspectRatioY);
        }
        int left = (w - cropW) / 2;
        int top = (h - cropH) / 2;
        Bitmap result = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, new Rect(left, top, left + cropW, top + cropH),
                new Rect(0, 0, reqWidth, reqHeight), null);
        return result;
    }
}
