/*
 * Starts GenerateResultActivity with an intent that carries a generation id and, optionally, a
 * from-history flag. Each run is backed either by an entry stored in History or by a generation
 * handed directly to AppHost's service. The tests cover showing a history image, a live result
 * that arrives after launch, an error that was stored before the activity bound, and a result that
 * arrived while the activity was stopped. shownImage polls the preview ImageView until it holds a
 * bitmap.
 */
package com.ai.images.generation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ai.images.generation.AppHost;
import com.ai.images.generation.R;
import com.ai.images.generation.db.History;
import com.ai.images.generation.db.HistoryEntry;
import com.ai.images.generation.openaiapi.OpenAI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Executors;

/**
 * The result activity shows a generation from history, or the service's result once it comes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenerateResultActivityTest {

    /**
     * setup drives the activity through create, start and resume, so the service binding and first
     * display have begun when this returns.
     */
    private static GenerateResultActivity start(String generateID, Boolean fromHistory) {
        return build(generateID, fromHistory).setup().get();
    }

    private static ActivityController<GenerateResultActivity> build(String generateID, Boolean fromHistory) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenerateResultActivity.class);
        intent.putExtra("KEY_GENERATE_ID", generateID);
        // A null flag leaves the extra out entirely rather than writing false, so the tests can
        // cover the missing-key case.
        if (fromHistory != null) {
            intent.putExtra("KEY_FROM_HISTORY", fromHistory);
        }
        return Robolectric.buildActivity(GenerateResultActivity.class, intent);
    }

    /** Starts a generation in the service and returns its history entry. */
    private static HistoryEntry startGeneration() {
        HistoryEntry entry = new HistoryEntry();
        entry.setDataID(HistoryEntry.generateID());
        entry.setInput_promt("a lighthouse");
        // The generation goes to the service directly, not through the UI, so the activity has to
        // find it by id alone.
        AppHost.service.startGenerate(entry, null, false);
        return entry;
    }

    private static Bitmap shownImage(GenerateResultActivity activity) {
        // The image is set asynchronously after binding or after the result arrives, hence the
        // poll before reading it.
        AppHost.waitUntil(() -> AppHost.image(activity.findViewById(R.id.preview)) != null);
        return AppHost.image((ImageView) activity.findViewById(R.id.preview));
    }

    @Test
    public void fromHistoryShowsTheStoredImage() throws Exception {
        AppHost.prepareHost();
        HistoryEntry entry = new HistoryEntry();
        entry.setDataID(HistoryEntry.generateID());
        Bitmap image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // The history write runs on its own thread, and get() blocks until it returns. The test
        // requires it to report true before the activity is launched.
        assertTrue(Executors.newSingleThreadExecutor().submit(() -> new History().addToHistoryService(
                RuntimeEnvironment.getApplication(), entry, new OpenAI.OpenAIResult("p", image))).get());

        assertNotNull(shownImage(start(entry.getDataID(), true)));
    }

    @Test
    public void freshGenerationShowsTheResultOnceItComes() {
        AppHost.prepareHost();
        HistoryEntry entry = startGeneration();

        GenerateResultActivity activity = start(entry.getDataID(), null);

        assertNotNull(shownImage(activity));
    }

    @Test
    public void errorStoredBeforeBindingIsToastedAndCleared() {
        AppHost.prepareHost();
        // Pointing the base at an unknown images path makes the request fail, so the service
        // stores an error instead of an image.
        System.setProperty("openai.api.base", AppHost.imagesApi.baseUrl() + "/v1/images/unknown");
        HistoryEntry entry = startGeneration();
        // Waits until the error is stored, so that it is already there when the activity starts
        // and binds.
        AppHost.waitUntil(() -> AppHost.service.getGenerationResult(entry.getDataID()) != null);

        start(entry.getDataID(), false);
        AppHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Empty OpenAIAPI Response", ShadowToast.getTextOfLatestToast());
        // After the error is toasted, the service no longer holds any result for that id.
        assertNull(AppHost.service.getGenerationResult(entry.getDataID()));
    }

    @Test
    public void resultThatCameWhileInTheBackgroundIsShownOnReturn() {
        AppHost.prepareHost();
        HistoryEntry entry = startGeneration();
        ActivityController<GenerateResultActivity> controller = build(entry.getDataID(), null).setup();
        // Pausing and then stopping puts the activity in the background before the result is
        // stored.
        controller.pause().stop();
        AppHost.waitUntil(() -> AppHost.service.getGenerationResult(entry.getDataID()) != null);

        // Restarting and resuming must pick up the result that came in while the activity was
        // stopped.
        controller.restart().resume();

        assertNotNull(shownImage(controller.get()));
    }
}
