/*
 * Carries a bitmap to subscribers of this event in a public field.
 */
package com.ai.images.generation.events;

import android.graphics.Bitmap;

public class SetMaskEvent {
    public Bitmap bitmap;

    public SetMaskEvent(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
