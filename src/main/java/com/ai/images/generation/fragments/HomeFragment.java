/*
 * Runs the prompt screen: the user types a prompt, may pick a style, tap an inspiration sample, or
 * attach a mask bitmap, and the fragment hands a generation request to a bound AIIGService.
 * Binding the service and registering with EventBus happen in onStart and are undone in onStop, so
 * the subscriber methods run only while the fragment is started. Style and inspiration lists are
 * read from the database on a background executor and handed back to the UI thread to fill
 * horizontal lists. Other screens drive it through events for sign-in, logout, mask and purchase
 * state. It posts events for image picking, result loading and the usage limit.
 */
package com.ai.images.generation.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.images.generation.R;
import com.ai.images.generation.adapters.InspListAdapter;
import com.ai.images.generation.adapters.StylesListAdapter;
import com.ai.images.generation.db.DB;
import com.ai.images.generation.db.DBDao;
import com.ai.images.generation.db.HistoryEntry;
import com.ai.images.generation.db.InspEntry;
import com.ai.images.generation.db.StyleEntry;
import com.ai.images.generation.dialogs.GrantPermissionDialog;
import com.ai.images.generation.events.LoadResultEvent;
import com.ai.images.generation.events.LogOutUIEvent;
import com.ai.images.generation.events.MaxCountEvent;
import com.ai.images.generation.events.OpenImageEvent;
import com.ai.images.generation.events.ProActiveEvent;
import com.ai.images.generation.events.SetMaskEvent;
import com.ai.images.generation.events.SignInSuccessEvent;
import com.ai.images.generation.events.UserLogoClickEvent;
import com.ai.images.generation.sbp.CLCounter;
import com.ai.images.generation.service.AIIGService;
import com.ai.images.generation.utils.AsyncExecutorUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends Fragment {

    /**
     * Tag for the permission log lines below.
     */
    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult logs without checking
     * it.
     */
    private static final int PERM_REQUEST_CODE = 101;

    private TextView tvInputImage;
    private ImageView ivClearMask;
    private ImageView ivClearPromt;

    private EditText inputText;

    private CircularProgressBar circularProgressBar;
    private RecyclerView stylesList;
    private RecyclerView inspirationsList;
    /**
     * Created on the first showInputImageDialog call and reused for every later one.
     */
    private BottomSheetDialog bottomSheetDialog = null;
    private ImageView ivUserIcon;
    private ImageView ivUserRang;
    private CheckBox chbVariations;

    /**
     * Set and cleared inside a single runGenerate call; a second call returns with a toast only
     * while it is true.
     */
    private boolean isGenerateRunning = false;
    /**
     * Language key passed to both the styles and the inspirations queries.
     */
    private String currentLangID = "en";
    /**
     * Title of the selected style, or empty when no style is selected; copied into each
     * HistoryEntry built by runGenerate.
     */
    private String currentStyle = "";

    /**
     * Mask sent with every generation request; setMaskImage(null) recycles it and nulls the field
     * in one step.
     */
    private Bitmap currentMaskImage = null;
    /**
     * Mirrors the last ProActiveEvent; when true, runGenerate skips the usage-limit block.
     */
    private boolean isAlreadyPurchased = false;

    // service data
    private AIIGService aiigService = null;
    /**
     * True only between onServiceConnected and onServiceDisconnected; runGenerate does nothing
     * while it is false.
     */
    private boolean isAIIGServiceBound = false;
    private final ServiceConnection aiigServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast only succeeds for AIIGService's own binder type, so this works with that
            // local service only.
            AIIGService.AIIGServiceBinder binder = (AIIGService.AIIGServiceBinder) service;
            aiigService = binder.getService();
            aiigService.setDelegate(null);
            isAIIGServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            isAIIGServiceBound = false;
            aiigService = null;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        Activity a = getActivity();
        if(a != null) {
            a.bindService(new Intent(a, AIIGService.class), aiigServiceConnection, Context.BIND_AUTO_CREATE);
        }
        EventBus.getDefault().register(this);
    }

    /**
     * Mirrors onStart so that each bind and register has a matching unbind and unregister.
     */
    @Override
    public void onStop() {
        super.onStop();
        Activity a = getActivity();
        if(a != null) {
            a.unbindService(aiigServiceConnection);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, wires the listeners, re-applies the kept mask, and starts both
     * asynchronous list loads before returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        circularProgressBar = v.findViewById(R.id.circularProgressBar);
        // Indeterminate spinner, hidden until startAnimation shows it.
        circularProgressBar.setIndeterminateMode(true);
        circularProgressBar.setVisibility(View.GONE);

        ivUserRang = v.findViewById(R.id.ivUserRang);
        stylesList = v.findViewById(R.id.stylesList);
        inspirationsList = v.findViewById(R.id.inspirationsList);

        // user logo
        ivUserIcon = v.findViewById(R.id.ivUserIcon);
        ivUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new UserLogoClickEvent());
            }
        });

        // input photo label
        tvInputImage = v.findViewById(R.id.tvInputImage);
        tvInputImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputImageDialog();
            }
        });

        // promt
        inputText = v.findViewById(R.id.inputText);
        // GO and DONE keyboard actions take the same path as the Create button; returning false
        // leaves the action unconsumed.
        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                    btnCreateClicked();
                }
                return false;
            }
        });

        ivClearMask = v.findViewById(R.id.ivClearMask);
        ivClearMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMaskImage(null);
            }
        });

        chbVariations = v.findViewById(R.id.chbVariations);

        // Must run after ivClearMask and chbVariations are found, or setMaskImage would
        // dereference null views; it makes both views match the mask kept in the field when the
        // view is recreated.
        setMaskImage(currentMaskImage);

        ivClearPromt = v.findViewById(R.id.ivClearPromt);
        ivClearPromt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputText.setText("");
            }
        });

        RelativeLayout rlBtnCreate = v.findViewById(R.id.rlBtnCreate);
        rlBtnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnCreateClicked();
            }
        });

        // Both loads return at once; the lists fill later on the UI thread once the queries
        // finish.
        loadStylesList();
        loadInspirationsList();

        return v;
    }

    /**
     * A null photo URI gets the blank icon on a colored background; otherwise Picasso loads the
     * photo. Any exception, such as getContext() returning null after detaching, is caught and
     * printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SignInSuccessEvent event) {
        if(event != null) {
            try {
                if (event.userPhotoUri == null) {
                    ivUserIcon.setImageResource(R.drawable.ic_user_blank);
                    ivUserIcon.setBackgroundColor(getContext().getResources().getColor(R.color.gr1_end));
                } else {
                    Picasso.get().load(event.userPhotoUri).into(ivUserIcon);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the background that sign-in may have set and restores the blank icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LogOutUIEvent event) {
        ivUserIcon.setBackground(null);
        ivUserIcon.setImageResource(R.drawable.ic_user_blank);
    }

    /**
     * A null event or a null bitmap clears the mask, which recycles the stored bitmap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SetMaskEvent event) {
        if(event != null && event.bitmap != null) {
            setMaskImage(event.bitmap);
        } else {
            setMaskImage(null);
        }
    }

    /**
     * Records purchase state for runGenerate and shows the rank badge only for purchased users.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProActiveEvent event) {
        if(event != null) {
            isAlreadyPurchased = event.isPurchased;

            if(event.isPurchased) {
                ivUserRang.setVisibility(View.VISIBLE);
            } else {
                ivUserRang.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A non-null bitmap is stored, and the clear button and variations checkbox are shown. Null
     * recycles the stored bitmap and hides both, so the variations option is visible only while a
     * mask is set.
     */
    private void setMaskImage(Bitmap bitmap) {
        if(bitmap != null) {
            currentMaskImage = bitmap;
            ivClearMask.setVisibility(View.VISIBLE);
            chbVariations.setVisibility(View.VISIBLE);
        } else {
            if( currentMaskImage != null) {
                // A recycled bitmap can no longer be drawn or passed on, so the field is nulled
                // right after.
                currentMaskImage.recycle();
                currentMaskImage = null;
            }
            ivClearMask.setVisibility(View.GONE);
            chbVariations.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the sheet with gallery and camera options; each click handler is attached only if
     * that view exists in the inflated layout.
     */
    private void initBottomSheetDialog() {
        bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialog);
        bottomSheetDialog.setContentView(R.layout.dialog_input_image);

        ImageView ivInputImage = bottomSheetDialog.findViewById(R.id.ivInputImage);
        ImageView ivInputCamera = bottomSheetDialog.findViewById(R.id.ivInputCamera);

        if(ivInputImage!=null) {
            ivInputImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inputImageClicked();
                }
            });
        }

        if(ivInputCamera!=null) {
            ivInputCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inputCameraClicked();
                }
            });
        }
    }

    /**
     * Builds the sheet on first use, then shows the same instance each time.
     */
    private void showInputImageDialog() {
        if(bottomSheetDialog == null) {
            initBottomSheetDialog();
        }

        bottomSheetDialog.show();
    }

    /**
     * Without read permission, only the explanatory dialog appears. Nothing reruns after the
     * grant, so the user taps the gallery option again.
     */
    private void inputImageClicked() {
        boolean isImgPermitted = isImagePermissionGranted();
        if(!isImgPermitted)
            showImagePermissionGrantDialog();
        else {
            if(bottomSheetDialog!=null)
                bottomSheetDialog.dismiss();

            // Dismisses the sheet, then posts the request; whichever subscriber receives
            // OpenImageEvent opens the picker.
            EventBus.getDefault().post(new OpenImageEvent(OpenImageEvent.ImageOpenType.IMAGE_OPEN_IMAGE));
        }
    }

    /**
     * Same flow as the gallery option, but it checks CAMERA and posts the camera open type.
     */
    private void inputCameraClicked() {
        boolean isCameraPermitted = isCameraPermissionGranted();
        if(!isCameraPermitted)
            showCameraPermissionGrantDialog();
        else {
            if(bottomSheetDialog!=null)
                bottomSheetDialog.dismiss();

            EventBus.getDefault().post(new OpenImageEvent(OpenImageEvent.ImageOpenType.IMAGE_OPEN_CAMERA));
        }
    }

    /**
     * Grant requests READ_EXTERNAL_STORAGE; cancel does nothing and leaves the sheet open.
     */
    private void showImagePermissionGrantDialog() {
        GrantPermissionDialog.showImagePermissionGrantDialog(getActivity(), new GrantPermissionDialog.GrantDialogEvents() {
            @Override
            public void onGrantClicked() {
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            @Override
            public void onCancelClicked() {}
        });
    }

    private void showCameraPermissionGrantDialog() {
        GrantPermissionDialog.showCameraPermissionGrantDialog(getActivity(), new GrantPermissionDialog.GrantDialogEvents() {
            @Override
            public void onGrantClicked() {
                requestPermission(Manifest.permission.CAMERA);
            }

            @Override
            public void onCancelClicked() {}
        });
    }

    /**
     * Hides the keyboard from whatever view has focus, then starts generation only for a non-empty
     * prompt. A prompt of only spaces still passes, because TextUtils.isEmpty checks length alone.
     */
    private void btnCreateClicked() {
        Activity a = getActivity();
        if(a==null)
            return;

        // hide input keyboard first.
        View view = a.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)a.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        String input_promt = inputText.getText().toString();
        if(!TextUtils.isEmpty(input_promt)) {
            runGenerate(input_promt);
        }
    }

    /**
     * Creates a new adapter on each call. The click delegate maps selection to currentStyle: a
     * selected item sets its title, and a deselected item resets it to empty.
     */
    private void populateStyles(List<StyleEntry> styleEntryList) {

        // A result that arrives after the fragment detaches is dropped here.
        FragmentActivity a = getActivity();
        if(a == null)
            return;

        LinearLayoutManager layoutManager = new LinearLayoutManager(a, LinearLayoutManager.HORIZONTAL, false);

        StylesListAdapter adp = new StylesListAdapter(a);
        stylesList.setAdapter(adp);
        stylesList.setLayoutManager(layoutManager);
        adp.setDelegate(new StylesListAdapter.ItemEvents() {
            @Override
            public void OnClicked(StyleEntry item) {
                if( item.isSelected()) {
                    currentStyle = item.getTitle();
                } else {
                    currentStyle = "";
                }
            }
        });
        adp.addAll(styleEntryList);
    }

    /**
     * Same setup as populateStyles; tapping a non-null inspiration replaces the prompt text with
     * its sample text.
     */
    private void populateInspirations(List<InspEntry> inspEntryList) {

        FragmentActivity a = getActivity();
        if(a == null)
            return;

        LinearLayoutManager layoutManager = new LinearLayoutManager(a, LinearLayoutManager.HORIZONTAL, false);
        InspListAdapter adp = new InspListAdapter(a);
        inspirationsList.setAdapter(adp);
        inspirationsList.setLayoutManager(layoutManager);
        adp.setDelegate(new InspListAdapter.ItemEvents() {
            @Override
            public void OnClicked(InspEntry item) {
                if(item!=null) {
                    inputText.setText(item.getSampleText());
                }
            }
        });
        adp.addAll(inspEntryList);
    }

    /**
     * The DAO is taken on the calling thread, the query runs on the shared executor, and the
     * result returns through runOnUiThread on the captured activity. populateStyles then checks
     * getActivity() again.
     */
    private void loadStylesList() {
        Activity activity = getActivity();
        if(activity == null) {
            return;
        }

        DBDao dao = DB.getInstance(activity).dbDao();
        AsyncExecutorUtil.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<StyleEntry> list = dao.getStyles(currentLangID);
                activity.runOnUiThread(() -> populateStyles(list));
            }
        });
    }

    /**
     * Same pattern as loadStylesList, using the inspirations query with currentLangID.
     */
    private void loadInspirationsList() {
        Activity activity = getActivity();
        if(activity == null) {
            return;
        }

        DBDao dao = DB.getInstance(activity).dbDao();
        AsyncExecutorUtil.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<InspEntry> list = dao.getInspirations(currentLangID);
                activity.runOnUiThread(() -> populateInspirations(list));
            }
        });
    }

    /**
     * bringToFront raises the spinner above its sibling views in the same parent.
     */
    private void startAnimation() {
        circularProgressBar.setVisibility(View.VISIBLE);
        circularProgressBar.bringToFront();
    }

    /**
     * Hides the spinner only if it is currently visible.
     */
    private void stopAnimation() {
        if(isAnimationVisible())
            circularProgressBar.setVisibility(View.GONE);
    }

    private boolean isAnimationVisible() {
        return circularProgressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Checks run in order: no activity or unbound service returns silently; a running flag shows a
     * toast; the counter is incremented, then the limit blocks only unpurchased users. The request
     * is then built with a fresh ID, the prompt and currentStyle. It goes to the service together
     * with the mask and the variations flag, and a LoadResultEvent carrying the same ID follows.
     */
    private void runGenerate(String promt) {
        Activity a = getActivity();
        // Until the service is bound there is nothing to run the generation.
        if(a == null || !isAIIGServiceBound) {
            return;
        }

        if(isGenerateRunning) {
            Toast.makeText(a, "Already running", Toast.LENGTH_SHORT).show();
            return;
        }

        // The increment comes before the limit check, so an attempt that is then blocked by
        // MaxCountEvent is still counted.
        CLCounter.inc(a);
        if(CLCounter.isCountReached(a) && !isAlreadyPurchased) {
            EventBus.getDefault().post(new MaxCountEvent());
            return;
        }

        isGenerateRunning = true;
        startAnimation();

        boolean isVariation = chbVariations.isChecked();

        String generId = HistoryEntry.generateID();
        HistoryEntry hEntry = new HistoryEntry();
        hEntry.setDataID(generId);
        hEntry.setInput_promt(promt);
        hEntry.setStyleText(currentStyle);

        aiigService.startGenerate(hEntry, currentMaskImage, isVariation);

        EventBus.getDefault().post(new LoadResultEvent(generId, false));

        // The flag and spinner reset as soon as startGenerate returns, so the running guard covers
        // only this call.
        isGenerateRunning = false;
        stopAnimation();
    }

    private boolean isImagePermissionGranted() {
        return isPermissionGranted(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private boolean isCameraPermissionGranted() {
        return isPermissionGranted(getActivity(), Manifest.permission.CAMERA);
    }

    /**
     * Logs the requested permissions whatever the grant results or request code are, then defers
     * to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(TAG, "Permission granted! " + Arrays.toString(permissions));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Requests a single permission through the host activity with PERM_REQUEST_CODE.
     */
    private void requestPermission(String permission) {
        String[] permissions = {permission};
        ActivityCompat.requestPermissions(getActivity(), permissions, PERM_REQUEST_CODE);
    }

    /**
     * Compares checkSelfPermission against PERMISSION_GRANTED and logs both outcomes.
     */
    private static boolean isPermissionGranted(Context context, String permission) {
        int r = ContextCompat.checkSelfPermission(context, permission);
        if (r == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "Permission granted: " + permission);
            return true;
        } else {
            Log.i(TAG, "Permission NOT granted: " + permission);
            return false;
        }
    }

}
