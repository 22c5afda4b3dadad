package com.ai.images.generation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.ai.images.generation.activity.MainActivity;
import com.ai.images.generation.db.DB;
import com.ai.images.generation.service.AIIGService;
import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of starting the app, shared by the launcher and the tests: Robolectric creates
 * no content provider of the manifest (Picasso's) and hands out no binder for the app's own
 * AIIGService unless told. Starts MainActivity from the launcher intent.
 */
public final class AppHost {

    private AppHost() {
    }

    public static ActivityController<MainActivity> launch() {
        resetProcessState();
        // Frames only as the clock moves, as on a device: an endless animation (the progress
        // bars' indeterminate mode) would otherwise keep an idle main looper busy for ever.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        AIIGService service = Robolectric.buildService(AIIGService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AIIGService.class), service.onBind(null));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        settle();
        return controller;
    }

    /**
     * Robolectric keeps static state between tests in one sandbox; a new process has none.
     */
    private static void resetProcessState() {
        try {
            Field eventBus = EventBus.class.getDeclaredField("defaultInstance");
            eventBus.setAccessible(true);
            eventBus.set(null, null);
            Field db = DB.class.getDeclaredField("INSTANCE");
            db.setAccessible(true);
            db.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        FirebaseAuth.getInstance().signOut();
    }

    /** Runs the main looper, its delayed posts included, for a second of clock time. */
    public static void settle() {
        waitFor(() -> false, 1000);
    }

    /** Runs the main looper until the condition holds; false after timeoutMillis. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    public static void waitUntil(BooleanSupplier condition) {
        if (!waitFor(condition, 15000)) {
            throw new AssertionError("condition not reached");
        }
    }

    /** The texts of the visible TextViews under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
