package com.syteza.filemanager;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.base.BaseActivity;
import com.syteza.filemanager.controller.AStorageDetailFragment;
import com.syteza.filemanager.sync.LcgFile;

/**
 * Shows the files of one storage (named by the storage_name extra) in the detail page of that
 * storage, starting at begin_path. Every extra of the intent reaches the page as an argument.
 */
public class StorageDetailActivity extends BaseActivity {
    private static final String CONTENT_TAG = "content";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_detail);
        Intent intent = getIntent();
        if (intent.getSerializableExtra("com.syteza.filemanager.storage_name") == IStorage.Name.EMMC) {
            // titled with the storage's name, as the page of the same storage in the main screen is
            setTitle(R.string.device_local_storage);
        }
        if (getSupportActionBar() != null) {
            if (intent.getBooleanExtra("show_action_bar", true)) {
                getSupportActionBar().show();
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                getSupportActionBar().hide();
            }
        }
        if (getSupportFragmentManager().findFragmentByTag(CONTENT_TAG) != null) {
            return;
        }
        IStorage.Name storageName = (IStorage.Name) intent.getSerializableExtra("com.syteza.filemanager.storage_name");
        if (storageName == null) {
            finish();
            return;
        }
        LcgFile target = intent.getParcelableExtra("com.syteza.filemanager.target_dir");
        AStorageDetailFragment fragment = AStorageDetailFragment.newInstance(storageName,
                intent.getStringExtra("com.syteza.filemanager.begin_path"),
                intent.getStringExtra("com.syteza.filemanager.focus_item"),
                intent.getBooleanExtra("com.syteza.filemanager.need_upload", false),
                intent.getBooleanExtra("com.syteza.filemanager.need_backup", false),
                target,
                intent.getBooleanExtra("com.syteza.filemanager.select_mode", false));
        if (fragment == null) {
            finish();
            return;
        }
        if (intent.getExtras() != null) {
            fragment.getArguments().putAll(intent.getExtras());
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment, CONTENT_TAG)
                .commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CONTENT_TAG);
        if (fragment instanceof AStorageDetailFragment && ((AStorageDetailFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
