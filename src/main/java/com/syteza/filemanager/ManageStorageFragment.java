/*
 * Shows a storage-access prompt whose grant button asks the hosting BaseActivity to request
 * storage permissions. Results arrive through onActivityResult or onRequestPermissionsResult with
 * request code 820, or through onDeleteFinished. Each of these paths rechecks
 * hasStoragePermissions and, when access is granted and the host is MainActivity, switches it to
 * its latest view with gotoLatest. When the feature flag is on, each recheck logs a T or F
 * outcome. Back and the toolbar home button go to the latest view if access is already granted,
 * and otherwise finish the host activity.
 */
package com.syteza.filemanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syteza.filemanager.base.BaseActivity;
import com.syteza.filemanager.common.BaseFragment;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.TrackEvents;

import feature.FeatureFlags;

public class ManageStorageFragment extends BaseFragment {

    /**
     * The request is delegated to the host activity, which must be a BaseActivity or the cast
     * throws ClassCastException.
     */
    private void requestStoragePermissions(View view) {
        if (FeatureFlags.isEnabled()) {
            TrackEvents.INSTANCE.logSevenFields("", "", "", "", "", "", "Authority");
        }
        ((BaseActivity) requireActivity()).requestStoragePermissions(getActivity());
    }

    /**
     * Arguments are attached before the fragment is added, so the fragment manager keeps them
     * across recreation.
     */
    public static ManageStorageFragment newInstance(Bundle bundle) {
        ManageStorageFragment fragment = new ManageStorageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDeleteFinished() {
        // Permission state is read again from the host here, the same way as in onActivityResult
        // and onRequestPermissionsResult, so all three entry points reach the same outcome.
        if (((BaseActivity)getActivity()).hasStoragePermissions(getActivity())) {
            if (FeatureFlags.isEnabled()) {
                TrackEvents.INSTANCE.logMainNine("", "", "", "", "", "", "", "T", "Authority");
            }
            // gotoLatest exists only on MainActivity; under any other BaseActivity host the
            // granted case only logs.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity)getActivity()).gotoLatest();
            }
        } else {
            if (FeatureFlags.isEnabled()) {
                TrackEvents.INSTANCE.logMainNine("", "", "", "", "", "", "", "F", "Authority");
            }
        }
    }

    @Override
    public void runOperation(int operationId, Object... args) {
        // empty
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        AppLogger.info("FeedbackFragment", "onKeyEvent :: " + keyCode + " " + keyEvent.getAction());

        // Consumes both the down and the up action of the menu key so it does nothing on this
        // screen; every other key returns false and is left to the host.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                    || keyEvent.getAction() == KeyEvent.ACTION_UP) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onBackPressedIntercepted() {
        // With access granted, back leads to the latest view, and returning true marks the event
        // as handled.
        if (((BaseActivity)getActivity()).hasStoragePermissions(getActivity())) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity)getActivity()).gotoLatest();
            }
            return true;
        }
        // Without access the host activity is finished first, and the base class then decides the
        // return value.
        getActivity().finish();

        return super.onBackPressedIntercepted();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 820 is handled and other codes are ignored; the branch matches
        // onRequestPermissionsResult, so either way of granting access ends in the same place.
        if (requestCode == 820) {
            if (((BaseActivity)getActivity()).hasStoragePermissions(getActivity())) {
                if (FeatureFlags.isEnabled()) {
                    TrackEvents.INSTANCE.logMainNine("", "", "", "", "", "", "", "T", "Authority");
                }
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity)getActivity()).gotoLatest();
                }
            } else if (FeatureFlags.isEnabled()) {
                TrackEvents.INSTANCE.logMainNine("", "", "", "", "", "", "", "F", "Authority");
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The host title is set and the page view is logged on every attach, before super.onAttach
        // runs.
        getActivity().setTitle(R.string.manage_storage);
        TrackEvents.INSTANCE.logWideTen("", "", "", "",
                "", "", "", "", "", "Authority");
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.layout_fragment_manage_storage, container, false);

        // Each tap of the grant button starts a new permission request through the host.
        view.findViewById(R.id.grant_manage_storage).setOnClickListener((view2) -> {
            requestStoragePermissions(view2);
        });
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar home arrow follows the same rules as back, and true is returned whatever
        // onBackPressedIntercepted decides.
        if (item.getItemId() == android.R.id.home) {
            onBackPressedIntercepted();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // grantResults are not read; hasStoragePermissions alone decides whether access now counts
        // as granted.
        if (requestCode == 820) {
            if (((BaseActivity)getActivity()).hasStoragePermissions(getActivity())) {
                if (FeatureFlags.isEnabled()) {
                    TrackEvents.INSTANCE.logMainNine("", "", "", "", "", "", "", "T", "Authority");
                }
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity)getActivity()).gotoLatest();
                }
            } else if (FeatureFlags.isEnabled()) {
                TrackEvents.INSTANCE.logMainNine("", "", "", "", "", "", "", "F", "Authority");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns MainActivity's toolbar mode off each time this prompt returns to the foreground.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).setToolbarMode(false);
        }
    }
}
