/*
 * Holds IMAGE_OPEN_IMAGE or IMAGE_OPEN_CAMERA. The constructor always overwrites the field's
 * default, even when it is passed null.
 */
package com.ai.images.generation.events;

public class OpenImageEvent {
    public enum ImageOpenType {
        IMAGE_OPEN_IMAGE,
        IMAGE_OPEN_CAMERA
    }

    public ImageOpenType imageOpenType = ImageOpenType.IMAGE_OPEN_IMAGE;

    public OpenImageEvent(ImageOpenType imageOpenType) {
        this.imageOpenType = imageOpenType;
    }
}
