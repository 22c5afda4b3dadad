/*
 * Loads the product configuration JSON, preferring the remote config string and falling back to a
 * bundled raw resource, and maps it with Gson onto SIDsConfig and SIDItem, whose fields match the
 * JSON keys by name.
 */
package com.ai.images.generation.sbp;

import android.content.Context;
import android.text.TextUtils;

import com.ai.images.generation.prefs.RemoteConfigUnit;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SIDParser {

    /**
     * Reads the resource as UTF-8 in 1024-character chunks; the stream is closed in the finally
     * block even when reading throws.
     */
    protected String getFromResourcesJSON(Context context, int jsonFileId) throws IOException {
        InputStream inputStream = context.getResources().openRawResource(jsonFileId);

        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            inputStream.close();
        }

        return writer.toString();
    }

    protected String getFromRemoteJSON(Context context) {
        return RemoteConfigUnit.getSIDsConfig(context);
    }

    /**
     * A non-empty remote value wins; otherwise the resource is read, and if that fails the empty
     * or null remote value is returned.
     */
    public String getConfigJSON(Context context, int jsonFileId) {
        String config = getFromRemoteJSON(context);
        if (TextUtils.isEmpty(config)) {
            try {
                config = getFromResourcesJSON(context, jsonFileId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    /**
     * Returns null when the JSON is malformed, and Gson also yields null for null input, so
     * callers must check the result.
     */
    public SIDParser.SIDsConfig parse(String sidsJSON) {
        try {
            Gson gson = new GsonBuilder().create();
            SIDParser.SIDsConfig sidsConfig = gson.fromJson(sidsJSON, SIDParser.SIDsConfig.class);
            return sidsConfig;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keys missing from the JSON leave the lists and maps null and trial_period zero.
     */
    public static class SIDsConfig {
        private List<SIDItem> sids;
        private HashMap<String, String> trial_text1, trial_text2;
        private int trial_period;


        public int getTrial_period() {
            return trial_period;
        }

        public HashMap<String, String> getTrial_text1() {
            return trial_text1;
        }

        public HashMap<String, String> getTrial_text2() {
            return trial_text2;
        }

        public List<SIDItem> getSids() {
            return sids;
        }

        /**
         * Sorts the same list that getSids returns in place, ascending by order, so both getters
         * show the sorted order afterwards; orders 3, 1, 2 become 1, 2, 3.
         */
        public List<SIDItem> getSidsSorted() {
            Collections.sort(sids, new Comparator<SIDItem>() {
                @Override
                public int compare(SIDItem o1, SIDItem o2) {
                    return o1.getOrder() - o2.getOrder();
                }
            });
            return sids;
        }

    }

    /**
     * One product entry; the three maps hold text keyed by string, as read from the JSON.
     */
    public static class SIDItem {
        private int order;
        private String sid, skut;
        private HashMap<String, String> trialText, purchaseText, buttonText;

        public int getOrder() {
            return order;
        }

        public String getSid() {
            return sid;
        }

        public String getSkut() {
            return skut;
        }

        public HashMap<String, String> getTrialText() {
            return trialText;
        }

        public HashMap<String, String> getPurchaseText() {
            return purchaseText;
        }

        public HashMap<String, String> getButtonText() {
            return buttonText;
        }

    }
}
