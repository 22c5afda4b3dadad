/*
 * Exercises Home's two lists and its create button inside a launched MainActivity. The first test
 * waits for both RecyclerView adapters, expects 7 style rows and 4 inspiration rows each showing a
 * bitmap, then taps an inspiration to fill the prompt and taps the first style twice to toggle its
 * title colour. The second test makes the generation service unbindable before launching, so the
 * create button has no service to reach.
 */
package com.ai.images.generation.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.images.generation.AppHost;
import com.ai.images.generation.R;
import com.ai.images.generation.GenerationTest;
import com.ai.images.generation.activity.MainActivity;
import com.ai.images.generation.service.AIIGService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void homeListsShowSeededRowsAndTapsFillPromptAndToggleStyle() {
        MainActivity activity = AppHost.launch().get();
        RecyclerView styles = activity.findViewById(R.id.stylesList);
        RecyclerView insps = activity.findViewById(R.id.inspirationsList);
        // The adapters are attached asynchronously after launch, so the counts are read only once
        // both exist.
        AppHost.waitUntil(() -> styles.getAdapter() != null && insps.getAdapter() != null);

        assertEquals(7, styles.getAdapter().getItemCount());
        assertEquals(4, insps.getAdapter().getItemCount());
        for (int i = 0; i < 7; i++) {
            ImageView image = AppHost.row(styles, i).itemView.findViewById(R.id.ivStyleImage);
            assertNotNull(AppHost.image(image));
        }
        for (int i = 0; i < 4; i++) {
            ImageView image = AppHost.row(insps, i).itemView.findViewById(R.id.ivInspImage);
            assertNotNull(AppHost.image(image));
        }

        // Tapping inspiration row 2 writes its text, "Cosmos", into the prompt field.
        AppHost.row(insps, 2).itemView.performClick();
        assertEquals("Cosmos", ((EditText) activity.findViewById(R.id.inputText)).getText().toString());

        // The first tap selects style 0 and colours its title with text_link; the second tap at
        // 539 deselects it and turns the title back to black.
        AppHost.row(styles, 0).itemView.performClick();
        AppHost.settle();
        // The row is looked up again after settling, since a rebind can put a different holder at
        // that position.
        TextView title = AppHost.row(styles, 0).itemView.findViewById(R.id.tvText);
        assertEquals("Authentic", title.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.text_link), title.getCurrentTextColor());

        AppHost.row(styles, 0).itemView.performClick();
        AppHost.settle();
        title = AppHost.row(styles, 0).itemView.findViewById(R.id.tvText);
        assertEquals(ContextCompat.getColor(activity, R.color.black), title.getCurrentTextColor());
    }

    @Test
    public void createBeforeTheServiceIsBoundStartsNothing() {
        AppHost.prepareHost();
        Application app = RuntimeEnvironment.getApplication();
        // bindService for AIIGService now fails, so MainActivity never gets the service.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AIIGService.class));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity is built directly rather than through AppHost.launch, so that the
        // unbindable declaration made after prepareHost is in place first.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        AppHost.settle();

        ((EditText) activity.findViewById(R.id.inputText)).setText("a cat");
        activity.findViewById(R.id.rlBtnCreate).performClick();
        AppHost.settle();

        // Without a bound service, create neither leaves Home nor adds a history entry.
        assertTrue(GenerationTest.shown(activity) instanceof HomeFragment);
        assertTrue(GenerationTest.history(activity).isEmpty());
    }
}
