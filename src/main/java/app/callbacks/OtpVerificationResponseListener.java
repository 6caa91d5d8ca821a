/*
 * Handles the OTP verification reply. It first restores the verify button and hides the progress
 * bar. Then user.authenticated picks the branch: false puts an error on the code field, and true
 * stores the user's id, name, email and plain auth token in preferences, then calls
 * fetchUserDetails. If the JSON cannot be read, the generic snackbar is shown.
 */
package app.callbacks;

import android.view.View;

import com.android.volley.Response;
import com.google.android.material.snackbar.Snackbar;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.EnterOtpView;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpVerificationResponseListener implements Response.Listener {

    public final EnterOtpView view;

    public OtpVerificationResponseListener(EnterOtpView view) {
        this.view = view;
    }

    @Override
    public void onResponse(Object response) {
        String responseString = (String) response;
        // These are restored before parsing so the screen is usable whichever branch follows. The
        // success branch swaps them back while the profile loads.
        view.verifyButton.setVisibility(View.VISIBLE);
        view.progressBar.setVisibility(View.GONE);

        try {
            JSONObject jsonObject = new JSONObject(responseString);
            JSONObject userObject = jsonObject.getJSONObject("user");

            // getBoolean throws if "authenticated" is missing; that ends in the catch, which shows
            // the same message as a failed request.
            boolean loggedIn = userObject.getBoolean("authenticated");

            if (!loggedIn) {
                view.otpEditText.setError("Wrong code entered or code expired");
            } else {
                // This reads the same "user" object as userObject above. optString stores an empty
                // string for any field that is missing.
                JSONObject userData = jsonObject.optJSONObject("user");
                view.prefsEditor.putString("user_id", userData.optString("id"));
                view.prefsEditor.putString("user_name", userData.optString("name"));
                view.prefsEditor.putString("user_email", userData.optString("email"));
                view.prefsEditor.putString("auth_key", userData.optString("auth_token_plain_text"));
                // apply() writes to disk in the background but updates the in-memory values at
                // once. So reads through the same preferences right after this see the new
                // auth_key.
                view.prefsEditor.apply();
                // fetch user profile
                view.verifyButton.setVisibility(View.GONE);
                view.progressBar.setVisibility(View.VISIBLE);

                EnterOtpView.fetchUserDetails(view);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Snackbar.make(view.otpEditText, view.getString(R.string.swwta), Snackbar.LENGTH_SHORT).show();
        }
    }

}
