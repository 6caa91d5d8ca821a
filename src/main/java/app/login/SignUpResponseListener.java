/*
 * Interprets the sign-up reply, where the user object inside the JSON body decides the outcome.
 * When user.saved is true, the id, name, email and auth token are stored with is_logged_in set,
 * SearchActivity opens at the university step, the hosting activity finishes and the push token is
 * registered. Otherwise errors listed in user.errors appear as toasts or on the phone field, or a
 * generic Snackbar shows when there are none, and the form is restored.
 */
package app.login;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.SearchActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.sync.DeviceRegistrar;

public class SignUpResponseListener implements Response.Listener {

    public final SignUpFragment signUpFragment;

    //called from SignUpFragment
    public SignUpResponseListener(SignUpFragment signUpFragment) {
        this.signUpFragment = signUpFragment;
    }

    @Override
    public void onResponse(Object rawResponse) {
        // StringRequest delivers the body as a String, so the cast holds.
        String response = (String) rawResponse;
        Log.d("SignUp SignUpFragment", "response="+response);

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject userObject = jsonObject.getJSONObject("user");
            // optBoolean is false when saved is missing, so a reply without it takes the failure
            // branch.
            if (userObject.optBoolean("saved")) {
                Log.d("SignUp SignUpFragment", "isSaved=true");
                signUpFragment.preferencesEditor.putString("user_id",
                        userObject.optString("id"));
                signUpFragment.preferencesEditor.putString("user_name",
                        userObject.optString("name"));
                signUpFragment.preferencesEditor.putString("user_email",
                        userObject.optString("email"));
                signUpFragment.preferencesEditor.putString("auth_key",
                        userObject.optString("auth_token_plain_text"));
                // The session values and is_logged_in are written together by this single apply.
                signUpFragment.preferencesEditor.putBoolean("is_logged_in", true);
                signUpFragment.preferencesEditor.apply();

                Intent searchIntent = new Intent(signUpFragment.getActivity(),
                        SearchActivity.class);
                searchIntent.putExtra("stepNo", "university");

                // first_time is written with a second apply, after the session batch.
                signUpFragment.preferencesEditor.putBoolean("first_time", true).apply();

                // The activity is finished after SearchActivity starts, so back does not return to
                // sign-up; getActivity() is still read afterwards for the registrar.
                signUpFragment.getActivity().startActivity(searchIntent);
                signUpFragment.getActivity().finish();

                signUpFragment.progressBar.setVisibility(View.GONE);

                //register device token
                String token = FirebaseInstanceId.getInstance().getToken();
                DeviceRegistrar deviceRegistrar = new DeviceRegistrar(signUpFragment.getActivity());
                deviceRegistrar.registerToken(token, 0);

            } else {
                Log.d("SignUp SignUpFragment", "isSaved=false");
                // The form is restored before any errors are shown, and showLoading is called
                // again at the end of this branch.
                SignUpFragment.showLoading(signUpFragment, false);
                JSONObject errorsObj = userObject.optJSONObject("errors");
                if (errorsObj != null) {
                    // Each error key is tested separately, so one reply can raise several toasts;
                    // only the presence of an object under the key counts, not its content.
                    if (errorsObj.optJSONObject("email") != null) {
                        Toast.makeText(signUpFragment.getActivity(),
                                "email is invalid",
                                Toast.LENGTH_SHORT).show();
                    }
                    if (errorsObj.optJSONObject("password") != null) {
                        Toast.makeText(signUpFragment.getActivity(),
                                "password is invalid",
                                Toast.LENGTH_SHORT).show();
                    }
                    JSONObject phoneErrorObj = errorsObj.optJSONObject("phone");
                    if (phoneErrorObj != null) {
                        //Use keys.next() to get the key inside JSONObject
                        String key = phoneErrorObj.keys().next();
                        Log.d("SignUp SignUpFragment ", "key=" + key);
                        if (key.equals("unique"))
                            signUpFragment.phoneInput.setError("Mobile Number already registered");
                        else
                            signUpFragment.phoneInput.setError("Mobile Number is invalid");
                    }

                } else {
                    Log.d("SignUp", "errorsObj=null");
                    // With no errors object there is nothing to point at a field, so the keyboard
                    // is hidden and the generic sww message is shown.
                    signUpFragment.hideKeyboard(signUpFragment.createAccountButton);
                    Snackbar.make(signUpFragment.createAccountButton,
                            signUpFragment.getString(R.string.sww),
                            Snackbar.LENGTH_SHORT)
                            .show();
                }
                SignUpFragment.showLoading(signUpFragment, false);
            }
        } catch (JSONException ex) {
            // A body that is not valid JSON, or has no user object, ends the same way as a failed
            // save without an errors object.
            ex.printStackTrace();
            Log.d("SignUp", "userSignUp catch1");
            SignUpFragment.showLoading(signUpFragment, false);
            signUpFragment.hideKeyboard(signUpFragment.createAccountButton);

            Snackbar.make(signUpFragment.createAccountButton,
                    signUpFragment.getString(R.string.sww),
                    Snackbar.LENGTH_SHORT)
                    .show();
        }
    }
}
