/*
 * Shows one generated image with a progress spinner and a download button. The image comes either
 * from a saved history entry read from the database or from an explore item fetched from Firebase
 * Storage, chosen from the fragment arguments in onCreateView. While started, it listens for
 * ServiceResultsEvent: success reloads the image by ID from history, and failure stops the spinner
 * and posts ShowErrorEvent. The download button draws the PhotoView into a new bitmap and posts it
 * in a DoSaveImageEvent.
 */
package com.ai.images.generation.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ai.images.generation.R;
import com.ai.images.generation.db.DB;
import com.ai.images.generation.db.DBDao;
import com.ai.images.generation.db.HistoryEntry;
import com.ai.images.generation.events.DoSaveImageEvent;
import com.ai.images.generation.events.ServiceResultsEvent;
import com.ai.images.generation.events.ShowErrorEvent;
import com.ai.images.generation.models.ExploreItem;
import com.ai.images.generation.prefs.Constants;
import com.ai.images.generation.service.AIIGService;
import com.ai.images.generation.utils.AsyncExecutorUtil;
import com.ai.images.generation.utils.BitmapUtils;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResultFragment extends Fragment {

    private static final String TAG = "GenerateResultF";

    /**
     * Captured in onCreate; loadHistory uses it for the database, the content resolver and
     * runOnUiThread.
     */
    private Activity activity;
    private PhotoView preview;
    private CircularProgressBar circularProgressBar;

    /**
     * ID and source of the latest load call, both written only in load.
     */
    private String generateID = "";
    private boolean isFromHistory = false;

    /**
     * Registered only while started, so a ServiceResultsEvent posted while the fragment is stopped
     * is not received here.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_result, container, false);

        preview = v.findViewById(R.id.preview);
        circularProgressBar = v.findViewById(R.id.circularProgressBar);
        circularProgressBar.setIndeterminateMode(true);
        circularProgressBar.setVisibility(View.GONE);

        // A non-empty generate ID takes precedence; the explore item is read only when the ID is
        // missing or empty. With a history flag of false, load only clears the preview and shows
        // the spinner until a ServiceResultsEvent arrives.
        Bundle bundle = getArguments();
        if(bundle!=null) {
            String id = bundle.getString(Constants.KEY_GENERATE_ID);
            boolean isFromHistory = bundle.getBoolean(Constants.KEY_FROM_HISTORY);
            if(!TextUtils.isEmpty(id))
                load(id, isFromHistory);
            else {
                ExploreItem item = bundle.getParcelable(Constants.KEY_EXPLORE_ITEM);
                if(item!=null)
                    loadExplore(item);
            }
        }

        RelativeLayout rlDownload = v.findViewById(R.id.rlBtnDownload);
        rlDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press while the spinner shows does nothing.
                if(isAnimationVisible())
                    return;

                // Before layout the size is zero and nothing is saved. Otherwise the view is drawn
                // as displayed, including any zoom, into an RGB_565 bitmap, which has no alpha
                // channel.
                int w=preview.getWidth(),h=preview.getHeight();
                if(w>0 && h>0)
                {
                    Bitmap bitmap = Bitmap.createBitmap(w,h, Bitmap.Config.RGB_565);
                    Canvas c=new Canvas(bitmap);
                    preview.draw(c);
                    if(bitmap!=null)
                        EventBus.getDefault().post(new DoSaveImageEvent(bitmap));
                }
            }
        });

        return v;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ServiceResultsEvent event) {
        // Events without a result are ignored. RESULT_SUCCESS means success, and the image is then
        // read back from history; otherwise the exception message, or a generic text, is shown.
        if(event.aiigResult != null) {

            // Loads whatever ID the event carries from history; it is not compared with
            // generateID.
            if(event.aiigResult.resultCode == AIIGService.RESULT_SUCCESS)
                load(event.aiigResult.generateID, true);
            else {
                Log.d(TAG, "onMessageEvent error!");
                stopAnimation();
                if (event.aiigResult.e != null)
                    EventBus.getDefault().post(new ShowErrorEvent(event.aiigResult.e.getMessage()));
                else
                    EventBus.getDefault().post(new ShowErrorEvent("Error while generating image."));
            }
        }
    }

    /**
     * Records the ID and source, clears the preview and starts the spinner; only the history
     * source starts a load here.
     */
    private void load(String generId, boolean isFromHistroy) {

        generateID = generId;
        isFromHistory = isFromHistroy;

        preview.setImageBitmap(null);
        startAnimation();

        if(isFromHistory)
            loadHistory(generId);
    }

    private void startAnimation() {
        circularProgressBar.setVisibility(View.VISIBLE);
        circularProgressBar.bringToFront();
    }

    private void stopAnimation() {
        if(isAnimationVisible())
            circularProgressBar.setVisibility(View.GONE);
    }

    private boolean isAnimationVisible() {
        return circularProgressBar.getVisibility() == View.VISIBLE;
    }

    protected void setImage(Bitmap bitmap) {
        preview.setImageBitmap(bitmap);
    }

    /**
     * The spinner is hidden before the query starts. The bitmap is decoded on the executor thread,
     * and only setImage runs on the UI thread.
     */
    private void loadHistory(String generId) {
        stopAnimation();

        DBDao dao = DB.getInstance(activity).dbDao();
        AsyncExecutorUtil.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HistoryEntry item = dao.get_History(generId);
                // A missing entry or an unreadable URI ends up here. It is logged and shown as an
                // error.
                try {
                    Uri imgUri = Uri.parse(item.getImage_uri());
                    Bitmap bitmap = BitmapUtils.getBitmapFromContentUri(activity.getContentResolver(), imgUri);
                    activity.runOnUiThread(() -> setImage(bitmap));
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Error retrieving saved image");
                    EventBus.getDefault().post(new ShowErrorEvent("Error retrieving saved image"));
                }
            }
        });
    }

    /**
     * An empty imageURL does nothing. Otherwise the path is FIREBASESTORAGE_PATH plus imageURL,
     * the download URL resolves asynchronously, and Picasso shows a placeholder until the image
     * loads. The failure listener takes no action, so the preview stays as it was.
     */
    private void loadExplore(ExploreItem item) {

        if(!TextUtils.isEmpty(item.imageURL)) {

            StorageReference storageRef = FirebaseStorage.getInstance().getReference();
            StorageReference imgRef = storageRef.child(Constants.FIREBASESTORAGE_PATH + item.imageURL);
            imgRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    Picasso.get().load(uri.toString())
                            .placeholder(R.drawable.loading_animation)
                            .into(preview);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                }
            });
        }
    }

}
