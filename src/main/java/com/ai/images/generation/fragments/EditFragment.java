/*
 * Two-step editor for an input image. The user first crops the image to a square, then paints
 * shapes over the crop, and Done turns the painted areas into a transparent mask. The image URI
 * comes from the fragment arguments, and onCreateView loads it into the crop view. The single Done
 * button is routed by currentEditMode. In crop mode it takes a 1024 by 1024 crop and switches to
 * the photo editor. In edit mode it redraws the crop with every drawn shape cleared to transparent
 * and posts the result as an EditDoneEvent. One ShapeBuilder is shared by all the shape buttons,
 * and each button changes only its type.
 */
package com.ai.images.generation.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ai.images.generation.R;
import com.ai.images.generation.events.EditDoneEvent;
import com.ai.images.generation.prefs.Constants;
import com.ai.images.generation.utils.BitmapUtils;
import com.theartofdev.edmodo.cropper.CropImageView;

import ja.burhanrashid52.photoeditor.DrawingView;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.shape.ShapeAndPaint;
import ja.burhanrashid52.photoeditor.shape.ShapeBuilder;
import ja.burhanrashid52.photoeditor.shape.ShapeType;

import java.util.Stack;

import org.greenrobot.eventbus.EventBus;

public class EditFragment extends Fragment {

    private final static String TAG = "EditFragment";
    /**
     * These two values of currentEditMode decide what Done does and which views setMode shows.
     */
    private final static int MODE_CROP = 0;
    private final static int MODE_EDIT = 1;

    /**
     * Captured in onCreate, and later used for the editor builder, the content resolver and
     * posting to the UI thread.
     */
    private Activity activity;

    private ShapeBuilder currentShape;

    private Uri inputImageUri = null;
    /**
     * loadInputImage resets this to null and doneCrop fills it. doneEdit reads its size and
     * pixels, so it needs a successful crop first.
     */
    private Bitmap croppedBitmap = null;


    private PhotoEditor      photoEditor;
    private PhotoEditorView  photoEditorView;
    private CropImageView cropImageView;


    private ImageView btnBrushShape;
    private ImageView btnBrushRectangle;
    private ImageView btnBrushOval;
    private ImageView btnUndo;

    /**
     * Alpha 0x77 makes the brush translucent red over the image. Only the stroke geometry matters
     * for the mask, because doneEdit clears pixels with CLEAR whatever the colour.
     */
    private static final int defaultEditColor = 0x77FF0000;

    private int currentEditMode = MODE_CROP;

    public EditFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_edit, container, false);

        photoEditorView = view.findViewById(R.id.photoEditorView);

        photoEditor = new PhotoEditor.Builder(activity, photoEditorView)
                                     .setClipSourceImage(true)
                                     .build();


        // The same builder instance is reused by every button, which changes only its type and
        // hands it to the editor again, so the size and colour set here stay in place.
        currentShape = new ShapeBuilder();
        currentShape.withShapeSize(80);
        currentShape.withShapeType(ShapeType.Brush.INSTANCE);
        currentShape.withShapeColor(defaultEditColor);


        btnBrushShape = view.findViewById(R.id.btnBrushShape);
        btnBrushShape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentShape.withShapeType(ShapeType.Brush.INSTANCE);
                photoEditor.setShape(currentShape);
            }
        });

        btnBrushRectangle = view.findViewById(R.id.btnBrushRectangle);
        btnBrushRectangle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentShape.withShapeType(ShapeType.Rectangle.INSTANCE);
                photoEditor.setShape(currentShape);
            }
        });

        btnBrushOval = view.findViewById(R.id.btnBrushOval);
        btnBrushOval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentShape.withShapeType(ShapeType.Oval.INSTANCE);
                photoEditor.setShape(currentShape);
            }
        });


        btnUndo = view.findViewById(R.id.btnUndo);
        btnUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo removes the last shape from the editor's stack, and doneEdit reads that
                // stack, so an undone shape no longer clears anything in the mask.
                photoEditor.undo();
            }
        });

        cropImageView = view.findViewById(R.id.cropImageView);
        // A 1:1 aspect ratio keeps the crop square, which matches the 1024 by 1024 size requested
        // in doneCrop, so the output is not stretched.
        cropImageView.setAspectRatio(1, 1);

        ImageView btnDone = view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnDoneClicked();
            }
        });


        Bundle bundle = getArguments();
        if (bundle != null) {
            // Uri.parse throws on a null string, so the arguments must hold KEY_INPUTIMAGE_URI.
            inputImageUri = Uri.parse(bundle.getString(Constants.KEY_INPUTIMAGE_URI));

            // Crop mode is set first so the crop view is the visible one when the bitmap arrives.
            setMode(MODE_CROP);

            loadInputImage(inputImageUri);
        }
        return view;
    }

    /**
     * Shows exactly one of the two image views, and the brush and undo buttons appear only in edit
     * mode. The Done button is not touched here.
     */
    private void setMode(int mode) {
        currentEditMode = mode;
        if (mode == MODE_CROP) {
            photoEditorView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.VISIBLE);

            btnBrushShape.setVisibility(View.GONE);
            btnBrushOval.setVisibility(View.GONE);
            btnBrushRectangle.setVisibility(View.GONE);
            btnUndo.setVisibility(View.GONE);
        }
        else if (mode == MODE_EDIT) {
            photoEditorView.setVisibility(View.VISIBLE);
            cropImageView.setVisibility(View.GONE);

            btnBrushShape.setVisibility(View.VISIBLE);
            btnBrushOval.setVisibility(View.VISIBLE);
            btnBrushRectangle.setVisibility(View.VISIBLE);
            btnUndo.setVisibility(View.VISIBLE);
        }
    }

    protected void setImageToCrop(Bitmap imageBitmap) {
        cropImageView.setImageBitmap(imageBitmap);
    }

    protected void setImageToEdit(Bitmap imageBitmap) {
        photoEditorView.getSource().setImageBitmap(imageBitmap);
        photoEditor.setBrushDrawingMode(true);
        photoEditor.setShape(currentShape);
    }


    /**
     * Decodes on the calling thread, which is the main thread when called from onCreateView, so
     * runOnUiThread runs the setter immediately. A failed decode is only logged and leaves the
     * crop view empty.
     */
    private void loadInputImage(Uri imageUri) {
        croppedBitmap = null;
        try {
            Bitmap bitmap = BitmapUtils.getBitmapFromContentUri(activity.getContentResolver(), imageUri);

            activity.runOnUiThread(() -> setImageToCrop(bitmap));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error retrieving saved image");
        }
    }


    private void doneCrop() {
        // A null result keeps the fragment in crop mode, so the next Done press tries the crop
        // again.
        croppedBitmap = cropImageView.getCroppedImage(1024, 1024);

        if (croppedBitmap != null) {
            setMode(MODE_EDIT);
            setImageToEdit(croppedBitmap);
        }
    }

    private void doneEdit() {
        // The mask starts as a full copy of the cropped bitmap in ARGB_8888, which has an alpha
        // channel, so cleared pixels can become transparent.
        Bitmap mask = Bitmap.createBitmap(croppedBitmap.getWidth(), croppedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        canvas.drawBitmap(croppedBitmap, 0, 0, null);

        // Shapes are in the drawing view's coordinates, which cover the shown image; the mask
        // is the cropped bitmap's size.
        DrawingView drawingView = photoEditorView.getDrawingView$photoeditor_release();
        // For example, a 1024-pixel crop shown in a 512-pixel-wide drawing view gives an x scale
        // of 2, so a stroke at x=100 in the view clears pixels around x=200 in the mask.
        canvas.scale((float) mask.getWidth() / drawingView.getWidth(), (float) mask.getHeight() / drawingView.getHeight());

        // Reads the editor's stack of drawn shapes, the first element of the drawing-path pair.
        Stack<ShapeAndPaint> stack = drawingView.getDrawingPath().first;

        // Clear every drawn shape out of the cropped image to build the mask. The editor keeps
        // its shapes and paints, so undo and a second Done still work.
        for (ShapeAndPaint shapeAndPaint : stack) {
            Paint currentPaint = new Paint(shapeAndPaint.getPaint());

            // With CLEAR, the colour is ignored and every covered pixel becomes transparent.
            // A copy of each shape's own paint keeps the stroke width the user drew.
            currentPaint.setColor(Color.TRANSPARENT);
            currentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            shapeAndPaint.getShape().draw(canvas, currentPaint);
        }

        if (mask != null) {
            // The mask is posted from the UI thread, and this fragment keeps no reference to it
            // afterwards.
            EventBus.getDefault().post(new EditDoneEvent(mask));
        }
    }

    /**
     * Each press acts once for the current mode. After a crop, the next press finishes the edit,
     * and nothing here switches back to crop mode.
     */
    private void btnDoneClicked() {
        if (currentEditMode == MODE_CROP) {
            doneCrop();
        }
        else if (currentEditMode == MODE_EDIT) {
            doneEdit();
        }
    }


}
