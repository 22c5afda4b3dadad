/*
 * Runs image generation requests from bound clients and reports each outcome. startGenerate sends
 * the prompt to OpenAI, and the callback goes to processResult or processError; both end in
 * callDelegate, which stores the result under the entry's dataID, tells the single delegate and
 * posts an EventBus event. On success the first image is saved to local history before anything
 * else. Only then, for a signed-in user, is it uploaded to Firebase Storage, and a Firestore
 * record is written after that upload succeeds. Clients read stored outcomes with
 * getGenerationResult and remove them with clearGenerateResult.
 */
package com.ai.images.generation.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.ai.images.generation.db.History;
import com.ai.images.generation.db.HistoryEntry;
import com.ai.images.generation.events.ServiceResultsEvent;
import com.ai.images.generation.openaiapi.OpenAI;
import com.ai.images.generation.prefs.Constants;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AIIGService extends Service {

    private static final String TAG = AIIGService.class.getSimpleName();

    /**
     * Result codes for AIIGResult.resultCode; the code in this class produces RESULT_SUCCESS and
     * RESULT_ERROR.
     */
    public static final int RESULT_NO = -1;
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_ERROR = 1;

    /**
     * Outcome of one generation: generateID is the HistoryEntry dataID, resultCode is one of the
     * constants above, and e holds the cause on error and is null on success.
     */
    public static class AIIGResult {
        public String generateID;
        public int resultCode;
        public Exception e;

        public AIIGResult(String generateID, int result, Exception e) {
            this.generateID = generateID;
            this.resultCode = result;
            this.e = e;
        }
    }

    /**
     * Callback for the one listener set through setDelegate; it gets the same AIIGResult object
     * that is stored and posted to EventBus.
     */
    public interface AIIGEvents {
        public abstract void onResult(AIIGResult result);
    }

    // Binder given to clients
    protected AIIGServiceBinder binder = new AIIGServiceBinder();

    /**
     * Only one delegate is held at a time: setDelegate replaces it, and null stops direct
     * callbacks while EventBus posts continue.
     */
    protected AIIGEvents delegate = null;

    /**
     * Keyed by generateID, the entry's dataID. Successes and errors are stored here until a client
     * clears them, and are also reported through callDelegate.
     */
    protected ArrayMap<String, AIIGResult> generationResults = new ArrayMap<>();

    // Class used for the client Binder.
    public class AIIGServiceBinder extends Binder {
        /**
         * Clients cast the IBinder from onBind to AIIGServiceBinder and call this to reach
         * startGenerate and the result methods directly, which works only within the same process.
         */
        public AIIGService getService() {
            // Return this service instance so clients can call public methods
            return AIIGService.this;
        }
    }

    private final boolean doScaleResultImage = true;
    private final float scaleFactor = 2.0f;

    public AIIGService() {
        Log.d(TAG, "AIIGService create");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "AIIGService onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "AIIGService onDestroy");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "AIIGService onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent is not
     * read, so a null intent on restart causes no problem here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "AIIGService onStartCommand");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder instance, so all clients share one service and one
        // result map.
        return binder;
    }

    /**
     * Writes one metadata record per uploaded image. add() creates a new document with a generated
     * ID on each call, so calling it twice for one entry gives two records. The imageURL field
     * receives the storage file name passed by saveToFirebaseStorage.
     */
    private void saveToFireStore(String userID, String imageURL, final HistoryEntry historyEntry, final OpenAI.OpenAIResult result) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        // Record describing the generated work
        Map<String, Object> work = new HashMap<>();
        work.put("userID", userID);
        work.put("dataID", historyEntry.getDataID());
        work.put("styleID", historyEntry.getStyleID());
        work.put("styleText", historyEntry.getStyleText());
        work.put("categoryID", historyEntry.getCategoryID());
        work.put("categoryText", historyEntry.getCategoryText());
        work.put("createDate", historyEntry.getCreateDate());
        work.put("inputPromt", historyEntry.getInput_promt());
        work.put("imageURL", imageURL);

        // Add a new document with a generated ID
        db.collection(Constants.FIRESTORE_COLLECTION)
                .add(work)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        Log.d(TAG, "DocumentSnapshot added with ID: " + documentReference.getId());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "Error adding document", e);
                    }
                });

    }

    private void saveToFirebaseStorage(final String userID, final HistoryEntry historyEntry, final OpenAI.OpenAIResult result) {
        // The name joins user and entry; user u1 and dataID 42 give u1_42.png under
        // FIREBASESTORAGE_PATH, so uploading the same entry again targets the same object.
        final String imageFileName = userID + "_" + historyEntry.getDataID() + ".png";
        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
        StorageReference storageRef = firebaseStorage.getReference();
        StorageReference artaiImagesStorageRef = storageRef.child(Constants.FIREBASESTORAGE_PATH + imageFileName);

        Bitmap bitmap = result.getResultImage();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 80 does not reduce detail; the whole encoded image
        // is held in memory as bytes before upload.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
        byte[] data = baos.toByteArray();

        UploadTask uploadTask = artaiImagesStorageRef.putBytes(data);
        // The Firestore record is written only from the success listener below, so a failed upload
        // leaves no record and is only logged.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // Handle unsuccessful uploads
                Log.d(TAG, "Upload image to FirebaseStorage failed!");
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                Log.d(TAG, "Upload image to FirebaseStorage success!");
                saveToFireStore(userID, imageFileName, historyEntry, result);
            }
        });
    }

    /**
     * Cloud saving needs a signed-in Firebase user; when none is signed in, nothing is uploaded
     * and no error is reported.
     */
    private void addToFirestore(final HistoryEntry historyEntry, final OpenAI.OpenAIResult result) {
        FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mFirebaseAuth.getCurrentUser();
        if (currentUser != null) {
            String userID = currentUser.getUid();
            saveToFirebaseStorage(userID, historyEntry, result);
        }
    }

    /**
     * Returns true when History stored the entry with the result; processResult uses this to
     * choose between reporting success and error.
     */
    private boolean addToHistory(final HistoryEntry historyEntry, final OpenAI.OpenAIResult result) {
        History history = new History();
        return history.addToHistoryService(this, historyEntry, result);
    }

    /**
     * The result is stored, so a client that binds later still reads it, and so that a listener
     * can already read it through getGenerationResult. The delegate is notified first, then every
     * EventBus subscriber gets the same result.
     */
    protected void callDelegate(final AIIGResult result) {
        generationResults.put(result.generateID, result);
        if (delegate != null)
            delegate.onResult(result);

        EventBus.getDefault().post(new ServiceResultsEvent(result));
    }

    protected void processError(String generateID, Exception e) {
        AIIGResult result = new AIIGResult(generateID, RESULT_ERROR, e);
        callDelegate(result);
    }

    /**
     * Only the first image in the list is used, and a null or empty list reports nothing, so
     * clients waiting on that ID get no result. Success is reported before the cloud upload
     * starts, so a later upload failure does not change the stored RESULT_SUCCESS. A failed
     * history save reports RESULT_ERROR with a HistoryException and skips the upload.
     */
    protected void processResult(final HistoryEntry historyEntry, ArrayList<OpenAI.OpenAIResult> list) {
        if (list != null && list.size() > 0) {
            final OpenAI.OpenAIResult result = list.get(0);
            if (addToHistory(historyEntry, result)) {
                callDelegate(new AIIGResult(historyEntry.getDataID(), RESULT_SUCCESS, null));
                addToFirestore(historyEntry, result);
            } else {
                callDelegate(new AIIGResult(historyEntry.getDataID(), RESULT_ERROR, new History.HistoryException("Can not save history record!")));
            }
        }
    }

    /**
     * Style text is appended after a space: prompt "a cat" with style "oil painting" gives "a cat
     * oil painting", and a null or empty style leaves the prompt unchanged. The bitmap and
     * generateVariation flag go to OpenAI as given, and the outcome arrives later through the
     * callback, keyed by the entry's dataID.
     */
    public void startGenerate(final HistoryEntry historyEntry, Bitmap bitmap, boolean generateVariation) {
        String prompt = historyEntry.getInput_promt();
        String styleText = historyEntry.getStyleText();

        prompt = TextUtils.isEmpty(styleText) ? prompt : prompt + " " + styleText;

        OpenAI openAI = new OpenAI();
        openAI.getOpenAIImages(prompt, bitmap, generateVariation, new OpenAI.OpenAIEvents() {
            @Override
            public void onResult(ArrayList<OpenAI.OpenAIResult> list) {
                processResult(historyEntry, list);
            }

            @Override
            public void onError(Exception e) {
                processError(historyEntry.getDataID(), e);
            }
        });
    }

    public void setDelegate(AIIGService.AIIGEvents value) {
        delegate = value;
    }

    /**
     * Returns null when no outcome has arrived yet for this ID or it was already cleared.
     */
    public AIIGResult getGenerationResult(String generateID) {
        return generationResults.get(generateID);
    }

    /**
     * Outcomes stay in memory until removed here; removing an unknown ID does nothing.
     */
    public void clearGenerateResult(String generateID) {
        generationResults.remove(generateID);
    }

}
