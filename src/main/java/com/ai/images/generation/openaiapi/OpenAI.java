/*
 * Turns a prompt, optionally with a source bitmap, into generated bitmaps through OpenAIAPI.
 * getOpenAIImages picks a variation, edit or create request and runs it on a new thread. It
 * converts each returned item by downloading its URL or decoding its base64 data, depending on
 * resultType, and hands the list to the delegate. An exception or an empty response goes to
 * doOnError instead. The constructor pushes size, format and count into OpenAIAPI once, and
 * resultType must stay equal to that format for the conversion to match.
 */
package com.ai.images.generation.openaiapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ai.images.generation.utils.AIIGUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class OpenAI {
    public interface OpenAIEvents {
        void onResult(ArrayList<OpenAIResult> results);
        void onError(Exception e);
    }
    public static class OpenAIException extends Exception {
        public OpenAIException(String message) {
            super(message);
        }
    }
    /**
     * Pairs a decoded image with the prompt that produced it.
     */
    public static class OpenAIResult {
        protected String inputPromt;
        protected Bitmap resultImage;

        public OpenAIResult(String inputPromt, Bitmap resultImage) {
            this.inputPromt = inputPromt;
            this.resultImage = resultImage;
        }

        public String getInputPromt() {
            return inputPromt;
        }

        public Bitmap getResultImage() {
            return resultImage;
        }
    }

    protected OpenAIAPI openAIAPI;
    protected String resultSize = OpenAIAPI.SIZE1024;
    protected String resultType = OpenAIAPI.RESPONSE_B64JSON;     //"url" or "b64_json"
    protected int resultCount = 1;

    /**
     * Configures the request once; later changes to resultSize or resultCount do not reach
     * openAIAPI.
     */
    public OpenAI() {
        openAIAPI = new OpenAIAPI();
        openAIAPI.setRequestSize(resultSize);
        openAIAPI.setResponseFormat(resultType);
        openAIAPI.setResponseCount(resultCount);
    }

    /**
     * Logs the stack trace and forwards the exception. getOpenAIImages only calls this with a
     * non-null delegate, and the check makes a null one harmless.
     */
    protected void doOnError(OpenAIEvents delegate, Exception e) {
        e.printStackTrace();
        if (delegate != null) {
            delegate.onError(e);
        }
    }

    /**
     * Blocking download and decode, so it must run off the main thread, as it does inside
     * getOpenAIImages. It returns null on an I/O failure or when the bytes are not a decodable
     * image.
     */
    protected Bitmap getImageFromOpenAIServer(String urlStr) {
        try {
            URL url = new URL(urlStr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for an empty URL or a failed download so that the caller can skip the item.
     */
    protected OpenAIResult processImageURL(OpenAIAPI.DataURLItem result, String inputPromt) {
        String urlStr = result.url;
        if (!TextUtils.isEmpty(urlStr)) {
            Bitmap resultImage = getImageFromOpenAIServer(urlStr);
            if (resultImage != null) {
                return new OpenAIResult(inputPromt, resultImage);
            }
        }
        return null;
    }

    /**
     * Any decoding exception is swallowed and turned into null, which drops the item instead of
     * failing the whole batch.
     */
    protected OpenAIResult processImageB64(OpenAIAPI.DataURLItem result, String inputPromt) {
        try {
            Bitmap resultImage = AIIGUtils.B64JSONToBitmap(result.b64_json);
            if (resultImage != null) {
                return new OpenAIResult(inputPromt, resultImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Callbacks run on the worker thread, so a delegate that touches views must post to the main
     * thread. getVariations takes precedence over the bitmap: when it is true the bitmap is used
     * for variations, when it is false a bitmap means an edit, and no bitmap means a plain create.
     */
    public void getOpenAIImages(String inputPromt, Bitmap bitmap, boolean getVariations, OpenAIEvents delegate) {
        if (delegate == null) {
            return;                         //It's not possible to continue without delegate.
        }
        new Thread(()->{
            try {
                OpenAIAPI.CreateImagesResponse response;
                if (getVariations) {
                    response = openAIAPI.getVariations(inputPromt, bitmap);
                } else {
                    if (bitmap != null) {
                        response = openAIAPI.getEditImages(inputPromt, bitmap);
                    } else {
                        response = openAIAPI.getCreateImages(inputPromt);
                    }
                }
                // A null response, or one with no data, is reported as an error. A null data list
                // throws here and also reaches onError through the catch.
                if (response != null && response.data.size() > 0) {
                    ArrayList<OpenAIResult> resultItems = new ArrayList<>();
                    for (OpenAIAPI.DataURLItem dataURLItem : response.data) {
                        OpenAIResult openAIResult;
                        if (TextUtils.equals(resultType, OpenAIAPI.RESPONSE_URL)) {
                            openAIResult = processImageURL(dataURLItem, inputPromt);
                        } else {
                            openAIResult = processImageB64(dataURLItem, inputPromt);        //default
                        }
                        // Failed items are dropped, so onResult can receive fewer results than the
                        // response held, for example one bitmap from two items, or even an empty
                        // list.
                        if (openAIResult != null) {
                            resultItems.add(openAIResult);
                        }
                    }
                    delegate.onResult(resultItems);
                } else {
                    doOnError(delegate, new OpenAIException("Empty OpenAIAPI Response"));
                }
            } catch (Exception e) {
                doOnError(delegate, e);
            }
        }).start();
    }
}
