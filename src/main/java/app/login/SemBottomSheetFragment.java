/*
 * Shows a bottom-sheet dialog that hosts a SemesterSearchFragment for the user's stored course,
 * and closes itself when "ACTION_SEARCH" is broadcast. onCreate reads preferences and registers
 * the receiver locally, and onResume registers it again with the activity. onCreateDialog builds
 * the search arguments from "course_id" and "course_name", commits the search fragment into
 * bottom_frame through the child fragment manager, and keeps the dialog in a field so the receiver
 * can dismiss it. onPause removes the activity-level registration and onDestroy removes the local
 * one.
 */
package app.login;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sylavex.study.resources.R;

public class SemBottomSheetFragment extends AppCompatDialogFragment {

    public BroadcastReceiver searchReceiver;

    public SharedPreferences prefs;

    public Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must be set here because onCreateDialog runs after onCreate and reads these
        // preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        searchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // dialog is the BottomSheetDialog stored by onCreateDialog.
                dialog.dismiss();
            }
        };

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(searchReceiver,
                new IntentFilter("ACTION_SEARCH"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(searchReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This view becomes the sheet's content; the search fragment is placed into its
        // bottom_frame container.
        return inflater.inflate(R.layout.sem_bottom_sheet_layout, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(searchReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is paired with the activity-level unregister in onPause, so it is active only while
        // resumed.
        getActivity().registerReceiver(searchReceiver, new IntentFilter("ACTION_SEARCH"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Fragment searchFragment = new SemesterSearchFragment();

        Bundle bundle = new Bundle();
        // The stored "course_id" is passed under the key "institute_course_id", and "from" marks
        // the caller as "bottom_sheet".
        bundle.putString("institute_course_id", prefs.getString("course_id", ""));
        bundle.putString("course_name", prefs.getString("course_name", ""));
        bundle.putString("from", "bottom_sheet");
        searchFragment.setArguments(bundle);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        ft.replace(R.id.bottom_frame, searchFragment);
        ft.commit();

        // getTheme applies this dialog fragment's own theme to the sheet.
        dialog = new BottomSheetDialog(getActivity(), getTheme());

        return dialog;
    }
}
