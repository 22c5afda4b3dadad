/*
 * Robolectric tests of the results AIIGService gives its delegate. AppHost prepares the service
 * and results::add collects each AIIGResult. The tests expect a success to be both reported and
 * kept by data ID, a failed history write to be reported as an error with no database row left,
 * and an empty result list to be reported not at all.
 */
package com.ai.images.generation.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ai.images.generation.AppHost;
import com.ai.images.generation.db.DB;
import com.ai.images.generation.db.History;
import com.ai.images.generation.db.HistoryEntry;
import com.ai.images.generation.openaiapi.OpenAI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class AIIGServiceTest {

    /**
     * Results can be added from other threads, as in the test that runs processResult on an
     * executor, so a copy-on-write list can be read safely while that happens.
     */
    private final List<AIIGService.AIIGResult> results = new CopyOnWriteArrayList<>();

    private AIIGService service() {
        AppHost.prepareHost();
        AppHost.service.setDelegate(results::add);
        return AppHost.service;
    }

    private static HistoryEntry entry() {
        HistoryEntry entry = new HistoryEntry();
        entry.setDataID(HistoryEntry.generateID());
        entry.setInput_promt("a tree");
        return entry;
    }

    @Test
    public void successIsReportedAndStored() {
        AIIGService service = service();
        HistoryEntry entry = entry();
        service.startGenerate(entry, null, false);
        // The result is awaited by polling with AppHost.waitUntil, so it does not have to arrive
        // before startGenerate returns.
        AppHost.waitUntil(() -> !results.isEmpty());

        assertEquals(AIIGService.RESULT_SUCCESS, results.get(0).resultCode);
        assertEquals(AIIGService.RESULT_SUCCESS, service.getGenerationResult(entry.getDataID()).resultCode);
    }

    @Test
    public void historyThatCannotBeWrittenIsAnErrorResult() throws Exception {
        AIIGService service = service();
        HistoryEntry entry = entry();
        ArrayList<OpenAI.OpenAIResult> unsaved = new ArrayList<>(Collections.singletonList(new OpenAI.OpenAIResult("a tree", null)));

        // get() waits for the worker thread, so the delegate's result is in the list before the
        // assertions read it.
        Executors.newSingleThreadExecutor().submit(() -> service.processResult(entry, unsaved)).get();

        assertEquals(AIIGService.RESULT_ERROR, results.get(0).resultCode);
        assertTrue(results.get(0).e instanceof History.HistoryException);
        assertNull(Executors.newSingleThreadExecutor().submit(
                () -> DB.getInstance(RuntimeEnvironment.getApplication()).dbDao().get_History(entry.getDataID())).get());
    }

    @Test
    public void emptyResultListReportsNothing() {
        AIIGService service = service();
        service.processResult(entry(), new ArrayList<>());
        assertTrue(results.isEmpty());
    }
}
