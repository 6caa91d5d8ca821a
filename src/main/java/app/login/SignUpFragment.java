/*
 * Collects name, email, password and phone, validates them when the create button is tapped and,
 * when online, posts them as a SignUpRequest to users/add.json under domain_url. The fragment owns
 * the views and the preferences editor; SignUpResponseListener and SignUpErrorListener reach them
 * through its public fields and use showLoading to bring the form back after a reply. Validation
 * stops at the first failing field, and loading is switched on before the request is queued.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;
import com.sylavex.study.resources.activities.NeedHelpActivity;

import app.sync.ContentSync;

public class SignUpFragment extends Fragment {
    /**
     * Static and assigned in onCreateView; its value is passed to SignUpRequest when the button is
     * tapped.
     */
    public static String signUpUrl = "";

    public SharedPreferences sharedPreferences;
    /**
     * Created once from the default preferences; SignUpResponseListener writes the session values
     * through it after a saved reply.
     */
    public SharedPreferences.Editor preferencesEditor;
    public ProgressBar progressBar;
    public Button createAccountButton;
    public EditText passwordInput;
    public EditText emailInput;
    public EditText nameInput;
    public EditText phoneInput;

    public SignUpFragment() {
        // Required empty public constructor
    }

    /**
     * Static so the listeners can call it: true swaps the create button for the progress bar,
     * false swaps it back, which lets the user try again after a failed attempt.
     */
    public static void showLoading(SignUpFragment signUpFragment, boolean state) {
        if (state) {
            signUpFragment.progressBar.setVisibility(View.VISIBLE);
            signUpFragment.createAccountButton.setVisibility(View.GONE);
        } else {
            signUpFragment.progressBar.setVisibility(View.GONE);
            signUpFragment.createAccountButton.setVisibility(View.VISIBLE);

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);

        rootView.findViewById(R.id.fragment_sign_up_already_have_an_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves through the activity's back handling instead of starting a new screen.
                getActivity().onBackPressed();
            }
        });

        rootView.findViewById(R.id.fragment_sign_up_need_help_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NeedHelpActivity.class);
                intent.putExtra("called Need Help Activity from", 1);
                startActivity(intent);
            }
        });

        signUpUrl = getResources().getString(R.string.domain_url) + "users/add.json";
        Log.d("SignUp", "SignUp url=" + signUpUrl);
        nameInput = (EditText) rootView.findViewById(R.id.full_name);
        emailInput = (EditText) rootView.findViewById(R.id.email);
        // Prefilled from the "email" string in the arguments. The email field itself is not
        // checked before sending.
        emailInput.setText(getArguments().getString("email"));

        passwordInput = (EditText) rootView.findViewById(R.id.password);
        phoneInput = (EditText) rootView.findViewById(R.id.phone_edittext);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        preferencesEditor = sharedPreferences.edit();

        createAccountButton = (Button) rootView.findViewById(R.id.create_account_btn);

        // Created once per view and used only for its isOnline check and for the context of the
        // offline toast.
        final ContentSync contentSync = new ContentSync(getActivity());

        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Errors are cleared first so a field fixed since the last tap loses its old
                // message. Checks run in the order name, password, phone, and each later check
                // runs only while isValid is still true, so only the first failing field shows an
                // error.
                boolean isValid = true;
                nameInput.setError(null);
                passwordInput.setError(null);
                phoneInput.setError(null);

                //empty check for nameInput
                if (nameInput.getText().toString().trim().isEmpty()) {
                    nameInput.setError("Full Name cannot be empty");
                    isValid = false;
                }

                //Name
                if (isValid)
                    nameInput.setError(null);

                //length check for password, only once the name is valid
                if (isValid && passwordInput.getText().toString().trim().length() < 6) {
                    // The trimmed length is checked, so "  abc  " counts as 3 and fails, while the
                    // untrimmed text is what gets sent.
                    passwordInput.setError("Password should have minimum length of 6 characters");
                    isValid = false;
                }

                //Password
                if (isValid)
                    passwordInput.setError(null);

                //phone is only checked once name and password are valid
                if (isValid) {
                    if (!phoneInput.getText().toString().trim().isEmpty()) {
                        //check for phone being only digits
                        if (TextUtils.isDigitsOnly(phoneInput.getText())) {
                            // Example: "98765" is all digits but shorter than 10, so it fails,
                            // while "9876543210" passes; no upper length limit is checked.
                            if (phoneInput.getText().toString().length() < 10) {
                                phoneInput.setError("Phone number is invalid");
                                progressBar.setVisibility(View.GONE);
                                isValid = false;
                            } else {
                                phoneInput.setError(null);
                            }
                        } else {
                            // Emptiness is tested on trimmed text but digits on the raw text, so a
                            // leading "+" or a space makes isDigitsOnly false.
                            phoneInput.setError("Phone number is invalid");
                            isValid = false;
                        }

                    } else {
                        phoneInput.setError("Mobile Number cannot be empty");
                        isValid = false;
                    }
                }

                //if no formatting errors and network is available send the sign up request
                if (isValid) {
                    // Loading is shown before queuing so the hidden button cannot be tapped again
                    // while the request is in flight; the response and error listeners turn it
                    // off.
                    if (contentSync.isOnline()) {
                        showLoading(SignUpFragment.this, true);
                        // Field values are read at tap time and passed as plain strings; the email
                        // is sent exactly as typed.
                        Request signUpRequest = new SignUpRequest(SignUpFragment.this, Request.Method.POST, signUpUrl,
                                new SignUpResponseListener(SignUpFragment.this),
                                new SignUpErrorListener(SignUpFragment.this),
                                emailInput.getText().toString(),
                                nameInput.getText().toString(),
                                passwordInput.getText().toString(),
                                phoneInput.getText().toString()
                        );
                        // The arguments are the initial timeout in milliseconds, the maximum
                        // number of retries and the backoff multiplier.
                        signUpRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
                        SSRApplication.getInstance().addToRequestQueue(signUpRequest);
                    } else
                        Toast.makeText(contentSync.context,
                                "Check network connection and try again.",
                                Toast.LENGTH_SHORT)
                                .show();
                }
            }
        });
        return rootView;
    }

    /**
     * Reports the screen name "Sign Up" to the application's tracker.
     */
    @Override
    public void onResume() {
        super.onResume();
        SSRApplication application = (SSRApplication) getActivity().getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.set("&cd", "Sign Up");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    //Function to hide keyboard
    public void hideKeyboard(View view) {
        // A null window token means the view is not attached to a window, and in that case nothing
        // is done.
        IBinder binder = view.getWindowToken();
        if (binder != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(binder,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
