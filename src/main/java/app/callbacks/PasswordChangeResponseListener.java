/*
 * Handles the change-password reply and then moves the user on. It hides the progress view and
 * logs the body. If user.status is true, it shows a toast, saves any new auth token and hides the
 * keyboard. Navigation comes after the try block, so it runs whatever the reply held, and
 * otpFirstTime picks the next screen.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.sylavex.study.resources.MainActivity;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.CreateNewPassword;
import com.sylavex.study.resources.activities.SearchActivity;

import app.util.AppHelpers;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordChangeResponseListener implements Response.Listener {

    public final CreateNewPassword activity;
    public final Context context;

    public PasswordChangeResponseListener(CreateNewPassword activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onResponse(Object response) {
        String responseString = (String) response;
        activity.progressView.setVisibility(View.GONE);

        AppHelpers.logValue("onResponse: ", responseString, CreateNewPassword.TAG);

        try {
            JSONObject user = new JSONObject(responseString).getJSONObject("user");
            boolean status = user.getBoolean("status");

            if (status) {
                Toast.makeText(context, "Password changed successfully", Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                // set auth key
                String authKey = user.optString("auth_token_plain_text");

                // An empty or missing token leaves the stored auth_key unchanged, because
                // optString returns an empty string when the field is absent.
                if (authKey.length() > 0) {
                    prefsEditor.putString("auth_key", authKey);
                    prefsEditor.apply();
                }

                activity.hideSoftKeyboard(activity.newPasswordField);
            }
        } catch (JSONException e) {
            // A bad or incomplete reply is only logged, and the navigation below still runs.
            e.printStackTrace();
        }

        // otp_first_time "false" leads to the main screen, otherwise to the university step
        if (activity.otpFirstTime.equals("false")) {
            Intent intent = new Intent(activity, MainActivity.class);
            // NEW_TASK together with CLEAR_TOP closes any activities above an existing
            // MainActivity in its task, and this screen is then finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.enter, R.anim.exit);
            activity.finish();
        } else {
            Intent startStepIntent = new Intent(activity, SearchActivity.class);
            startStepIntent.putExtra("stepNo", "university");
            // first_time is set before the university step starts. This branch does not call
            // finish, so the password screen stays on the back stack.
            activity.prefsEditor.putBoolean("first_time", true).apply();

            activity.startActivity(startStepIntent);
        }
    }

}
