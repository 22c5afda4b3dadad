/*
 * Hosts a single content frame and switches screens in it in response to bottom-bar taps and
 * EventBus events, replacing fragments in R.id.contentaFrameLayout. It registers on the default
 * EventBus from onStart to onStop, so its @Subscribe handlers run on the main thread only while
 * the activity is started. It answers fragments with events posted 500 ms later, such as
 * OpenImageEditEvent, SetMaskEvent, ProActiveEvent and the sign-in UI events. Images come from a
 * content picker or from a camera capture into a MediaStore entry and reach the editor as a URI
 * string, and save requests write a scaled PNG to shared picture storage. Billing callbacks write
 * ownership flags and prices into default SharedPreferences, under keys built from product ids,
 * for the paywall and PurchaseUtils to read.
 */
package com.ai.images.generation.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ai.images.generation.R;
import com.ai.images.generation.events.DoSaveImageEvent;
import com.ai.images.generation.events.EditDoneEvent;
import com.ai.images.generation.events.LoadResultEvent;
import com.ai.images.generation.events.LogOutEvent;
import com.ai.images.generation.events.LogOutUIEvent;
import com.ai.images.generation.events.MaxCountEvent;
import com.ai.images.generation.events.OpenExploreEvent;
import com.ai.images.generation.events.OpenImageEditEvent;
import com.ai.images.generation.events.OpenImageEvent;
import com.ai.images.generation.events.ProActiveEvent;
import com.ai.images.generation.events.SetMaskEvent;
import com.ai.images.generation.events.ShowErrorEvent;
import com.ai.images.generation.events.SignInEvent;
import com.ai.images.generation.events.SignInSuccessEvent;
import com.ai.images.generation.events.UserLogoClickEvent;
import com.ai.images.generation.fragments.CollectionFragment;
import com.ai.images.generation.fragments.EditFragment;
import com.ai.images.generation.fragments.ExploreFragment;
import com.ai.images.generation.fragments.HomeFragment;
import com.ai.images.generation.fragments.ResultFragment;
import com.ai.images.generation.fragments.SignUpFragment;
import com.ai.images.generation.fragments.WorkspaceFragment;
import com.ai.images.generation.models.ExploreItem;
import com.ai.images.generation.prefs.Constants;
import com.ai.images.generation.sbp.BillingProcessor;
import com.ai.images.generation.sbp.CLCounter;
import com.ai.images.generation.sbp.PurchaseUtils;
import com.ai.images.generation.sbp.SIDParser;
import com.ai.images.generation.user.UserImpl;
import com.ai.images.generation.utils.CryptUtils;
import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    //Fragments
    protected HomeFragment homeFragment;
    /**
     * Like homeFragment, these tab fragments are created once in initUI and reused on every tab
     * tap, so each tab shows the same instance each time.
     */
    protected CollectionFragment collectionFragment;
    protected ExploreFragment exploreFragment;
    protected WorkspaceFragment workspaceFragment;

    /**
     * MediaStore entry the camera app is told to write into; it is set just before the camera is
     * launched and read when the result comes back.
     */
    private Uri camImageUri = null;

    /**
     * Gallery or content picker; the callback gets a null Uri when the user cancels, and
     * doOpenEditImage ignores null.
     */
    private final ActivityResultLauncher<String> mGetImageContent = registerForActivityResult(
            new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri result) {
                    Log.d(TAG, "mGetImageContent.onActivityResult");
                    doOpenEditImage(result);
                }
            });

    /**
     * The camera intent returns no image in its result; the photo is already in camImageUri, so
     * only the result code is checked here.
     */
    private final ActivityResultLauncher<Intent> startCamera = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Any result other than RESULT_OK, such as a cancelled capture, leaves the
                    // editor closed.
                    if (result.getResultCode() == RESULT_OK) {
                        doOpenEditImage(camImageUri);
                    }
                }
            });

    /**
     * Hands an image to the editor indirectly, by posting OpenImageEditEvent 500 ms later on the
     * main looper; this activity's own OpenImageEditEvent handler receives it only while
     * registered on the bus, between onStart and onStop.
     */
    protected void doOpenEditImage(Uri imageUri) {
        // A null URI posts nothing.
        if (imageUri != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new OpenImageEditEvent(imageUri.toString()));
                }
            }, 500);
        }
    }

    /**
     * Stays null until initBP runs from onCreate; the billing callbacks and the paywall's buy
     * button read this field when they run, not when they are created.
     */
    protected BillingProcessor mBP = null;
    /**
     * One sheet is kept and reused by showPaywall, so donePurchase can dismiss whichever paywall
     * is open.
     */
    private BottomSheetDialog bottomSheetDialog = null;

    @Override
    protected void onStart() {
        super.onStart();
        // Registration must be paired with the unregister in onStop; events posted while the
        // activity is stopped are not delivered to it.
        EventBus.getDefault().register(this);

        // Refreshes the sign-in UI each time the activity becomes visible, for example after
        // returning from another activity.
        updateUserUI();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Records a completed purchase: stores true under the key CryptUtils.salt_md5 makes from the
     * product id and the default salt, plus the raw id under "productId", then informs the user
     * and refreshes PRO state.
     */
    protected void donePurchase(String productId) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(CryptUtils.salt_md5(productId, CryptUtils.DEFAULT_SALT), true);
        editor.putString("productId", productId);
        // commit writes synchronously, so the flag is on disk before the PRO state is refreshed
        // below.
        editor.commit();

        Context context = getApplicationContext();
        int duration = Toast.LENGTH_SHORT;
        CharSequence text = "Subscribed";
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();

        // runOnUiThread runs the block at once when already on the main thread and posts it
        // otherwise, so the dialog and the refresh always run on the UI thread whatever thread the
        // billing handler calls from.
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bottomSheetDialog != null)
                    bottomSheetDialog.dismiss();

                updatePROUI();
            }
        });
    }

    /**
     * Builds the billing handler around the product list read from R.raw.sids, then creates and
     * starts BillingProcessor. Each SIDItem pairs a product id (getSid) with a product type string
     * (getSkut).
     */
    protected void initBP() {
        final MainActivity context = this;
        // Prices, titles and flags below go into the default shared preferences, the same store
        // donePurchase and showPaywall use.
        final SharedPreferences sp = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        SIDParser sidPaser = new SIDParser();
        final String json = sidPaser.getConfigJSON(this, R.raw.sids);
        final List<SIDParser.SIDItem> currentSIDs = sidPaser.parse(json).getSids();

        final BillingProcessor.IBillingHandler mBillingHandler = new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId) {
                donePurchase(productId);
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                Log.d(TAG, "onBillingError ");

                // The return value is not used here; only the PRO refresh that follows updates the
                // UI.
                PurchaseUtils.isAlreadyPurchasedSP(context);

                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updatePROUI();
                    }
                });
            }

            // Per-field price overload; it stores nothing, since prices are taken from the
            // MBSKUDetails overload below.
            @Override
            public void onInitSKUPrices(String productId, String localPrice) {
            }

            // Stores each product's details under the product id plus a suffix from Constants; for
            // a product id p its price is read back from p + SID_SUFF_COST when the paywall builds
            // its labels.
            @Override
            public void onInitSKUPrices(BillingProcessor.MBSKUDetails skuDetailsObject) {
                Log.d(TAG, "onInitSKUPrices");

                String sid = skuDetailsObject.getSku();
                String title = skuDetailsObject.getTitle();
                String price = skuDetailsObject.getPrice();
                String period = skuDetailsObject.getSubscriptionPeriod();
                String trialperiod = skuDetailsObject.getFreeTrialPeriod();

                SharedPreferences.Editor editor = sp.edit();
                editor.putString(sid + Constants.SID_SUFF_TITLE, title);
                editor.putString(sid + Constants.SID_SUFF_COST, price);
                editor.putString(sid + Constants.SID_SUFF_PERIOD, period);
                editor.putString(sid + Constants.SID_SUFF_TRIALPERIOD, trialperiod);
                editor.apply();
            }

            // On setup, asks for listing details of every configured product, which later arrive
            // through onInitSKUPrices, then reloads ownership from the store.
            @Override
            public void onBillingInitialized() {
                Log.d(TAG, "onBillingInitialized");

                for (SIDParser.SIDItem item : currentSIDs) {
                    String sid = item.getSid();
                    String skut = item.getSkut();
                    // The product type is passed along with the id, so the query can target
                    // subscriptions or one-time products as the config says.
                    mBP.getPurchaseListingDetails(sid, skut);
                }

                // One editor is shared by all flag writes in the callback below.
                final SharedPreferences.Editor editor = sp.edit();
                mBP.getSubscribesAndPurchases(new BillingProcessor.BillingSubsListener() {
                    @Override
                    public void onResult(List<Purchase> subsPurchases) {
                        Log.d(TAG, "BillingSubsListener.onResult");

                        // Writes a flag for every configured product, true or false, so a product
                        // no longer owned in the store's list is reset to false rather than left
                        // true.
                        for (SIDParser.SIDItem item : currentSIDs) {
                            String sid = item.getSid();

                            final String key = CryptUtils.salt_md5(sid, CryptUtils.DEFAULT_SALT);
                            boolean isProductIDPurchased = mBP.isOwned(subsPurchases, sid);
                            editor.putBoolean(key, isProductIDPurchased);
                            // apply runs inside the loop, once per product; each call writes the
                            // editor's pending changes in the background.
                            editor.apply();
                        }

                        // The PRO refresh runs once, after every flag has been written.
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updatePROUI();
                            }
                        });
                    }
                });
            }

            // Restoring only ever sets flags to true, for owned product ids that match a
            // configured id; ids not in the config are logged and otherwise ignored.
            @Override
            public void onPurchaseHistoryRestored() {
                Log.d(TAG, "onPurchaseHistoryRestored Start");
                final SharedPreferences.Editor editor = sp.edit();

                mBP.listOwnedProducts(new BillingProcessor.BillingOwnedProdListener() {
                    @Override
                    public void onResult(List<String> ownedProducts) {

                        Log.d(TAG, "BillingOwnedProdListener.onResult");

                        for (String productId : ownedProducts) {
                            Log.d(TAG, "onPurchaseHistoryRestored Owned Managed Product: " + productId);

                            for (SIDParser.SIDItem item : currentSIDs) {
                                String sid = item.getSid();

                                // TextUtils.equals compares by content and treats two nulls as
                                // equal.
                                boolean result = TextUtils.equals(productId, sid);
                                if (result) {
                                    final String key = CryptUtils.salt_md5(sid, CryptUtils.DEFAULT_SALT);
                                    editor.putBoolean(key, true);
                                    editor.apply();
                                }
                            }

                            // This refresh sits inside the outer loop, so it runs once per owned
                            // product, and not at all when the list is empty.
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updatePROUI();
                                }
                            });
                        }
                    }
                });

            }
        };

        // mBP is assigned before initialize, so callbacks that read mBP find it set.
        mBP = new BillingProcessor(this, mBillingHandler);
        mBP.initialize();
    }

    /**
     * Reads the purchase state at call time, then posts ProActiveEvent 500 ms later with that
     * captured value; a purchase recorded during the delay is not reflected until the next call.
     */
    protected void updatePROUI() {
        final boolean isPurchased = PurchaseUtils.isAlreadyPurchasedSP(this);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ProActiveEvent(isPurchased));
            }
        }, 500);


    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for the camera's result, which may come to a recreated activity.
        outState.putParcelable("KEY_CAM_IMAGE_URI", camImageUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a first launch savedInstanceState is null and camImageUri keeps its null default.
        if (savedInstanceState != null) {
            camImageUri = savedInstanceState.getParcelable("KEY_CAM_IMAGE_URI");
        }
        // The layout must be set before initUI, which looks up the tab views by id.
        setContentView(R.layout.activity_main);

        CLCounter.init(this);

        initUI();

        // Billing is set up after the UI, so fragments exist when the first PRO refresh is posted.
        initBP();
    }

    /**
     * ThreadMode.MAIN delivers every handler below on the main thread, where fragment transactions
     * and toasts are allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadResultEvent event) {
        if (event != null) {
            loadResult(event.generateID, event.isFromHistory);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowErrorEvent event) {
        if (event != null) {
            Toast.makeText(this, event.errorText, Toast.LENGTH_SHORT).show();
        }

        openFragment(homeFragment, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SignInEvent event) {
        // Records how the user signed in, then posts the sign-in UI update 500 ms later through
        // updateUserUI.
        if (event != null) {
            openFragment(homeFragment, false);

            UserImpl.setCurrentSignupMethod(this, event.signupMethod);

            updateUserUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserLogoClickEvent event) {
        openSignUpFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LogOutEvent event) {
        // Signs out of Firebase and returns home; the header is not refreshed here.
        FirebaseAuth.getInstance().signOut();

        openFragment(homeFragment, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OpenImageEditEvent event) {
        if (event != null) {
            openEditFragment(event.imageUri);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditDoneEvent event) {
        if (event != null) {
            openFragment(homeFragment, false);

            setMaskImage(event.bitmap);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OpenImageEvent event) {
        if (event != null) {
            if (event.imageOpenType == OpenImageEvent.ImageOpenType.IMAGE_OPEN_IMAGE) {
                // The MIME filter limits the picker to images.
                mGetImageContent.launch("image/*");
            } else if (event.imageOpenType == OpenImageEvent.ImageOpenType.IMAGE_OPEN_CAMERA) {
                // Creates an empty MediaStore image entry first; its URI goes to the camera
                // through EXTRA_OUTPUT, so the camera app writes the full image there and the
                // result callback can open it.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "New Picture");
                values.put(MediaStore.Images.Media.DESCRIPTION, "From Camera");
                // insert can return null; camImageUri then stays null and the callback's
                // doOpenEditImage does nothing.
                camImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, camImageUri);
                startCamera.launch(intent);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OpenExploreEvent event) {
        if (event != null) {
            loadResult(event.exploreItem);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DoSaveImageEvent event) {
        if (event != null) {
            // A null bitmap is ignored silently, with no toast.
            if (event.bitmap != null) {
                boolean result = saveImage(event.bitmap);
                if (result) {
                    Toast.makeText(this, "Image saved successful", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Error while saving image", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MaxCountEvent event) {
        if (event != null) {
            showLimitDialog();
        }
    }

    /**
     * Creates the four tab fragments, shows home, and wires the four bottom-bar buttons. Tab
     * switches never use the back stack, so Back does not step between tabs.
     */
    protected void initUI() {
        homeFragment = new HomeFragment();
        collectionFragment = new CollectionFragment();
        exploreFragment = new ExploreFragment();
        workspaceFragment = new WorkspaceFragment();

        openFragment(homeFragment, false);

        LinearLayout llHome = findViewById(R.id.llHome);
        LinearLayout llWorkspace = findViewById(R.id.llWorkspace);
        LinearLayout llCollection = findViewById(R.id.llCollection);
        LinearLayout llExplore = findViewById(R.id.llExplore);

        llHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragment(homeFragment, false);
            }
        });

        llWorkspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragment(workspaceFragment, false);
            }
        });

        llCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragment(collectionFragment, false);
            }
        });

        llExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Explore needs a signed-in Firebase user; without one the sign-up screen opens
                // instead.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    openFragment(exploreFragment, false);
                } else {
                    openSignUpFragment();
                }
            }
        });
    }

    /**
     * A new ResultFragment is built for each request, taking the generation id and history flag as
     * arguments; it goes on the back stack so Back returns to the previous screen.
     */
    private void loadResult(String generateID, boolean isFromHistory) {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_GENERATE_ID, generateID);
        bundle.putBoolean(Constants.KEY_FROM_HISTORY, isFromHistory);
        ResultFragment resultFragment = new ResultFragment();
        resultFragment.setArguments(bundle);

        openFragment(resultFragment, true);
    }

    /**
     * Explore results reuse ResultFragment with an empty generation id and the history flag false,
     * passing the item itself as a Parcelable argument.
     */
    private void loadResult(ExploreItem exploreItem) {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_GENERATE_ID, "");
        bundle.putBoolean(Constants.KEY_FROM_HISTORY, false);
        bundle.putParcelable(Constants.KEY_EXPLORE_ITEM, exploreItem);
        ResultFragment resultFragment = new ResultFragment();
        resultFragment.setArguments(bundle);

        openFragment(resultFragment, true);
    }

    /**
     * Replaces whatever is in the content frame. The fragment's simple class name names the
     * back-stack entry, for example "ResultFragment", and commit is asynchronous, so the swap
     * happens on a later main-thread pass.
     */
    private void openFragment(Fragment fragment, boolean addToBackStack) {
        String tag = fragment.getClass().getSimpleName();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Lets the FragmentManager reorder and merge operations within the transaction.
        fragmentTransaction.setReorderingAllowed(true);
        fragmentTransaction.replace(R.id.contentaFrameLayout, fragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.commit();
    }

    /**
     * The sign-up screen gets an empty argument bundle and a back-stack entry, so Back returns to
     * where the user was.
     */
    private void openSignUpFragment() {
        Bundle bundle = new Bundle();
        SignUpFragment signUpFragment = new SignUpFragment();
        signUpFragment.setArguments(bundle);

        openFragment(signUpFragment, true);
    }

    private void openEditFragment(String imageUri) {
        // An empty or null URI string opens nothing.
        if (!TextUtils.isEmpty(imageUri)) {
            Bundle bundle = new Bundle();
            bundle.putString(Constants.KEY_INPUTIMAGE_URI, imageUri);
            EditFragment editFragment = new EditFragment();
            editFragment.setArguments(bundle);

            openFragment(editFragment, true);
        }
    }

    /**
     * Posts the mask 500 ms later, so it is sent after the home fragment put back by the
     * EditDoneEvent handler.
     */
    private void setMaskImage(Bitmap bitmap) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new SetMaskEvent(bitmap));
            }
        }, 500);
    }

    /**
     * The current user is read when the delayed runnable runs, not at call time; a signed-in user
     * yields SignInSuccessEvent with the profile photo URL, and otherwise LogOutUIEvent is posted.
     */
    private void updateUserUI() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                if (currentUser != null) {
                    EventBus.getDefault().post(new SignInSuccessEvent(currentUser.getPhotoUrl()));
                } else {
                    EventBus.getDefault().post(new LogOutUIEvent());
                }
            }
        }, 500);
    }

    /**
     * Writes the bitmap as a scaled PNG into shared pictures and returns whether that succeeded.
     * On Android Q and later it goes through MediaStore; on older versions it writes a file under
     * external storage and registers its path with MediaStore.
     */
    private boolean saveImage(@NonNull Bitmap bitmap) {
        OutputStream fos;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues contentValues = contentValues();
            // Puts the image in a Pictures subfolder named after the app's app_name string.
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + getString(R.string.app_name));
            // While IS_PENDING is true other apps do not see the entry; it is cleared only after a
            // successful write.
            contentValues.put(MediaStore.Images.Media.IS_PENDING, true);
            Uri imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            try {
                if (imageUri != null) {
                    fos = getContentResolver().openOutputStream(imageUri);
                    if (!saveImageToStream(bitmap, fos)) {
                        // On a failed write this returns early, and the entry keeps its pending
                        // flag.
                        return false;
                    }
                    contentValues.put(MediaStore.Images.Media.IS_PENDING, false);
                    getContentResolver().update(imageUri, contentValues, null, null);
                } else {
                    return false;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // Older versions use a folder named after the app at the root of external storage,
            // created along with any missing parents.
            String imageToSaveDir = Environment.getExternalStorageDirectory().toString() + '/' + getString(R.string.app_name);
            File imagesDir = new File(imageToSaveDir);
            if (!imagesDir.exists()) {
                imagesDir.mkdirs();
            }

            // The name is the current time in milliseconds plus ".png", so two saves in the same
            // millisecond get the same name.
            String fileName = System.currentTimeMillis() + ".png";
            File file = new File(imagesDir, fileName);
            try {
                fos = new FileOutputStream(file);
                if (!saveImageToStream(bitmap, fos)) {
                    return false;
                }

                ContentValues values = new ContentValues();
                // Registers the written file's absolute path so the media store lists it.
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Base columns for a new PNG entry. DATE_ADDED is in seconds and DATE_TAKEN in milliseconds,
     * so at 1,234,567 ms the two values are 1234 and 1234567.
     */
    private ContentValues contentValues() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        }

        return values;
    }

    /**
     * Returns false for a null stream or on any exception while scaling or compressing, and
     * otherwise returns compress's result.
     */
    private boolean saveImageToStream(Bitmap bitmap, OutputStream outputStream) {
        if (outputStream != null) {
            // The stream is closed also when scaling or compressing fails.
            try (OutputStream out = outputStream) {
                // Both sides are scaled by Constants.saveScaleFactor and truncated by the int
                // cast; with a factor of 0.5, a 1025 x 768 bitmap becomes 512 x 384. Filtering is
                // off.
                Bitmap bm = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * Constants.saveScaleFactor), (int) (bitmap.getHeight() * Constants.saveScaleFactor), false);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                return bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Shows the remove-limits dialog; its only wired button closes it and opens the paywall.
     */
    private void showLimitDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_remove_limits, null);

        dialogBuilder.setView(view);
        AlertDialog alertDialog = dialogBuilder.create();

        RelativeLayout rlBtnRemoveLimits = view.findViewById(R.id.rlBtnRemoveLimits);
        rlBtnRemoveLimits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

                showPaywall();
            }
        });

        alertDialog.show();
    }

    /**
     * Fills the shared bottom sheet from R.raw.sids and the cached prices, with option one for the
     * subscription and option two for the one-time purchase; the subscription starts selected.
     * Content and listeners are set again on every call, so reopening shows fresh prices.
     */
    private void showPaywall() {
        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        }
        // Replacing the content view drops the old views and their listeners from an earlier call.
        bottomSheetDialog.setContentView(R.layout.dialog_paywall);
        LinearLayout pwID1 = bottomSheetDialog.findViewById(R.id.pwID1);
        LinearLayout pwID2 = bottomSheetDialog.findViewById(R.id.pwID2);
        RelativeLayout rlBtnBuy = bottomSheetDialog.findViewById(R.id.rlBtnBuy);

        TextView tv_pwID1 = bottomSheetDialog.findViewById(R.id.tv_pwID1);
        TextView tv_pwID2 = bottomSheetDialog.findViewById(R.id.tv_pwID2);

        SIDParser sidPaser = new SIDParser();
        final String json = sidPaser.getConfigJSON(this, R.raw.sids);
        final List<SIDParser.SIDItem> currentSIDs = sidPaser.parse(json).getSids();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        SIDParser.SIDItem subsSid = null;
        SIDParser.SIDItem inAppSid = null;

        for (SIDParser.SIDItem item : currentSIDs) {
            final String skut = item.getSkut();

            final String key = item.getSid() + Constants.SID_SUFF_COST;
            // Before onInitSKUPrices has stored a price, this is empty, and the label shows just
            // the suffix, such as "/Week".
            String price = sharedPreferences.getString(key, "");

            // Type matching ignores case, so "SUBS" and "subs" both count; an item whose type is
            // empty fills neither option, and if two items share a type the later one wins.
            if (!TextUtils.isEmpty(skut)) {
                final boolean subsIsEqual = TextUtils.equals("subs", skut.toLowerCase());
                if (subsIsEqual) {
                    // For a cached price of "$1.99" the label reads "$1.99/Week".
                    tv_pwID1.setText(price + "/Week");
                    subsSid = item;
                }

                final boolean inAppIsEqual = TextUtils.equals("inapp", skut.toLowerCase());
                if (inAppIsEqual) {
                    tv_pwID2.setText(price + ",Lifetime");
                    inAppSid = item;
                }
            }
        }

        // A one-element array lets the click listeners below change the selection, since anonymous
        // classes can only capture effectively final locals. It stays null when no subscription is
        // configured.
        final SIDParser.SIDItem[] selectedSid = {subsSid};

        final SIDParser.SIDItem finalSubsSid = subsSid;
        pwID1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSid[0] = finalSubsSid;

                // The selected option gets pw_bck1 and the other pw_bck2; the second listener
                // mirrors this.
                pwID1.setBackground(AppCompatResources.getDrawable(MainActivity.this,
                        R.drawable.pw_bck1));
                pwID2.setBackground(AppCompatResources.getDrawable(MainActivity.this,
                        R.drawable.pw_bck2));
            }
        });

        final SIDParser.SIDItem finalInAppSid = inAppSid;
        pwID2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSid[0] = finalInAppSid;

                pwID2.setBackground(AppCompatResources.getDrawable(MainActivity.this,
                        R.drawable.pw_bck1));
                pwID1.setBackground(AppCompatResources.getDrawable(MainActivity.this,
                        R.drawable.pw_bck2));
            }
        });

        rlBtnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SIDParser.SIDItem selectedItem = selectedSid[0];
                if (selectedItem != null) {
                    // This comparison is case-sensitive; any selected item whose type is not
                    // exactly "inapp" goes through subscribe. A successful purchase comes back
                    // through onProductPurchased to donePurchase, which dismisses this sheet.
                    final boolean isInApp = TextUtils.equals("inapp", selectedItem.getSkut());
                    if (isInApp) {
                        mBP.purchase(MainActivity.this, selectedItem.getSid());
                    } else {
                        mBP.subscribe(MainActivity.this, selectedItem.getSid());
                    }
                }
            }
        });

        // Opens the sheet fully expanded instead of at its default peek height.
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetDialog.show();
    }
}
