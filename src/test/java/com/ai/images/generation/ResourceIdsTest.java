package com.ai.images.generation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The given R classes keep their numeric ids: each field whose resource the app ships has its given
 * value in the compiled table.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void givenIdsNameTheirResources() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int shipped = 0;
        for (Class<?> r : new Class<?>[]{R.class, androidx.cardview.R.class}) {
            for (Class<?> type : r.getDeclaredClasses()) {
                if (type.getSimpleName().equals("styleable")) {
                    continue;
                }
                for (Field field : type.getDeclaredFields()) {
                    String name = type.getSimpleName().equals("style")
                            ? field.getName().replace('_', '.') : field.getName();
                    int found = resources.getIdentifier(name, type.getSimpleName(), "com.ai.images.generation");
                    if (found != 0) {
                        assertEquals(name, field.getInt(null), found);
                        shipped++;
                    }
                }
            }
        }
        // the app's layouts, strings, colours, drawables, ids and styles, and cardview's values
        assertTrue("shipped: " + shipped, shipped >= 170);
    }
}
