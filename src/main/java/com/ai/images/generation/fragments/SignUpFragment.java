/*
 * Lets the user sign up or log in with email and password through Firebase Auth, or sign in with a
 * Google account whose ID token is exchanged for a Firebase credential. onCreateView builds the
 * Google client, wires the buttons and, when Firebase already has a current user, swaps the
 * sign-up controls for a logout button. The email and login links set currentSUF and reveal the
 * shared form, and the submit button validates the input and acts on that mode. The Google path
 * runs signInGoogle, then onActivityResult, then firebaseAuthWithGoogle. Every successful path
 * ends in loginSuccess posting a SignInEvent on the default EventBus, and failures appear as
 * toasts through showError.
 */
package com.ai.images.generation.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ai.images.generation.R;
import com.ai.images.generation.events.LogOutEvent;
import com.ai.images.generation.events.SignInEvent;
import com.ai.images.generation.user.UserImpl;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.greenrobot.eventbus.EventBus;

public class SignUpFragment extends Fragment {

    /**
     * Request code that ties the Google sign-in activity started in signInGoogle to its result in
     * onActivityResult; results with any other code are ignored there.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final String TAG = "SignUpFragment";

    /**
     * Mode values for currentSUF. SUF_SIGNUP is the starting mode, in which the submit button
     * neither creates an account nor signs in; the email and login links switch to
     * SUF_SIGNUP_EMAIL and SUF_LOGIN.
     */
    private static final int SUF_SIGNUP = 0;
    private static final int SUF_SIGNUP_EMAIL = 1;

    private static final int SUF_LOGIN = 2;
    private int currentSUF = SUF_SIGNUP;

    private LinearLayout llSignupButtons, llBottomLine;
    private LinearLayout llSignupEmail;
    private RelativeLayout rlLogOut, rlSignupEmail, rlSignupGoogle, rlSignupEmailDO;
    private TextView tvSignupText, tvLogIn;

    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;


    public SignUpFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // requestIdToken is what lets account.getIdToken() return a token later in
        // onActivityResult; without it firebaseAuthWithGoogle would have no token to build the
        // credential from.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

        mAuth = FirebaseAuth.getInstance();

        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        llSignupButtons = view.findViewById(R.id.llSignupButtons);
        llBottomLine = view.findViewById(R.id.llBottomLine);
        tvSignupText = view.findViewById(R.id.tvSignupText);
        rlLogOut = view.findViewById(R.id.rlLogOut);
        tvLogIn = view.findViewById(R.id.tvLogIn);

        llSignupEmail = view.findViewById(R.id.llSignupEmail);
        rlSignupEmail = view.findViewById(R.id.rlSignupEmail);
        rlSignupGoogle = view.findViewById(R.id.rlSignupGoogle);
        rlSignupEmailDO = view.findViewById(R.id.rlSignupEmailDO);


        // This local is captured by both the email and the login listeners, so the form title
        // follows whichever mode was chosen last.
        TextView tvSignupLogin = view.findViewById(R.id.tvSignupLogin);
        rlSignupEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is set before the form is shown so that the submit handler reads it.
                // Switching from login to sign-up only changes the mode and the title, because
                // showLoginForm leaves an already visible form alone.
                currentSUF = SUF_SIGNUP_EMAIL;
                showLoginForm();
                tvSignupLogin.setText(getText(R.string.txt_signup));
            }
        });

        rlSignupGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInGoogle();
            }
        });

        tvLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSUF = SUF_LOGIN;
                showLoginForm();
                tvSignupLogin.setText(getText(R.string.txt_login));
            }
        });


        rlSignupEmailDO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are looked up on each click from the inflated view. Both values are
                // trimmed, so leading or trailing spaces in a password are never sent to Firebase.
                EditText etEmail = view.findViewById(R.id.etEmail);
                EditText etPass = view.findViewById(R.id.etPass);
                String email = etEmail.getText().toString().trim();
                String password = etPass.getText().toString().trim();
                String emailPassError = checkEmailPass(email, password);
                // checkEmailPass returns an empty string for valid input, so any non-empty text is
                // an error message to show before stopping.
                if (!TextUtils.isEmpty(emailPassError)) {
                    showError(emailPassError);
                    return;
                }

                if (currentSUF == SUF_SIGNUP_EMAIL) {
                    createAccount(email, password);
                } else if (currentSUF == SUF_LOGIN) {
                    signInEmail(email, password);
                }
            }
        });


        // When Firebase still holds a signed-in user, the sign-up buttons, bottom line and text
        // are hidden and the logout row is shown instead; otherwise the layout's own visibility
        // stays.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            rlLogOut.setVisibility(View.VISIBLE);

            llSignupButtons.setVisibility(View.GONE);
            llBottomLine.setVisibility(View.GONE);
            tvSignupText.setVisibility(View.GONE);

            rlLogOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only posts LogOutEvent; signing out of Firebase and Google is left to
                    // whatever subscribes to it.
                    EventBus.getDefault().post(new LogOutEvent());
                }
            });
        }


        return view;
    }


    /**
     * Hides the sign-up buttons and fades the email form from alpha 0 to 1 over the platform's
     * short animation time. The fade runs only while the form is GONE, so repeated calls leave a
     * form that is already visible untouched.
     */
    protected void showLoginForm() {
        int mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        if (llSignupButtons.getVisibility() == View.VISIBLE) {
            llSignupButtons.setVisibility(View.GONE);
        }
        if (llSignupEmail.getVisibility() == View.GONE) {
            llSignupEmail.setAlpha(0f);
            llSignupEmail.setVisibility(View.VISIBLE);
            llSignupEmail.animate()
                    .alpha(1f)
                    .setDuration(mShortAnimationDuration)
                    .setListener(null);
        }
    }

    /**
     * Callers include async auth callbacks that may finish after the fragment has detached; the
     * null check skips the toast in that case.
     */
    protected void showError(String error) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }
    }

    protected String checkEmailPass(String email, String password) {
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return "Enter valid Email address!";
        }
        if (password.length() < 5) {
            return "Password too short!";
        }
        return "";
    }

    /**
     * Single success exit for every sign-in path; the int tells subscribers which method
     * succeeded.
     */
    protected void loginSuccess(int signMethod) {
        EventBus.getDefault().post(new SignInEvent(signMethod));
    }

    /**
     * Completes the Google step. getResult throws ApiException when sign-in fails or is cancelled,
     * and that is shown as a toast; otherwise the account's ID token goes on to Firebase.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());
                firebaseAuthWithGoogle(account.getIdToken());
            } catch (ApiException e) {
                Log.w(TAG, "Google sign in failed", e);
                showError("Google sign in failed\n" + e.getMessage());
            }
        }
    }

    /**
     * Returns early when detached because the completion listener is registered against the
     * activity, and that activity-scoped listener is dropped if the activity stops before Firebase
     * answers. The null second argument builds the credential from the ID token alone, with no
     * access token.
     */
    private void firebaseAuthWithGoogle(String idToken) {
        if (getActivity() == null) {
            return;
        }
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");
                            loginSuccess(UserImpl.USER_SU_GOOGLE);
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            // Starts empty so the toast still reads sensibly when the task carries
                            // no exception.
                            String taskError = "";
                            if (task.getException() != null) {
                                taskError = task.getException().getMessage();
                            }
                            showError("Google sign in failed\n" + taskError);
                        }
                    }
                });
    }

    /**
     * The result does not come back here; it arrives in onActivityResult under RC_SIGN_IN.
     */
    private void signInGoogle() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Creating the account also signs the new user in, so success leads straight to loginSuccess.
     * Failures show a generic message, and the cause goes only to the log.
     */
    private void createAccount(String email, String password) {
        if (getActivity() == null) {
            return;
        }
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "createUserWithEmail:success");
                            loginSuccess(1);
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "createUserWithEmail:failure", task.getException());
                            showError("Authentication failed.");
                        }
                    }
                });
    }

    /**
     * Same shape as createAccount but for an existing account, with its own failure text so the
     * two modes can be told apart.
     */
    private void signInEmail(String email, String password) {
        if (getActivity() == null) {
            return;
        }

        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithEmail:success");
                            loginSuccess(1);
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithEmail:failure", task.getException());
                            showError("SignIn Authentication failed.");
                        }
                    }
                });
    }


}
