package com.ai.images.generation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.ai.images.generation.activity.MainActivity;
import com.ai.images.generation.db.DB;
import com.ai.images.generation.service.AIIGService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import imagesapi.ImagesApiServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part of starting the app, shared by the launcher and the tests: Robolectric creates
 * no content provider of the manifest (Picasso's) and hands out no binder for the app's own
 * AIIGService unless told. Also starts the images API stand-in and points the app at it. Starts
 * MainActivity from the launcher intent.
 */
public final class AppHost {

    private AppHost() {
    }

    /** The images API stand-in, started once; the app reaches it through openai.api.base. */
    public static ImagesApiServer imagesApi;
    /** The AIIGService that bindService hands out. */
    public static AIIGService service;

    public static ActivityController<MainActivity> launch() {
        prepareHost();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        settle();
        return controller;
    }

    public static void prepareHost() {
        resetProcessState();
        if (imagesApi == null) {
            try {
                imagesApi = ImagesApiServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("openai.api.base", imagesApi.baseUrl());
        // Frames only as the clock moves, as on a device: an endless animation (the progress
        // bars' indeterminate mode) would otherwise keep an idle main looper busy for ever.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        service = Robolectric.buildService(AIIGService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AIIGService.class), service.onBind(null));
        // Android calls onServiceDisconnected only when the service's process goes, not on unbind.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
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
            Field picasso = Picasso.class.getDeclaredField("singleton");
            picasso.setAccessible(true);
            picasso.set(null, null);
            // the in-memory stand-ins of Firebase Auth and Firestore start empty
            for (String name : new String[]{"passwords", "users"}) {
                field(FirebaseAuth.class, name).clear();
            }
            field(FirebaseFirestore.class, "collections").clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        FirebaseAuth.getInstance().signOut();
        System.setProperty("firebase.storage.dir",
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "firebase-storage").getPath());
    }

    private static Map<?, ?> field(Class<?> owner, String name) throws ReflectiveOperationException {
        Object instance = owner.getMethod("getInstance").invoke(null);
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return (Map<?, ?>) field.get(instance);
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

    /** Holds a finger on the view for a second, then lifts it. */
    public static void longPress(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    /** The bitmap an ImageView shows, or null. */
    public static Bitmap image(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** The row at position, scrolled into view and laid out. */
    public static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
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
