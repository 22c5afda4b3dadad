/*
 * Drives the sign-up screen inside MainActivity. Tapping the user icon on Home opens
 * SignUpFragment, a helper fills the email and password fields and submits them, and the test then
 * waits for Home to come back showing the signed-in state. All helpers read the shared activity
 * field, which each test sets from AppHost.launch before calling any of them. The email test runs
 * sign up, log out, a failed and then a good log in, log out again, and a second sign up with the
 * same address. The Google test answers the sign-in request with a cancel.
 */
package com.ai.images.generation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ai.images.generation.activity.MainActivity;
import com.ai.images.generation.fragments.HomeFragment;
import com.ai.images.generation.fragments.SignUpFragment;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign up, log in, Google sign-in and log out from the user icon on Home.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Set by each test before any helper runs; every helper dereferences it.
     */
    private MainActivity activity;

    private void openSignUp() {
        activity.findViewById(R.id.ivUserIcon).performClick();
        // The fragment swap can land after the click's own message, so this polls rather than
        // settling once.
        AppHost.waitUntil(() -> GenerationTest.shown(activity) instanceof SignUpFragment);
    }

    private void submit(String email, String password) {
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etPass)).setText(password);
        // The same submit button serves sign up and log in; only the tvSignupLogin title tells the
        // modes apart.
        activity.findViewById(R.id.rlSignupEmailDO).performClick();
        // Lets the validation toast or the asynchronous auth outcome post before the caller
        // asserts on it.
        AppHost.settle();
    }

    private void assertHomeSignedIn() {
        // Signed in is recognised by two things at once: Home is shown and the icon has a
        // ColorDrawable background. After log out that background is null.
        AppHost.waitUntil(() -> GenerationTest.shown(activity) instanceof HomeFragment
                && ((ImageView) activity.findViewById(R.id.ivUserIcon)).getBackground() instanceof ColorDrawable);
        assertEquals(ContextCompat.getColor(activity, R.color.gr1_end),
                ((ColorDrawable) activity.findViewById(R.id.ivUserIcon).getBackground()).getColor());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /** Signed in: the screen offers only Log out, which signs out and returns Home. */
    private void logOut() {
        openSignUp();
        // While signed in, both the sign-up button group and the bottom line are hidden, leaving
        // Log out as the only action.
        assertEquals(View.GONE, activity.findViewById(R.id.llSignupButtons).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llBottomLine).getVisibility());
        activity.findViewById(R.id.rlLogOut).performClick();
        AppHost.waitUntil(() -> GenerationTest.shown(activity) instanceof HomeFragment);
        AppHost.settle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(activity.findViewById(R.id.ivUserIcon).getBackground());
    }

    @Test
    public void emailSignUpLogOutAndLogIn() {
        activity = AppHost.launch().get();

        openSignUp();
        assertEquals(View.GONE, activity.findViewById(R.id.rlLogOut).getVisibility());
        activity.findViewById(R.id.rlSignupEmail).performClick();
        assertEquals("Sign up", ((TextView) activity.findViewById(R.id.tvSignupLogin)).getText().toString());
        // A malformed address is rejected with the email toast. "abcd" (four characters) is too
        // short, and "abcde" (five) passes, so the shortest accepted password here has five
        // characters.
        submit("not-an-email", "secret1");
        assertEquals("Enter valid Email address!", ShadowToast.getTextOfLatestToast());
        submit("ann@example.com", "abcd");
        assertEquals("Password too short!", ShadowToast.getTextOfLatestToast());
        submit("ann@example.com", "abcde");
        assertHomeSignedIn();

        logOut();

        openSignUp();
        activity.findViewById(R.id.tvLogIn).performClick();
        assertEquals("Log in", ((TextView) activity.findViewById(R.id.tvSignupLogin)).getText().toString());
        // A wrong password in log-in mode gives the "SignIn" failure text, which differs from the
        // sign-up failure text checked at the end.
        submit("ann@example.com", "wrong");
        assertEquals("SignIn Authentication failed.", ShadowToast.getTextOfLatestToast());
        submit("ann@example.com", "abcde");
        assertHomeSignedIn();
        logOut();

        openSignUp();
        activity.findViewById(R.id.rlSignupEmail).performClick();
        // Signing up again with an address that already has an account fails, and the toast
        // carries the plain "Authentication failed." text.
        submit("ann@example.com", "other1");
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleSignInWithoutAccountToastsTheFailure() {
        activity = AppHost.launch().get();
        openSignUp();

        activity.findViewById(R.id.rlSignupGoogle).performClick();
        // The Google button starts an activity for result. The test takes that pending request and
        // checks that it targets the sign-in hub.
        ShadowActivity.IntentForResult google = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), google.intent.getComponent().getClassName());
        // A cancelled result with an empty intent makes sign-in fail. The toast is the fixed
        // prefix followed by a newline and the error detail, and no user is signed in.
        shadowOf(activity).receiveResult(google.intent, Activity.RESULT_CANCELED, new Intent());
        AppHost.settle();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google sign in failed\n"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
