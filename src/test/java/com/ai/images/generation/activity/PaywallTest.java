/*
 * Writes a Remote Config properties file once for the class, setting RC_REWARD_CLICKS to 2 and
 * RC_REWARD_CLICKS_HOURS to 1, and publishes its path through a system property before any test
 * launches the app. create switches to Home, types a prompt and taps the create button. background
 * reports which drawable resource a view's background was inflated from. The first test uses up
 * the free count and walks from the limit dialog into the paywall. The second test raises the
 * counter directly and then records a lifetime purchase.
 */
package com.ai.images.generation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ai.images.generation.AppHost;
import com.ai.images.generation.GenerationTest;
import com.ai.images.generation.R;
import com.ai.images.generation.fragments.HomeFragment;
import com.ai.images.generation.fragments.ResultFragment;
import com.ai.images.generation.sbp.CLCounter;
import com.ai.images.generation.utils.CryptUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/**
 * The free-use limit, the paywall and the PRO state. Remote Config's stand-in serves a free count
 * of 2 from its file before App starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaywallTest {

    @BeforeClass
    public static void serveRemoteConfig() throws Exception {
        File file = File.createTempFile("remote-config", ".properties");
        try (FileWriter out = new FileWriter(file)) {
            out.write("RC_REWARD_CLICKS=2\nRC_REWARD_CLICKS_HOURS=1\n");
        }
        // This must be set before the first launch in the class, since the values are read when
        // the app starts.
        System.setProperty("firebase.remoteconfig.file", file.getPath());
    }

    @AfterClass
    public static void stopServing() {
        // Cleared so that later test classes do not read this file.
        System.clearProperty("firebase.remoteconfig.file");
    }

    private static void create(MainActivity activity, String prompt) {
        activity.findViewById(R.id.llHome).performClick();
        AppHost.settle();
        ((EditText) activity.findViewById(R.id.inputText)).setText(prompt);
        activity.findViewById(R.id.rlBtnCreate).performClick();
        AppHost.settle();
    }

    private static int background(View view) {
        // getCreatedFromResId lets the selection state be compared against R.drawable ids instead
        // of drawable instances.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void pastTheRemoteFreeCountCreateShowsTheLimitAndThePaywall() {
        MainActivity activity = AppHost.launch().get();
        // Two creates, each waited through to a result image, use up the free count of 2.
        create(activity, "one");
        GenerationTest.resultImage(activity);
        create(activity, "two");
        GenerationTest.resultImage(activity);

        // The third create stays on Home and shows the limit dialog instead of generating.
        create(activity, "three");
        assertTrue(GenerationTest.shown(activity) instanceof HomeFragment);
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        // Remove limits closes the limit dialog and opens the paywall bottom sheet.
        limit.findViewById(R.id.rlBtnRemoveLimits).performClick();
        AppHost.settle();

        BottomSheetDialog paywall = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertFalse(limit.isShowing());
        assertTrue(paywall.isShowing());
        assertEquals("/Week", ((TextView) paywall.findViewById(R.id.tv_pwID1)).getText().toString());
        assertEquals(",Lifetime", ((TextView) paywall.findViewById(R.id.tv_pwID2)).getText().toString());
        View weekly = paywall.findViewById(R.id.pwID1);
        View lifetime = paywall.findViewById(R.id.pwID2);
        // Selection is exclusive: the tapped option gets pw_bck1 and the other option gets
        // pw_bck2, in either order.
        lifetime.performClick();
        assertEquals(R.drawable.pw_bck1, background(lifetime));
        assertEquals(R.drawable.pw_bck2, background(weekly));
        weekly.performClick();
        assertEquals(R.drawable.pw_bck1, background(weekly));
        assertEquals(R.drawable.pw_bck2, background(lifetime));

        // Buying with the weekly option selected starts no activity and does not turn on the PRO
        // badge. History still holds the two earlier entries, so the blocked third create stored
        // nothing.
        paywall.findViewById(R.id.rlBtnBuy).performClick();
        AppHost.settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(R.id.ivUserRang).getVisibility());
        assertEquals(2, GenerationTest.history(activity).size());
    }

    @Test
    public void ownedProductIsSavedAndLiftsTheLimit() {
        MainActivity activity = AppHost.launch().get();
        assertEquals(View.GONE, activity.findViewById(R.id.ivUserRang).getVisibility());
        // Three increments put the counter at or past the free count of 2, as the following assert
        // confirms.
        CLCounter.inc(activity);
        CLCounter.inc(activity);
        CLCounter.inc(activity);
        assertTrue(CLCounter.isCountReached(activity));

        activity.donePurchase("artai_lifetime");
        AppHost.settle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The purchase is stored as a true boolean under the salted MD5 of the product id, not
        // under the plain id.
        assertTrue(prefs.getBoolean(CryptUtils.salt_md5("artai_lifetime", CryptUtils.DEFAULT_SALT), false));
        assertEquals("Subscribed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivUserRang).getVisibility());
        // With the product owned, create reaches ResultFragment even though the count is reached.
        create(activity, "four");
        assertTrue(GenerationTest.shown(activity) instanceof ResultFragment);
        GenerationTest.resultImage(activity);
    }
}
