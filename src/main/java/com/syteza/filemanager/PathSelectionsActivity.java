/*
 * Hosts a PathSelectionsFragment for choosing a path and passes it four boolean mode flags copied
 * from the launching intent. The fragment is created and added only when the container holds none,
 * so a recreated activity keeps the restored one. Leaving with back or with the back view clears
 * the shared FilesClipboard.
 */
package com.syteza.filemanager;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.syteza.filemanager.base.BaseActivity;
import com.syteza.filemanager.controller.FilesClipboard;
import com.syteza.filemanager.utils.AppLogger;

public class PathSelectionsActivity extends BaseActivity {

    private PathSelectionsFragment pathSelectionsFragment = null;

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The clipboard is cleared after the default back handling on every back exit, so nothing
        // stays on it after leaving this screen that way.
        super.onBackPressed();
        FilesClipboard fc = FilesClipboard.getInstance();
        if (null != fc) {
            fc.clear();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstance) {
        AppLogger.info("PathSelectionsActivity", "onCreate :: ");
        super.onCreate(savedInstance);
        setContentView(R.layout.layout_activity_path_selections);
        setActionBar();
        findViewById(R.id.back).setOnClickListener(view -> onBackClicked(view));

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment, and adding
        // another would stack a second copy.
        pathSelectionsFragment = (PathSelectionsFragment) fm.findFragmentById(R.id.fragment_container);

        if (pathSelectionsFragment == null) {
            pathSelectionsFragment = PathSelectionsFragment.newInstance();
            Bundle bundle = new Bundle();
            // Each flag is false when the intent is null or lacks the extra, so a plain launch
            // gets all four flags off.
            bundle.putBoolean("paster_ops",getIntent() != null && getIntent().getBooleanExtra("paster_ops",false));
            bundle.putBoolean("unzip_select_path",getIntent() != null && getIntent().getBooleanExtra("unzip_select_path",false));
            bundle.putBoolean("move_out_select_path",getIntent() != null && getIntent().getBooleanExtra("move_out_select_path",false));
            bundle.putBoolean("zip_select_path",getIntent() != null && getIntent().getBooleanExtra("zip_select_path",false));
            pathSelectionsFragment.setArguments(bundle);
            fm.beginTransaction().add(R.id.fragment_container, pathSelectionsFragment).commit();
        }
    }

}
