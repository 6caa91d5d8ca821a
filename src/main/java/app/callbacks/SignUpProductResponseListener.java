/*
 * Handles the profile reply after OTP sign-in. It marks the user as logged in and stores a product
 * id when the profile has one; otherwise it sends the user to the university step. After either
 * branch it also opens CreateNewPassword with otp_first_time "false", registers the messaging
 * token with DeviceRegistrar and sets the Crashlytics user id. A JSON failure restores the verify
 * button and hides the progress bar.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.CreateNewPassword;
import com.sylavex.study.resources.activities.EnterOtpView;
import com.sylavex.study.resources.activities.SearchActivity;

import app.sync.DeviceRegistrar;
import app.util.AppHelpers;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpProductResponseListener implements Response.Listener {

    public final EnterOtpView view;

    public SignUpProductResponseListener(EnterOtpView view) {
        this.view = view;
    }

    @Override
    public void onResponse(Object response) {
        String responseString = (String) response;
        AppHelpers.logValue("fetchProductDetail response=", responseString, "SignUp");

        try {
            JSONObject jsonResponse = new JSONObject(responseString);
            JSONObject jsonObject = jsonResponse.optJSONObject("user");
            // optString renders a JSON null profile as the text "null", and that text is what this
            // test matches.
            if (!jsonObject.optString("user_profile").equals("null")) {
                JSONObject userProfile = jsonObject.optJSONObject("user_profile");
                String productId = userProfile.optString("product_id");

                // The same "null" text test applies to product_id. A real id, for example "12", is
                // stored with is_univ_selected and is_logged_in both set to true.
                if (!productId.equals("null")) {
                    view.prefsEditor.putString("product_id", productId);
                    view.prefsEditor.putBoolean("is_univ_selected", true);
                    view.prefsEditor.putBoolean("is_logged_in", true);
                    view.prefsEditor.apply();
                } else {
                    // Without a product id the user still counts as logged in, but is sent to the
                    // university step with first_time set.
                    view.prefsEditor.putBoolean("is_logged_in", true);
                    view.prefsEditor.apply();
                    Intent intent = new Intent(view, SearchActivity.class);
                    intent.putExtra("stepNo", "university");
                    view.prefsEditor.putBoolean("first_time", true).apply();

                    view.startActivity(intent);
                    view.finish();
                }
            } else {
                // is_logged_in is committed only by the apply() on the first_time line below,
                // which commits both pending edits of the same editor together.
                view.prefsEditor.putBoolean("is_logged_in", true);
                Intent intent = new Intent(view, SearchActivity.class);
                intent.putExtra("stepNo", "university");
                view.prefsEditor.putBoolean("first_time", true).apply();

                view.startActivity(intent);
                view.finish();
            }

            // This runs after whichever branch above was taken. CLEAR_TASK combined with NEW_TASK
            // clears the target task before CreateNewPassword starts in it.
            Intent intent = new Intent(view, CreateNewPassword.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("otp_first_time", "false");
            view.startActivity(intent);
            view.overridePendingTransition(R.anim.enter, R.anim.exit);
            view.finish();

            // Token registration and the Crashlytics user id run after the screen change has been
            // started. They use the current messaging token and the id from the "user" object.
            DeviceRegistrar registrar = new DeviceRegistrar(view);
            String token = FirebaseInstanceId.getInstance().getToken();
            registrar.registerToken(token, 0);

            FirebaseCrashlytics.getInstance().setUserId(jsonObject.optString("id"));

        } catch (JSONException e) {
            e.printStackTrace();
            // Only a JSON failure reaches this point. It restores the controls hidden during
            // verification so the user can try again.
            view.progressBar.setVisibility(View.GONE);
            view.verifyButton.setVisibility(View.VISIBLE);
        }
    }

}
