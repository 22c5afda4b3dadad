/*
 * Sends image requests to the OpenAI images endpoints over HttpURLConnection and turns their JSON
 * replies into CreateImagesResponse objects. createConnection opens an authorized POST. One of
 * three make…Request methods then writes the body, either JSON for generation or multipart with a
 * PNG for edits and variations, and readResponse drains the reply for parseResponse to map with
 * Gson. The size, response format and count fields are shared by all three requests and read at
 * send time, so setters must run before a call to take effect. The get… methods block the calling
 * thread, while createImagesRequest runs generation on a new thread and reports through
 * CreateImagesEvents.
 */
package com.ai.images.generation.openaiapi;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class OpenAIAPI {

    private static final String TAG = "OpenAIAPI";

    /**
     * Values for the size field of every request; requestSize starts at SIZE512.
     */
    public static final String SIZE256 = "256x256";
    public static final String SIZE512 = "512x512";
    public static final String SIZE1024 = "1024x1024";

    /**
     * Values for the response_format field; the DataURLItem field of the same name carries each
     * returned image.
     */
    public static final String RESPONSE_URL = "url";
    public static final String RESPONSE_B64JSON = "b64_json";

    /**
     * Sent by createConnection as a bearer token in the Authorization header of every request.
     */
    private static final String API_KEY = "YOUR_OPENAI_API_KEY";
    private static final String ORG_ID = "YOUR_OPENAI_ORG_ID";
    private String requestSize = SIZE512;
    private String responseFormat = RESPONSE_URL;
    /**
     * Number of images asked for (the n field); setResponseCount keeps it within 1 to 10, while
     * this default of 2 is set directly.
     */
    private int responseCount = 2;
    // Base of the images API; the system property openai.api.base points it at another server.
    private final String apiBase = System.getProperty("openai.api.base", "https://api.openai.com");

    public OpenAIAPI() {
    }
    /**
     * Opens a POST connection with input and output enabled, asking for JSON and carrying the
     * bearer key; callers must add their own Content-Type and write the body before reading. No
     * timeouts are set here.
     */
    protected HttpURLConnection createConnection(String strApiURL) throws IOException {
        URL url = new URL(strApiURL);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Authorization", "Bearer " + API_KEY);
        return conn;
    }

    /**
     * Joins the reply's lines without their line breaks, which leaves the JSON meaning intact. Any
     * failure, including an HTTP error status for which getInputStream throws, is printed and
     * yields an empty string, so callers cannot tell a failed request from an empty reply.
     */
    protected String readResponse(HttpURLConnection conn) {
        String strResponse = "";
        StringBuilder sb = new StringBuilder();
        try {
            InputStream in = new BufferedInputStream(conn.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            strResponse = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the reply's stream and the socket, read or not.
            conn.disconnect();
        }
        return strResponse;
    }

    /**
     * Posts a JSON body to the generations endpoint; with the defaults and prompt cat it sends
     * prompt "cat", response_format "url", n 2 and size "512x512". Returns the raw reply, or an
     * empty string when anything fails, since exceptions are printed and swallowed here.
     */
    protected String makeCreateImagesAPIRequest(String inputData) {
        String strResponse = "";
        String apiURL = apiBase + "/v1/images/generations";
        try {
            HttpURLConnection conn = createConnection(apiURL);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            try (OutputStream out = (conn.getOutputStream())){
                // the prompt is serialized by Gson so quotes and control characters are escaped
                String str = "{\n" +
                        "  \"prompt\": " + new Gson().toJson(inputData) + ",\n" +
                        "  \"response_format\": \"" + responseFormat + "\",\n" +
                        "  \"n\": " + responseCount + ",\n" +
                        "  \"size\": \"" + requestSize + "\"\n" +
                        "}";
                // Encoded explicitly as UTF-8 to match the charset declared in Content-Type.
                byte[] input = str.getBytes(StandardCharsets.UTF_8);
                out.write(input, 0, input.length);
            }

            // Writing the body has already opened the connection, so this call has no further
            // effect; readResponse then waits for the reply.
            conn.connect();
            strResponse = readResponse(conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResponse;
    }

    /**
     * Builds a form-urlencoded string: each key and value is URL-encoded as UTF-8 and pairs are
     * joined by &, in HashMap iteration order. For n=2 and size=512x512 it gives n=2&size=512x512
     * in either order; a space in a value becomes +, and an empty map gives an empty string.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Posts the prompt and a PNG of the given bitmap as multipart/form-data to the edits endpoint
     * and returns the raw reply, or an empty string on any failure.
     */
    protected String makeEditImagesAPIRequest(String inputData, Bitmap maskImage) {
        String strResponse = "";
        String apiURL = apiBase + "/v1/images/edits";
        final String twoHyphs = "--";
        // The boundary embeds the current time in milliseconds so it is unlikely to occur inside
        // the PNG bytes; each part opens with -- plus the boundary, and the body ends with -- plus
        // the boundary plus --.
        final String boundary = "*****" + System.currentTimeMillis() + "*****";
        final String END_LINE = "\r\n";
        try {
            HttpURLConnection conn = createConnection(apiURL);

            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            try (OutputStream out = (conn.getOutputStream())){
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The bitmap is encoded to PNG in memory first; the quality argument 80 is ignored
                // for this lossless format.
                maskImage.compress(Bitmap.CompressFormat.PNG, 80, bos);
                byte[] image_data = bos.toByteArray();

                    // Text fields sent after the image; HashMap gives them no fixed order, which
                    // multipart parts do not require.
                    HashMap<String, String> postDataParams = new HashMap<String, String>();
                    postDataParams.put("prompt", inputData);
                    postDataParams.put("response_format", responseFormat);
                    postDataParams.put("n", "" + responseCount);
                    postDataParams.put("size", requestSize);

                    // multipart body: the image part first, then one text part per parameter
                    DataOutputStream dataOS = new DataOutputStream(out);
                    dataOS.writeBytes(twoHyphs + boundary + END_LINE);
                    dataOS.writeBytes("Content-Disposition: form-data; name=\"image\"; filename=\"" + "image.png" + "\"" + END_LINE);
                    dataOS.writeBytes("Content-Type: image/png" + END_LINE);
                    dataOS.writeBytes("Content-Transfer-Encoding: binary" + END_LINE);
                    dataOS.writeBytes(END_LINE);
                    dataOS.write(image_data);
                    dataOS.writeBytes(END_LINE);

                    Set<String> keySet = postDataParams.keySet();
                    Iterator<String> it = keySet.iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        String value = postDataParams.get(key);
                        dataOS.writeBytes(twoHyphs + boundary + END_LINE);
                        dataOS.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + END_LINE);
                        dataOS.writeBytes("Content-Type: " + "text/plain" + END_LINE);
                        dataOS.writeBytes(END_LINE);
                        // UTF-8, as writeBytes keeps only the low byte of each char
                        dataOS.write(value.getBytes(StandardCharsets.UTF_8));
                        dataOS.writeBytes(END_LINE);
                    }
                    // The closing delimiter, with -- after the boundary, marks the end of the
                    // multipart body.
                    dataOS.writeBytes(twoHyphs + boundary + twoHyphs + END_LINE);

            }


            conn.connect();
            strResponse = readResponse(conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResponse;
    }

    /**
     * Same multipart layout as the edit request, sent to the variations endpoint with the image
     * followed by the format, count and size fields.
     */
    protected String makeVariationsAPIRequest(String inputData, Bitmap maskImage) {
        String strResponse = "";
        String apiURL = apiBase + "/v1/images/variations";
        final String twoHyphs = "--";
        final String boundary = "*****" + System.currentTimeMillis() + "*****";
        final String END_LINE = "\r\n";
        try {
            HttpURLConnection conn = createConnection(apiURL);

            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            try (OutputStream out = (conn.getOutputStream())){
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                maskImage.compress(Bitmap.CompressFormat.PNG, 80, bos);
                byte[] image_data = bos.toByteArray();

                HashMap<String, String> postDataParams = new HashMap<String, String>();
                postDataParams.put("response_format", responseFormat);
                postDataParams.put("n", "" + responseCount);
                postDataParams.put("size", requestSize);

                DataOutputStream dataOS = new DataOutputStream(out);
                dataOS.writeBytes(twoHyphs + boundary + END_LINE);
                dataOS.writeBytes("Content-Disposition: form-data; name=\"image\"; filename=\"" + "image.png" + "\"" + END_LINE);
                dataOS.writeBytes("Content-Type: image/png" + END_LINE);
                dataOS.writeBytes("Content-Transfer-Encoding: binary" + END_LINE);
                dataOS.writeBytes(END_LINE);
                dataOS.write(image_data);
                dataOS.writeBytes(END_LINE);

                Set<String> keySet = postDataParams.keySet();
                Iterator<String> it = keySet.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = postDataParams.get(key);
                    dataOS.writeBytes(twoHyphs + boundary + END_LINE);
                    dataOS.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + END_LINE);
                    dataOS.writeBytes("Content-Type: " + "text/plain" + END_LINE);
                    dataOS.writeBytes(END_LINE);
                    dataOS.writeBytes(value);
                    dataOS.writeBytes(END_LINE);
                }
                dataOS.writeBytes(twoHyphs + boundary + twoHyphs + END_LINE);

            }


            conn.connect();
            strResponse = readResponse(conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResponse;
    }

    /**
     * Maps reply JSON onto CreateImagesResponse; the empty string the request methods return on
     * failure gives null, and malformed JSON makes Gson throw JsonSyntaxException to the caller.
     */
    protected CreateImagesResponse parseResponse(String jsonResp) {
        Gson gson = (new GsonBuilder()).create();
        return gson.fromJson(jsonResp, CreateImagesResponse.class);
    }

    /**
     * Blocks until the reply arrives, so it must not run on Android's main thread, where network
     * access is refused.
     */
    public CreateImagesResponse getCreateImages(String inputData) {
        return parseResponse(makeCreateImagesAPIRequest(inputData));
    }

    public CreateImagesResponse getEditImages(String inputData, Bitmap maskImage) {
        return parseResponse(makeEditImagesAPIRequest(inputData, maskImage));
    }

    public CreateImagesResponse getVariations(String inputData, Bitmap maskImage) {
        return parseResponse(makeVariationsAPIRequest(inputData, maskImage));
    }


    /**
     * Starts a new thread per call and delivers the parsed result on that background thread, so UI
     * work in onResult must be posted to the main thread. Network failures are swallowed inside
     * makeCreateImagesAPIRequest, so onResult may receive null; onError fires for parse failures
     * and for exceptions thrown by onResult itself.
     */
    public void createImagesRequest(String inputData, CreateImagesEvents createImagesEvents) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String result = makeCreateImagesAPIRequest(inputData);
                    Gson gson = (new GsonBuilder()).create();
                    CreateImagesResponse resp = gson.fromJson(result, CreateImagesResponse.class);
                    if (createImagesEvents != null) {
                        createImagesEvents.onResult(resp);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    if (createImagesEvents != null) {
                        createImagesEvents.onError(e);
                    }
                }
            }
        });
        t.start();
    }


    /**
     * One returned image; Gson keeps the empty-string default for whichever field the reply leaves
     * out.
     */
    public static class DataURLItem{
        public String url = "";
        public String b64_json = "";
    }
    /**
     * Top-level reply; data stays null when the reply has no data array, so callers must check it
     * before iterating.
     */
    public static class CreateImagesResponse{
        public long created = 0;
        public ArrayList<DataURLItem> data;
    }

    public interface CreateImagesEvents{
        void onResult(CreateImagesResponse resp);
        void onError(Exception ex);
    }

    public String getRequestSize() {
        return requestSize;
    }

    /**
     * Not validated; the value goes into every request as given, and the SIZE constants are the
     * choices offered.
     */
    public void setRequestSize(String requestSize) {
        this.requestSize = requestSize;
    }

    public String getResponseFormat() {
        return responseFormat;
    }

    public void setResponseFormat(String responseFormat) {
        this.responseFormat = responseFormat;
    }

    public int getResponseCount() {
        return responseCount;
    }

    /**
     * Clamps to 1..10: 0 or -3 becomes 1, 15 becomes 10, and 4 stays 4.
     */
    public void setResponseCount(int responseCount) {
        this.responseCount = responseCount;
        if (this.responseCount < 1)
            this.responseCount = 1;
        if (this.responseCount > 10)
            this.responseCount = 10;
    }
}
