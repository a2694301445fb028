/*
 * Hosts two category fragments in fixed containers and refreshes the category list through a
 * Runnable posted on the inherited handler. initBaseParams sets that Runnable and a 500 ms delay.
 * onCreate posts it at once, and onRestart posts it again after the delay, so the list is reloaded
 * each time the activity comes back. The menu offers search, which opens MainActivity in search
 * mode.
 */
package com.syteza.filemanager;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.base.BaseObserverActivity;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.TaskThreadPool;

public class CategoryActivity extends BaseObserverActivity {
    private OtherEntryFragment otherFragment;
    private CategoryEntryFragment categoryFragment;


    @Override
    protected void initBaseParams() {
        super.initBaseParams();

        // Delay in milliseconds that onRestart waits before refreshing the category fragment.
        mDelayMillis = 500;
        mUpdateViewRunnable = new Runnable() {
            @Override
            public void run() {
                AppLogger.info("MainActivity", "mUpdateViewRunnable ::" + "run" + " :: ");
                // Null until onCreate has assigned it; the refresh is skipped in that case.
                if (categoryFragment != null) {
                    categoryFragment.refresh();
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.info("MainActivity", "onCreate" + " :: savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_category_activity);
        setActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        final FragmentManager fm = this.getSupportFragmentManager();
        final FragmentTransaction t = fm.beginTransaction();

        // After recreation the fragment manager has already restored the fragments, so existing
        // ones are reused and only missing ones are added, keeping one copy per container; both
        // additions share one commit.
        otherFragment = (OtherEntryFragment) fm.findFragmentById(R.id.other_category_container);
        if (otherFragment == null) {
            t.add(R.id.other_category_container, otherFragment = OtherEntryFragment.newInstance());
        }

        categoryFragment = (CategoryEntryFragment) fm.findFragmentById(R.id.category_container);
        if (categoryFragment == null) {
            t.add(R.id.category_container, categoryFragment = CategoryEntryFragment.newInstance());
        }
        t.commit();

        // Posted rather than called directly, so the refresh runs after onCreate returns and the
        // asynchronous commit has had a chance to run.
        mHandler.post(mUpdateViewRunnable);
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.category_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        AppLogger.info("MainActivity", "onDestroy :: ");
        super.onDestroy();
        // Shuts down the shared task pool after the superclass teardown.
        TaskThreadPool.destroyInstance();
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.search) {
            final Intent intent = new Intent(this, MainActivity.class);
            // Opens MainActivity on the search storage; CLEAR_TOP clears activities above an
            // existing MainActivity instead of stacking a new one.
            intent.putExtra("com.syteza.filemanager.storage_name", IStorage.Name.SEARCH);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent,
                    ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        AppLogger.info("MainActivity", "onPause :: ");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        AppLogger.info("MainActivity", "onRestart :: ");
        super.onRestart();
        // Removing first keeps at most one pending refresh, even when restarts follow each other
        // within the 500 ms delay.
        mHandler.removeCallbacks(mUpdateViewRunnable);
        mHandler.postDelayed(mUpdateViewRunnable, mDelayMillis);
    }

    @Override
    protected void onResume() {
        AppLogger.info("MainActivity", "onResume :: ");
        super.onResume();
    }

    @Override
    protected void onStop() {
        AppLogger.info("MainActivity", "onStop :: ");
        super.onStop();
    }
}
