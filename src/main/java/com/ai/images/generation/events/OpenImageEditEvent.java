/*
 * Carries an image URI as a string rather than as a Uri object.
 */
package com.ai.images.generation.events;

public class OpenImageEditEvent {
    public String imageUri;

    public OpenImageEditEvent(String imageUri) {
        this.imageUri = imageUri;
    }
}
