/*
 * Builds the profile screen from stored preferences and the local database: it shows the user's
 * name and email, counts of active and expired subscriptions, and a profile picture. It also wires
 * taps to other screens. The hosting activity is captured in onAttach as a SyncCallback, and the
 * logout and subscription taps are forwarded to it. The contact-us tap chooses between login and
 * feedback screens. Every value is read once, when the view is created, so later changes appear
 * only after the view is rebuilt.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.database.AppDatabase;
import app.device.DeviceInfo;
import app.device.SyncCallback;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.SSRApplication;
import com.sylavex.study.resources.activities.FeedbackActivity;
import com.sylavex.study.resources.activities.LoginActivity;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileFragment extends Fragment {

    public SharedPreferences prefs;
    public TextView nameView, emailView, logoutView, contactUsView;
    public CircleImageView profilePicture;
    public String picUrl;
    public TextView activeCountView, expiredCountView;

    public SyncCallback navigator;

    public AppDatabase localDb;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a host that implements SyncCallback is stored; otherwise navigator keeps its
        // previous value.
        if (activity instanceof SyncCallback) {
            navigator = (SyncCallback) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        // Both are created fresh on each view creation, so the name, email and counts reflect
        // storage at that moment rather than live updates.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        localDb = new AppDatabase(getActivity());

        nameView = (TextView) rootView.findViewById(R.id.profile_name);
        emailView = (TextView) rootView.findViewById(R.id.profile_email);
        profilePicture = (CircleImageView) rootView.findViewById(R.id.profile_picture);
        activeCountView = (TextView) rootView.findViewById(R.id.active_subscription_count);
        expiredCountView = (TextView) rootView.findViewById(R.id.expired_subscription_count);
        contactUsView = (TextView) rootView.findViewById(R.id.profile_contact_us);
        logoutView = (TextView) rootView.findViewById(R.id.profile_logout);

        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("MainActivity", "logout onClick");
                navigator.confirmLogout();
            }
        });

        contactUsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty stored email is taken to mean nobody is signed in, so that case opens
                // LoginActivity; any other value opens FeedbackActivity.
                if (new DeviceInfo(getActivity()).getUserEmail().isEmpty()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), FeedbackActivity.class));
                }
            }
        });

        // A missing key shows the literal text "null", the same sentinel the picture lookup below
        // compares against.
        nameView.setText(prefs.getString("user_name", "null"));
        emailView.setText(prefs.getString("user_email", "null"));

        // The count is queried twice. For example, 3 gives "Active Subscriptions (3)", while 0
        // gives the fixed "No Active Subscriptions". The tap handler below is attached whatever
        // the count is.
        if (localDb.getActiveSubscriptionCount() != 0) {
            activeCountView.setText(new StringBuilder().append("Active Subscriptions (").append(localDb.getActiveSubscriptionCount()).append(")").toString());
        } else {
            activeCountView.setText("No Active Subscriptions");
        }

        activeCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigator.showActiveSubscriptions();
            }
        });

        // The expired label always shows a count, even "(0)", but the tap handler is attached only
        // for a nonzero count, so a zero label does nothing when tapped.
        expiredCountView.setText(new StringBuilder().append("Expired Subscriptions (").append(localDb.getExpiredSubscriptionCount()).append(")").toString());

        if (localDb.getExpiredSubscriptionCount() != 0) {
            expiredCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigator.showExpiredSubscriptions();
                }
            });
        }

        // Sources are tried in a fixed order: the Google URL, then the FB URL, then the
        // server-relative file name, and finally the default drawable. A stored value of "null"
        // counts as absent.
        if (!prefs.getString("profile_pic_url_google", "null").equals("null")) {
            Log.d("ProfileFragment", "Google");
            picUrl = prefs.getString("profile_pic_url_google", "null");
            Glide.with(getActivity()).load(picUrl).into(profilePicture);
        } else if (!prefs.getString("profile_pic_url_fb", "null").equals("null")) {
            Log.d("ProfileFragment", "FB");
            picUrl = prefs.getString("profile_pic_url_fb", "null");
            Glide.with(getActivity()).load(picUrl).into(profilePicture);
        } else if (!prefs.getString("profile_pic_url", "null").equals("null")) {
            Log.d("ProfileFragment", "brightlearn acc");
            // The third key holds only a file name, so the full URL is product_img_url +
            // "/images/users/profile_pictures/" + name; for example, "a.jpg" becomes
            // ".../profile_pictures/a.jpg". Volley's listener shows grey_300 while loading and the
            // default picture on error.
            picUrl = getActivity().getString(R.string.product_img_url) + "/images/users/profile_pictures/"
                    + prefs.getString("profile_pic_url", "null");
            ImageLoader imageLoader = SSRApplication.getInstance().getImageLoader();
            imageLoader.get(picUrl,
                    ImageLoader.getImageListener(profilePicture,
                            R.color.grey_300, R.drawable.profile_pic_default));
        } else {
            Log.d("ProfileFragment", "no dp");
            profilePicture.setImageResource(R.drawable.profile_pic_default);
        }

        // The default branch does not assign picUrl, so in that case this logs whatever the field
        // already held, which is null on first creation.
        Log.d("ProfileFragment", "Image url=" + picUrl);

        return rootView;
    }
}
