package com.ai.images.generation;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/**
 * The host's MediaStore.Images.Media.getBitmap, as Android 35 runs it: Robolectric's own shadow
 * answers a blank 100 x 100 bitmap for every Uri. Named in robolectric.properties.
 */
@Implements(MediaStore.Images.Media.class)
public class MediaStoreImagesShadow {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        return ImageDecoder.decodeBitmap(ImageDecoder.createSource(cr, url),
                (decoder, info, source) -> decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE));
    }
}
