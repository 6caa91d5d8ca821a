/*
 * Keeps the sign-in form's views and the default SharedPreferences in public fields and hands
 * itself to its listeners and dialog holders, which call back into those fields and methods.
 * onCreateView must run first, because it binds every field that the click handlers, signIn and
 * sendPasswordResetCode read later. Each network call goes through SSRApplication's queue with a
 * 25 second timeout and no retry, behind a non-cancelable ProgressDialog that the matching success
 * or error listener closes. While a dialog is open over the form nextButton is hidden, and the
 * dialog's dismiss listener posts a runnable that shows it again.
 */
package app.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;
import com.sylavex.study.resources.activities.SearchActivity;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.sync.ContentSync;
import app.sync.DeviceRegistrar;

/**
 * Sign-in form. The e-mail comes first; NEXT checks it and reveals the password field, and the
 * second press posts both to users/login.json. A successful reply stores the account in the default
 * preferences, registers the push token and opens MainActivity (the account already has a product)
 * or the university step of SearchActivity. Failures go to SignInErrorListener.
 * "Forgot password?" confirms in a dialog and posts the e-mail to users/forgot-password.json
 * (reply: ForgotPasswordResponseListener); "Need help?" offers the help screen in a dialog;
 * "Create account" opens SignUpFragment with the typed e-mail.
 */
public class LoginFragment extends Fragment {

    /**
     * The activity's default preferences. sendPasswordResetCode reads the last signed-in e-mail
     * and name from them.
     */
    public SharedPreferences sharedPreferences;
    /**
     * The sign-in success listener writes the login state through it.
     */
    public SharedPreferences.Editor preferencesEditor;
    /**
     * Snackbar anchor for this fragment and its listeners.
     */
    public View loginRootView;
    /**
     * Always read trimmed. openSignUp passes its text on even when it has not been validated.
     */
    public EditText emailField;
    /**
     * Its visibility marks the form's step: anything other than VISIBLE means the first press of
     * nextButton has not happened yet.
     */
    public EditText passwordField;
    /**
     * NEXT, then SIGN IN once the password field is shown. Hidden while a dialog is open over the
     * form; the dialog holders show it again when the dialog closes.
     */
    public View nextButton;
    /**
     * Also the view that Callback compares the clicked view against, and the view whose window
     * token most hideKeyboard calls use.
     */
    public View forgotPasswordButton;
    /**
     * Name passed to the code entry screen by ForgotPasswordResponseListener. Known only when the
     * account being reset is the one last signed in on this device; empty otherwise.
     */
    public String userName = "";

    public LoginFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        loginRootView = rootView.findViewById(R.id.fragment_login_root);
        emailField = (EditText) rootView.findViewById(R.id.fragment_login_email);
        passwordField = (EditText) rootView.findViewById(R.id.fragment_login_password);
        nextButton = rootView.findViewById(R.id.fragment_login_next_button);
        forgotPasswordButton = rootView.findViewById(R.id.fragment_login_forgot_password);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // One editor for the fragment's life. The sign-in success listener puts all its keys into
        // it and commits them with a single apply.
        preferencesEditor = sharedPreferences.edit();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });

        // Both links open a dialog; the callback is the dialog holders' parent.
        Callback linkCallback = new Callback(this);
        forgotPasswordButton.setOnClickListener(linkCallback);
        rootView.findViewById(R.id.fragment_login_need_help).setOnClickListener(linkCallback);

        rootView.findViewById(R.id.fragment_login_create_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSignUp();
            }
        });
        return rootView;
    }

    /**
     * Same checks and messages as NeedHelpActivity: a blank field first, then the e-mail pattern.
     */
    public boolean checkEmail() {
        String email = emailField.getText().toString().trim();
        if (email.isEmpty()) {
            emailField.setError("Please fill your email");
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError("Invalid Email");
            return false;
        }
        // Clears an error left by an earlier failed check.
        emailField.setError(null);
        return true;
    }

    /**
     * First press: checks the e-mail and reveals the password field. Later presses: check both
     * fields and sign in.
     */
    public void onNextClicked() {
        // Rechecked on every press, so an e-mail edited after the password field appeared is
        // validated again before sign-in.
        if (!checkEmail()) {
            return;
        }
        // Trace: the first press with a valid e-mail makes the field visible and returns. The
        // second press finds it VISIBLE and goes on to the password check.
        if (passwordField.getVisibility() != View.VISIBLE) {
            passwordField.setVisibility(View.VISIBLE);
            passwordField.requestFocus();
            ((Button) nextButton).setText("SIGN IN");
            return;
        }
        // The password is sent as typed; only the emptiness check ignores surrounding spaces.
        if (passwordField.getText().toString().trim().isEmpty()) {
            passwordField.setError("Password cannot be empty");
            return;
        }
        passwordField.setError(null);

        // The keyboard is hidden before the online check, so it also goes away when the offline
        // Snackbar ends the attempt.
        hideKeyboard(nextButton);
        if (!new ContentSync(getActivity()).isOnline()) {
            Snackbar.make(loginRootView, getString(R.string.no_net), Snackbar.LENGTH_SHORT).show();
            return;
        }
        signIn(emailField.getText().toString().trim(), passwordField.getText().toString());
    }

    /**
     * POSTs email and password to users/login.json. The reply is the users/me.json user plus
     * auth_key; any HTTP error (401 for a wrong e-mail or password) goes to SignInErrorListener.
     */
    public void signIn(final String email, final String password) {
        // Final because the anonymous success listener captures it. The error listener gets it
        // through its constructor.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Signing in...");
        // The user cannot dismiss it, so only onResponse or SignInErrorListener closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // domain_url is joined without a separator, so the resource must end with a slash.
        String signInUrl = getString(R.string.domain_url) + "users/login.json";
        Log.d("SIGN_IN", "SignIn url=" + signInUrl);

        StringRequest signInRequest = new StringRequest(Request.Method.POST, signInUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("SIGN_IN", "response=" + response);
                        // Dismissed before the isAdded check, so the dialog closes even when the
                        // form is gone.
                        progressDialog.dismiss();
                        // The form may have gone (back pressed, screen rotated) while the
                        // request ran.
                        if (!isAdded()) {
                            return;
                        }
                        JSONObject userObject = null;
                        try {
                            // optJSONObject returns null when "user" is missing or is not an
                            // object, and a parse error also leaves userObject null. Both cases
                            // reach the generic message below.
                            userObject = new JSONObject(response).optJSONObject("user");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A reply without an auth key writes nothing, and the user stays on the
                        // form with R.string.sww shown.
                        if (userObject == null || userObject.optString("auth_key").isEmpty()) {
                            hideKeyboard(forgotPasswordButton);
                            Snackbar.make(loginRootView, getString(R.string.sww),
                                    Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        // optString gives "" for missing keys, so absent fields are stored as
                        // empty strings, not left unset.
                        preferencesEditor.putString("user_id", userObject.optString("id"));
                        preferencesEditor.putString("user_name", userObject.optString("name"));
                        preferencesEditor.putString("user_email", userObject.optString("email"));
                        preferencesEditor.putString("auth_key", userObject.optString("auth_key"));
                        // A file name under product_img_url; a JSON null is stored as "null",
                        // which ProfileFragment treats as no picture.
                        preferencesEditor.putString("profile_pic_url",
                                userObject.optString("profile_picture"));
                        preferencesEditor.putBoolean("is_logged_in", true);

                        // Routed as after code verification: an account whose profile has a
                        // product goes to the main screen, any other to the university step.
                        JSONObject userProfile = userObject.optJSONObject("user_profile");
                        // Example: {"user_profile":{"product_id":12}} gives "12" and MainActivity.
                        // A missing profile, a missing key or a JSON null gives "null" and the
                        // university step.
                        String productId = userProfile == null ? "null"
                                : userProfile.optString("product_id", "null");
                        Intent intent;
                        // The isEmpty check also sends an empty product_id to the university step.
                        if (!productId.equals("null") && !productId.isEmpty()) {
                            preferencesEditor.putString("product_id", productId);
                            preferencesEditor.putBoolean("is_univ_selected", true);
                            intent = new Intent(getActivity(), MainActivity.class);
                        } else {
                            preferencesEditor.putBoolean("first_time", true);
                            intent = new Intent(getActivity(), SearchActivity.class);
                            intent.putExtra("stepNo", "university");
                        }
                        // Every key above is committed in this one apply. The in-memory values are
                        // visible at once, which DeviceRegistrar relies on for the auth key.
                        preferencesEditor.apply();

                        //register device token (needs the auth key stored above)
                        String token = FirebaseInstanceId.getInstance().getToken();
                        new DeviceRegistrar(getActivity()).registerToken(token, 0);

                        getActivity().startActivity(intent);
                        // Finishing the activity removes the login screen, so Back from the next
                        // screen does not return to it.
                        getActivity().finish();
                    }
                },
                new SignInErrorListener(this, progressDialog)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };
        // No retry: each accepted sign-in issues a new auth key.
        signInRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide request queue. The response and error callbacks run on the main
        // thread.
        SSRApplication.getInstance().addToRequestQueue(signInRequest);
    }

    /**
     * Asks for the typed e-mail's reset code. The reply ({"user":{"send_password_reset_code":bool}})
     * goes to ForgotPasswordResponseListener, which opens the code entry screen.
     */
    public void sendPasswordResetCode() {
        // Not validated here; showResetDialog checked it before the dialog that calls this method
        // was shown.
        final String email = emailField.getText().toString().trim();
        hideKeyboard(forgotPasswordButton);
        if (!new ContentSync(getActivity()).isOnline()) {
            Snackbar.make(loginRootView, getString(R.string.no_net), Snackbar.LENGTH_SHORT).show();
            return;
        }
        userName = email.equalsIgnoreCase(sharedPreferences.getString("user_email", ""))
                ? sharedPreferences.getString("user_name", "") : "";

        // Each request gets its own dialog, passed to both listeners so that either one can close
        // it.
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Sending code...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        String forgotPasswordUrl = getString(R.string.domain_url) + "users/forgot-password.json";
        Log.d("SIGN_IN", "Forgot password url=" + forgotPasswordUrl);
        // The listener takes the parsed JSON object, so the body goes out as JSON: {"email": ...}.
        JsonObjectRequest forgotPasswordRequest = new JsonObjectRequest(Request.Method.POST,
                forgotPasswordUrl,
                new JSONObject(Collections.singletonMap("email", email)),
                new ForgotPasswordResponseListener(this, email, progressDialog),
                new SignInErrorListener(this, progressDialog));
        // Same 25 second timeout and no retry as the sign-in request.
        forgotPasswordRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SSRApplication.getInstance().addToRequestQueue(forgotPasswordRequest);
    }

    /**
     * "Forgot password?": once the e-mail is valid, confirms in a dialog before sending the code.
     */
    public void showResetDialog(Callback parent) {
        // With an invalid e-mail no dialog opens; checkEmail has already set the field error.
        if (!checkEmail()) {
            return;
        }
        hideKeyboard(forgotPasswordButton);
        ResetOptions options = new ResetOptions(this);
        // One holder per dialog. It wraps options for the buttons and parent for the dismissal.
        ResetOptions.SignInResetDialog holder = new ResetOptions.SignInResetDialog(options, parent);
        // Hidden only after the checks above pass, so an early return leaves the button showing.
        nextButton.setVisibility(View.GONE);
        new AlertDialog.Builder(getActivity())
                .setTitle("Reset password")
                .setMessage("We will send a 4 digit code to "
                        + emailField.getText().toString().trim()
                        + ". Enter it on the next screen to set a new password.")
                .setPositiveButton("Send code", options)
                .setNeutralButton("Need help", new NeedHelpClickListener(holder))
                .setNegativeButton("Cancel", null)
                .setOnDismissListener(holder)
                .show();
    }

    /**
     * "Need help?": offers the help screen in a dialog.
     */
    public void showNeedHelpDialog(Callback parent) {
        hideKeyboard(forgotPasswordButton);
        SignInNeedHelpDialog holder = new SignInNeedHelpDialog(parent);
        // Shown again by the holder's onDismiss on any close: Cancel, Contact us or Back.
        nextButton.setVisibility(View.GONE);
        new AlertDialog.Builder(getActivity())
                .setTitle("Need help?")
                .setMessage("Can't sign in to your account? Write to us and we will get back to you.")
                .setPositiveButton("Contact us", new ContactUsClickListener(holder))
                .setNegativeButton("Cancel", null)
                .setOnDismissListener(holder)
                .show();
    }

    /**
     * Opens SignUpFragment in root_frame with the typed e-mail; Back (or its "already have an
     * account") returns here.
     */
    public void openSignUp() {
        hideKeyboard(forgotPasswordButton);
        SignUpFragment signUpFragment = new SignUpFragment();
        Bundle arguments = new Bundle();
        // Passed even when empty or invalid; no check runs on this path.
        arguments.putString("email", emailField.getText().toString().trim());
        signUpFragment.setArguments(arguments);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The back-stack entry is what lets Back pop SignUpFragment and show this form again.
        transaction.addToBackStack(null);
        // The order is enter, exit, pop enter, pop exit, so the two return animations play when
        // Back pops the entry.
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.return_enter, R.anim.return_exit);
        // Needs root_frame in the host activity's layout. replace removes this form's view until
        // the entry is popped.
        transaction.replace(R.id.root_frame, signUpFragment);
        transaction.commit();
    }

    //Function to hide keyboard
    public void hideKeyboard(View view) {
        // A view that is not attached to a window has no token, and then there is no keyboard to
        // hide.
        IBinder binder = view.getWindowToken();
        if (binder != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly on screen.
            inputMethodManager.hideSoftInputFromWindow(binder,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Click callback of the form's two dialog links, "Forgot password?" and "Need help?". The
     * dialog holders (SignInResetDialog, SignInNeedHelpDialog) keep it as their parent and reach
     * the form through parent.loginFragment. ListenerWrapper can also carry it.
     */
    public static class Callback implements View.OnClickListener {
        public final LoginFragment loginFragment;

        public Callback(LoginFragment loginFragment) {
            this.loginFragment = loginFragment;
        }

        @Override
        public void onClick(View view) {
            // A reference comparison. Every other view given this callback, which here is only the
            // need-help link, opens the help dialog.
            if (view == loginFragment.forgotPasswordButton) {
                loginFragment.showResetDialog(this);
            } else {
                loginFragment.showNeedHelpDialog(this);
            }
        }
    }

    /**
     * The choices of the reset-password dialog. It is the "Send code" button's listener; "Need
     * help" is NeedHelpClickListener on the dialog's holder.
     */
    public static class ResetOptions implements DialogInterface.OnClickListener {
        public final LoginFragment fragment;

        public ResetOptions(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is ignored because this listener is set only on the "Send code" button.
            fragment.sendPasswordResetCode();
        }

        /**
         * Holder of the reset-password dialog: options serves its buttons (NeedHelpClickListener
         * reads options.fragment) and the inherited parent its dismissal (ShowSignInViewRunnable).
         */
        public static class SignInResetDialog extends app.login.SignInResetDialog {
            /**
             * NeedHelpClickListener reads options.fragment through this field to reach the form.
             */
            public final ResetOptions options;

            public SignInResetDialog(ResetOptions options, Callback parent) {
                // The base class keeps parent, which its onDismiss uses to find nextButton.
                super(parent);
                this.options = options;
            }
        }
    }
}
