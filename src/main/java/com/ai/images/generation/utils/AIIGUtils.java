package com.ai.images.generation.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class AIIGUtils {

    /**
     * Decodes a base64 encoded PNG or JPEG, as the images API returns it in b64_json. Returns null
     * when the bytes are not a decodable image.
     */
    public static Bitmap B64JSONToBitmap(String b64Json) {
        byte[] bytes = Base64.decode(b64Json, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
