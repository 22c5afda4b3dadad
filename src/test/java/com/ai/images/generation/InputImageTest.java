package com.ai.images.generation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.images.generation.activity.MainActivity;
import com.ai.images.generation.fragments.EditFragment;
import com.ai.images.generation.fragments.HomeFragment;
import com.theartofdev.edmodo.cropper.CropImageView;

import imagesapi.ImagesApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import ja.burhanrashid52.photoeditor.PhotoEditorView;

/**
 * An input image from the gallery or the camera, cropped and masked on the Edit screen, then sent
 * to the edits or variations endpoint.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InputImageTest {

    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;

    /** A 400 x 200 picture, red on the left half, blue on the right. */
    private static Uri picture(Activity activity) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(BLUE);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, RED);
            }
        }
        File file = new File(activity.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        AppHost.settle();
    }

    private static Dialog openSheet(MainActivity activity) {
        activity.findViewById(R.id.tvInputImage).performClick();
        AppHost.settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    private static void drag(View view, float x1, float y1, float x2, float y2) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Picks the picture, crops it and masks a rectangle and a brush stroke (80 px wide on screen,
     * as the app sets the shape size); draws an oval and undoes it. Returns the scale from the
     * screen's drawing to the 1024-pixel mask. */
    private static float maskPickedPicture(MainActivity activity) throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Dialog sheet = openSheet(activity);
        click(sheet, R.id.ivInputImage);
        assertFalse(sheet.isShowing());
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picture(activity)));

        AppHost.waitUntil(() -> GenerationTest.shown(activity) instanceof EditFragment);
        CropImageView crop = activity.findViewById(R.id.cropImageView);
        AppHost.waitUntil(() -> AppHost.image(crop) != null);
        activity.findViewById(R.id.btnDone).performClick();
        AppHost.settle();
        PhotoEditorView editor = activity.findViewById(R.id.photoEditorView);
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals(View.GONE, crop.getVisibility());
        assertEquals(1024, AppHost.image(editor.getSource()).getWidth());

        View drawing = editor.getDrawingView$photoeditor_release();
        float scale = 1024f / drawing.getWidth();
        assertEquals(drawing.getWidth(), drawing.getHeight());
        assertNotEquals(1f, scale, 0.1f);
        activity.findViewById(R.id.btnBrushRectangle).performClick();
        drag(drawing, 20, 20, 120, 120);
        activity.findViewById(R.id.btnBrushShape).performClick();
        drag(drawing, 20, 200, 120, 200);
        activity.findViewById(R.id.btnBrushOval).performClick();
        drag(drawing, 200, 20, 280, 100);
        activity.findViewById(R.id.btnUndo).performClick();
        activity.findViewById(R.id.btnDone).performClick();
        AppHost.waitUntil(() -> GenerationTest.shown(activity) instanceof HomeFragment
                && activity.findViewById(R.id.ivClearMask).getVisibility() == View.VISIBLE);
        return scale;
    }

    private static Bitmap create(MainActivity activity, String prompt) {
        ((EditText) activity.findViewById(R.id.inputText)).setText(prompt);
        activity.findViewById(R.id.rlBtnCreate).performClick();
        GenerationTest.resultImage(activity);
        return BitmapFactory.decodeFile(Uri.parse(GenerationTest.history(activity).get(0).getImage_uri()).getPath());
    }

    @Test
    public void pickedImageIsCroppedMaskedAndSentToEdits() throws Exception {
        MainActivity activity = AppHost.launch().get();
        Dialog sheet = openSheet(activity);
        click(sheet, R.id.ivInputImage);
        Dialog permission = ShadowDialog.getLatestDialog();
        assertEquals("Allow access to your images", ((TextView) permission.findViewById(R.id.tvPermTitle)).getText().toString());
        click(permission, R.id.tvBtnCancel);
        assertFalse(permission.isShowing());
        click(sheet, R.id.ivInputImage);
        click(ShadowDialog.getLatestDialog(), R.id.rlBtnGrant);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        sheet.dismiss();

        float s = maskPickedPicture(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chbVariations).getVisibility());
        Bitmap edited = create(activity, "a moon");

        int prompt = ImagesApiServer.promptColor("a moon").getRGB();
        // where the shapes were drawn on screen, scaled to the mask
        assertEquals(prompt, edited.getPixel((int) (20 * s), (int) (70 * s)));   // the rectangle's stroke
        assertEquals(RED, edited.getPixel((int) (70 * s), (int) (70 * s)));      // inside it
        assertEquals(prompt, edited.getPixel((int) (70 * s), (int) (200 * s)));  // the brush stroke
        assertEquals(BLUE, edited.getPixel((int) (200 * s), (int) (60 * s)));    // the undone oval
        assertEquals(RED, edited.getPixel(300, 900));
        assertEquals(BLUE, edited.getPixel(900, 900));

        activity.onBackPressed();
        AppHost.waitUntil(() -> GenerationTest.shown(activity) instanceof HomeFragment);
        activity.findViewById(R.id.ivClearMask).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ivClearMask).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.chbVariations).getVisibility());
        assertEquals(prompt, create(activity, "a moon").getPixel(900, 900));
    }

    @Test
    public void variationsBoxSendsTheMaskToVariations() throws Exception {
        MainActivity activity = AppHost.launch().get();
        float s = maskPickedPicture(activity);
        ((CheckBox) activity.findViewById(R.id.chbVariations)).setChecked(true);

        Bitmap variation = create(activity, "a moon");

        assertEquals(BLUE, variation.getPixel(100, 900));
        assertEquals(RED, variation.getPixel(900, 900));
        assertEquals(0, variation.getPixel(1023 - (int) (20 * s), (int) (70 * s)) >>> 24);   // the mirrored rectangle
    }

    @Test
    public void cameraNeedsPermissionThenCapturesIntoMediaStore() {
        MainActivity activity = AppHost.launch().get();
        Dialog sheet = openSheet(activity);
        click(sheet, R.id.ivInputCamera);
        Dialog permission = ShadowDialog.getLatestDialog();
        assertEquals("Allow access to your camera", ((TextView) permission.findViewById(R.id.tvPermTitle)).getText().toString());
        assertEquals("Allow access to your camera", ((TextView) permission.findViewById(R.id.tvGrant)).getText().toString());
        assertEquals(R.drawable.ic_grant_camera,
                shadowOf(((ImageView) permission.findViewById(R.id.ivPermImage)).getDrawable()).getCreatedFromResId());
        click(permission, R.id.rlBtnGrant);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(sheet, R.id.ivInputCamera);
        assertEquals("New Picture", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.TITLE));
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);

        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        AppHost.settle();
        assertTrue(GenerationTest.shown(activity) instanceof HomeFragment);

        click(sheet = openSheet(activity), R.id.ivInputCamera);
        capture = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        AppHost.waitUntil(() -> GenerationTest.shown(activity) instanceof EditFragment);
        assertEquals(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString(),
                GenerationTest.shown(activity).getArguments().getString("KEY_INPUTIMAGE_URI"));
        assertNotEquals(null, activity.findViewById(R.id.cropImageView));
    }
}
