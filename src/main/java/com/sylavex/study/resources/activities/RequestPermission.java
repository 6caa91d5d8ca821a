/*
 * Asks for write access to external storage and reports the outcome to the caller through the
 * activity result: RESULT_OK once the permission is held, RESULT_CANCELED on back. onCreate draws
 * the icon glyphs with an icon font and chooses texts according to a stored "do_not_ask_again"
 * flag; the card button calls requestStoragePermission, whose answer arrives in
 * onRequestPermissionsResult under request code 1232. A denial without a rationale switches the
 * screen to texts that point at app settings and saves the flag, so later launches start in that
 * state. onResume finishes as soon as the permission is found granted, which covers a return from
 * the settings screen.
 */
package com.sylavex.study.resources.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sylavex.study.resources.R;

public class RequestPermission extends AppCompatActivity {
	public TextView allowAccessText;
	public CardView allowAccessButton;
	public final String TAG = RequestPermission.class.getSimpleName();
	public TextView subtitle;
	public TextView arrowIcon1, arrowIcon2, arrowIcon3, arrowIcon4, arrowIcon5, arrowIcon6, arrowIcon7;
	public TextView folderIcon;
	@Override
	public void onBackPressed() {
		// Back reports RESULT_CANCELED, letting the caller tell a dismissal from a grant.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_permission);
		arrowIcon1 = (TextView) findViewById(R.id.icon_over_circle_1);
		arrowIcon2 = (TextView) findViewById(R.id.icon_over_circle_2);
		arrowIcon3 = (TextView) findViewById(R.id.icon_over_circle_3);
		arrowIcon4 = (TextView) findViewById(R.id.icon_over_circle_4);
		arrowIcon5 = (TextView) findViewById(R.id.icon_over_circle_5);
		arrowIcon6 = (TextView) findViewById(R.id.icon_over_circle_6);
		arrowIcon7 = (TextView) findViewById(R.id.icon_over_circle_7);
		folderIcon = (TextView) findViewById(R.id.folder_icon);
		
		// One typeface, loaded from the asset path held in a string resource, serves all eight
		// icon views; the glyph strings set below rely on it.
		Typeface iconsTypeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_fontawesome));
		arrowIcon1.setTypeface(iconsTypeface);
		arrowIcon2.setTypeface(iconsTypeface);
		arrowIcon3.setTypeface(iconsTypeface);
		arrowIcon4.setTypeface(iconsTypeface);
		arrowIcon5.setTypeface(iconsTypeface);
		arrowIcon6.setTypeface(iconsTypeface);
		arrowIcon7.setTypeface(iconsTypeface);
		folderIcon.setTypeface(iconsTypeface);
		
		arrowIcon1.setText(getString(R.string.fa_angle_right));
		arrowIcon2.setText(getString(R.string.fa_angle_right));
		arrowIcon3.setText(getString(R.string.fa_angle_right));
		arrowIcon4.setText(getString(R.string.fa_angle_right));
		arrowIcon5.setText(getString(R.string.fa_angle_right));
		arrowIcon6.setText(getString(R.string.fa_angle_right));
		arrowIcon7.setText(getString(R.string.fa_angle_right));
		folderIcon.setText(getString(R.string.fa_folder));
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		allowAccessText = (TextView) findViewById(R.id.allow_access_text);
		// The flag persists an earlier permanent denial, so a relaunch shows the never-show texts
		// and the text opens settings, as onRequestPermissionsResult sets them.
		int subtitleText = R.string.permission_text_normal_denial;
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("do_not_ask_again", false)) {
			allowAccessText.setText(getString(R.string.allow_access_pressed_never_show));
			subtitleText = R.string.permission_text_never_show_denial;
			allowAccessText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAppSettings(RequestPermission.this);
				}
			});
		}
		allowAccessButton = (CardView) findViewById(R.id.allow_access_button);
		subtitle = (TextView) findViewById(R.id.subtitle);
		allowAccessButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestStoragePermission(RequestPermission.this);
			}
		});
		// FROM_HTML_MODE_LEGACY is used from API 24 on; older versions fall back to the
		// single-argument fromHtml.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			subtitle.setText(Html.fromHtml(getString(subtitleText), Html.FROM_HTML_MODE_LEGACY));
		} else {
			subtitle.setText(Html.fromHtml(getString(subtitleText)));
		}
	}
	
	public static void requestStoragePermission(RequestPermission activity) {
		// If the permission is already held there is nothing to ask: the result is OK and the
		// screen closes at once.
		if (ContextCompat.checkSelfPermission(activity,
			Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			
			// Whether or not a rationale would be shown, the request uses code 1232, the value
			// onRequestPermissionsResult switches on.
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				ActivityCompat.requestPermissions(
					activity,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					1232);
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(
					activity,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					1232);
			}
		} else {
			Log.v(activity.TAG, "doThisOnPermissionGranted CALLED");
			activity.setResult(RESULT_OK);
			activity.finish();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(
		int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		switch (requestCode) {
			case 1232:
				// An empty grantResults array is treated as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.v(TAG, "doThisOnPermissionGranted CALLED");
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					// On API 23 and later, a denial for which no rationale would be shown is
					// treated as permanent: the text now opens app settings, subtitle and label
					// switch to the never-show versions, and the flag is saved; an ordinary denial
					// changes nothing, so the button can ask again.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						allowAccessText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openAppSettings(RequestPermission.this);
							}
						});
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							subtitle.setText(Html.fromHtml(getString(R.string.permission_text_never_show_denial), Html.FROM_HTML_MODE_LEGACY));
						} else {
							subtitle.setText(Html.fromHtml(getString(R.string.permission_text_never_show_denial)));
						}
						allowAccessText.setText(getString(R.string.allow_access_pressed_never_show));
						PreferenceManager.getDefaultSharedPreferences(this)
							.edit().putBoolean("do_not_ask_again", true).apply();
					}
				}
				// Any other request code falls through the switch and is ignored.
				return;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG, "onResume called");
		// Runs on every resume, including after the user comes back from app settings with the
		// permission turned on.
		if (ContextCompat.checkSelfPermission(RequestPermission.this,
			Manifest.permission.WRITE_EXTERNAL_STORAGE)
			== PackageManager.PERMISSION_GRANTED) {
			setResult(RESULT_OK);
			finish();
		}
		
	}
	
	public static void openAppSettings(final Activity activity) {
		// A null activity makes this a no-op.
		if (activity == null) {
			return;
		}
		final Intent i = new Intent();
		i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setData(Uri.parse("package:" + activity.getPackageName()));
		// These flags open the app's details page in its own task, not kept once left and not
		// listed among recent apps.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		activity.startActivity(i);
	}
}
