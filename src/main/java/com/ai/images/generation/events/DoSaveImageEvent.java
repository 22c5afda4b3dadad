/*
 * Holds the bitmap a subscriber should save, in a public mutable field.
 */
package com.ai.images.generation.events;

import android.graphics.Bitmap;

public class DoSaveImageEvent {
    public Bitmap bitmap;

    public DoSaveImageEvent(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
