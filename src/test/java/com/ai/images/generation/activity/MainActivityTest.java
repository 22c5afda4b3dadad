/*
 * Launches MainActivity through AppHost and checks its first screen, the bottom bar labels and one
 * tab switch. The first test also reads the run counter kept in the default shared preferences and
 * checks that the billing field mBP was set up. The second test clicks the Workspace tab and
 * settles before checking which fragment is shown.
 */
package com.ai.images.generation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.ai.images.generation.AppHost;
import com.ai.images.generation.GenerationTest;
import com.ai.images.generation.R;
import com.ai.images.generation.fragments.HomeFragment;
import com.ai.images.generation.fragments.WorkspaceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsHomeWithBottomBarCountsTheRunAndSetsUpBilling() {
        MainActivity activity = AppHost.launch().get();

        assertTrue(GenerationTest.shown(activity) instanceof HomeFragment);
        assertTrue(AppHost.visibleTexts(activity.findViewById(R.id.bottomToolbar))
                .containsAll(Arrays.asList("Home", "Workspace", "Collection", "Explore")));
        // After a single launch the counter "dsruncount" reads 1, so each start adds one to a
        // default of 0.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("dsruncount", 0));
        assertNotNull(activity.mBP);
    }

    @Test
    public void workspaceTabOpensTheWorkspaceScreen() {
        MainActivity activity = AppHost.launch().get();

        activity.findViewById(R.id.llWorkspace).performClick();
        AppHost.settle();

        assertTrue(GenerationTest.shown(activity) instanceof WorkspaceFragment);
        // The label is looked for among the visible texts of the content frame, not the bottom
        // bar, which also shows "Workspace".
        assertTrue(AppHost.visibleTexts(activity.findViewById(R.id.contentaFrameLayout)).contains("Workspace"));
    }
}
