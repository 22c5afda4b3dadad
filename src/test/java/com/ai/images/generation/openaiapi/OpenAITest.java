/*
 * Feeds OpenAI canned JSON by overriding makeCreateImagesAPIRequest in an anonymous OpenAIAPI,
 * then calls getOpenAIImages and records whatever the events callback receives. run waits for the
 * first outcome and returns it, either a result list or an exception. The tests cover an item
 * whose b64_json is not an image, a response without a data array, and URL results downloaded from
 * AppHost's host.
 */
package com.ai.images.generation.openaiapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.images.generation.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenAITest {

    /**
     * A copy-on-write list because the callback may add from another thread while run polls it.
     */
    private final List<Object> outcomes = new CopyOnWriteArrayList<>();

    private final OpenAI.OpenAIEvents events = new OpenAI.OpenAIEvents() {
        @Override
        public void onResult(ArrayList<OpenAI.OpenAIResult> results) {
            outcomes.add(results);
        }

        @Override
        public void onError(Exception e) {
            outcomes.add(e);
        }
    };

    /** An API answering the given JSON to every request. */
    private static OpenAIAPI answering(String json) {
        return new OpenAIAPI() {
            @Override
            protected String makeCreateImagesAPIRequest(String inputData) {
                // Every request gets the same JSON, so no network is involved in the first two
                // tests.
                return json;
            }
        };
    }

    private Object run(OpenAI openAI) {
        openAI.getOpenAIImages("a hill", null, false, events);
        AppHost.waitUntil(() -> !outcomes.isEmpty());
        return outcomes.get(0);
    }

    @Test
    public void undecodableItemsAreDropped() {
        OpenAI openAI = new OpenAI();
        openAI.openAIAPI = answering("{\"created\": 1, \"data\": [{\"b64_json\": \"bm90IGFuIGltYWdl\"}]}");
        // The item that cannot become a bitmap is dropped, and onResult gets an empty list rather
        // than onError being called.
        assertEquals(new ArrayList<>(), run(openAI));
    }

    @Test
    public void responseWithoutDataIsAnError() {
        OpenAI openAI = new OpenAI();
        openAI.openAIAPI = answering("{\"created\": 1}");
        // A response without "data" reaches onError as a NullPointerException.
        assertTrue(run(openAI) instanceof NullPointerException);
    }

    @Test
    public void urlResultsAreDownloaded() {
        AppHost.prepareHost();
        OpenAI openAI = new OpenAI();
        // Both the OpenAI result type and the API's response format are switched to URL, so
        // results are fetched from the URLs that AppHost's host returns.
        openAI.resultType = OpenAIAPI.RESPONSE_URL;
        openAI.openAIAPI.setResponseFormat(OpenAIAPI.RESPONSE_URL);

        @SuppressWarnings("unchecked")
        List<OpenAI.OpenAIResult> results = (List<OpenAI.OpenAIResult>) run(openAI);
        assertEquals(1, results.size());
        assertEquals("a hill", results.get(0).getInputPromt());
        // The prompt is carried into each result, and the downloaded image is 1024 pixels wide.
        assertEquals(1024, results.get(0).getResultImage().getWidth());
    }
}
