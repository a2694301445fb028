package com.syteza.filemanager.permission;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Invisible screen that asks for the permissions PermissionM hands it and replies through a local
 * broadcast (SECURITY_RESULT_ACTION) carrying the request's "code" and whether all were granted
 * ("sucess"). With a "reamlId" extra on Android 8 and later, the account chooser for that realm
 * stands for GET_ACCOUNTS.
 */
public class PermissionMRequestActivity extends Activity {
    private int code;
    private boolean replyWanted;
    private boolean replied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        code = intent.getIntExtra("code", 0);
        replyWanted = intent.getBooleanExtra("callBack", false);
        if (savedInstanceState != null) {
            return;
        }
        String[] permissions = intent.getStringArrayExtra("permissions");
        String realmId = intent.getStringExtra("reamlId");
        if (realmId != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent chooser = AccountManager.newChooseAccountIntent(null, null,
                    new String[]{"com.lenovo.lsf.account", "com.lenovo.lsf.user.account"},
                    null, realmId, null, null);
            try {
                startActivityForResult(chooser, PermissionM.REQUEST_CODE_ASK_ACCOUNT_PERMISSIONS);
            } catch (Exception e) {
                reply(false);
            }
            return;
        }
        if (permissions == null || permissions.length == 0) {
            reply(true);
            return;
        }
        requestPermissions(permissions, PermissionM.REQUEST_CODE_ASK_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionM.REQUEST_CODE_ASK_PERMISSIONS) {
            reply(PermissionM.isAllGranted(grantResults));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PermissionM.REQUEST_CODE_ASK_ACCOUNT_PERMISSIONS) {
            reply(resultCode == RESULT_OK);
        }
    }

    private void reply(boolean granted) {
        if (replied) {
            return;
        }
        replied = true;
        if (replyWanted) {
            Intent result = new Intent(PermissionM.SECURITY_RESULT_ACTION);
            result.putExtra("code", code);
            result.putExtra("sucess", granted);
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        }
        finish();
    }
}
