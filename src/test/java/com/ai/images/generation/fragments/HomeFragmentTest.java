package com.ai.images.generation.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.images.generation.AppHost;
import com.ai.images.generation.R;
import com.ai.images.generation.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void homeListsShowSeededRowsAndTapsFillPromptAndToggleStyle() {
        MainActivity activity = AppHost.launch().get();
        RecyclerView styles = activity.findViewById(R.id.stylesList);
        RecyclerView insps = activity.findViewById(R.id.inspirationsList);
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

        AppHost.row(insps, 2).itemView.performClick();
        assertEquals("Cosmos", ((EditText) activity.findViewById(R.id.inputText)).getText().toString());

        AppHost.row(styles, 0).itemView.performClick();
        AppHost.settle();
        TextView title = AppHost.row(styles, 0).itemView.findViewById(R.id.tvText);
        assertEquals("Authentic", title.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.text_link), title.getCurrentTextColor());

        AppHost.row(styles, 0).itemView.performClick();
        AppHost.settle();
        title = AppHost.row(styles, 0).itemView.findViewById(R.id.tvText);
        assertEquals(ContextCompat.getColor(activity, R.color.black), title.getCurrentTextColor());
    }
}
