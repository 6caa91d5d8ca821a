/*
 * Entry screen for sign-in. It initializes the Facebook SDK before inflating the layout, then puts
 * LoginFragment into root_frame when the Intent carries any "login" extra, or IntroFragment when
 * it does not. Each resume reports a "Sign In" screen view to the analytics tracker.
 */
package com.sylavex.study.resources.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.FacebookSdk;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import app.login.IntroFragment;
import app.login.LoginFragment;

import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class LoginActivity extends AppCompatActivity {

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(this);

        setContentView(R.layout.activity_first_screen);

        // Only the presence of the extra matters; any value, even an empty string, selects
        // LoginFragment.
        if (getIntent().getStringExtra("login") != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.root_frame, new LoginFragment()).commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.root_frame, new IntroFragment()).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SSRApplication application = (SSRApplication) getApplication();
        Tracker mTracker = application.getTracker();
        // The "&cd" field holds the screen name sent with the following hit.
        mTracker.set("&cd", "Sign In");
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .build());
    }
}
