/*
 * Carries the mask bitmap that EditFragment builds and posts when editing finishes.
 */
package com.ai.images.generation.events;

import android.graphics.Bitmap;

public class EditDoneEvent {
    public Bitmap bitmap;

    public EditDoneEvent(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
