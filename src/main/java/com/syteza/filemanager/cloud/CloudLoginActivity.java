/*
 * Sign-in screen: onCreate inflates the layout, finds the login button and wires its click to
 * startLogin, which hands a callback to CloudAuthClient. On success the callback checks
 * connectivity and either restarts the login or returns RESULT_OK and finishes. Cancel and error
 * both show the same tip toast and leave the screen open for another try.
 */
package com.syteza.filemanager.cloud;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lenovo.leos.cloud.lcp.R;
import com.syteza.filemanager.base.BaseObserverActivity;
import com.syteza.filemanager.resources.LsfWrapper;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.ToastUtil;

import auth.CloudAuthClient;

public class CloudLoginActivity extends BaseObserverActivity {

    /**
     * Assigned in onCreate before setupListeners reads it.
     */
    protected Button loginButton;

    private void onLoginButtonClick(View view) {
        startLogin();
    }

    private void startLogin() {
        CloudAuthClient cloudAuthClient = new CloudAuthClient(this);
        // The first argument is a service identifier string passed through unchanged; the token
        // and account given to onSuccess are not kept here.
        cloudAuthClient.login("contact.cloud.service.example", new CloudAuthClient.CloudAuthCallback() {
            @Override // auth.CloudAuthClient.CloudAuthCallback
            public void onSuccess(String token, String account) {
                // Not signed in yet: start the login flow again
                if (!LsfWrapper.isOnline(CloudLoginActivity.this)) {
                    startLogin();
                } else {
                    // The result is set before finish so the launching activity receives
                    // RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override // auth.CloudAuthClient.CloudAuthCallback
            public void onCancel() {
                ToastUtil.show(CloudLoginActivity.this, R.string.cp_login_auth_tip_gobind);
            }

            @Override // auth.CloudAuthClient.CloudAuthCallback
            public void onError(int errorCode, String detailCode) {
                // errorCode and detailCode are ignored, so every failure looks the same as a
                // cancel to the user.
                ToastUtil.show(CloudLoginActivity.this, R.string.cp_login_auth_tip_gobind);
            }
        });
    }

    private void setupListeners() {
        this.loginButton.setOnClickListener(view -> onLoginButtonClick(view));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cp_login_auth_activity);
        this.loginButton = (Button) findViewById(R.id.login_action);
        setActionBar();
        setTitle(R.string.account_title);
        // Must come after findViewById, since setupListeners dereferences loginButton.
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        AppLogger.debug("CloudLoginActivity", "onDestroy ::  ");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        AppLogger.debug("CloudLoginActivity", "onPause::  ");
        super.onPause();
    }

    @Override
    protected void onStop() {
        AppLogger.debug("CloudLoginActivity", "onStop::");
        super.onStop();
    }
}
