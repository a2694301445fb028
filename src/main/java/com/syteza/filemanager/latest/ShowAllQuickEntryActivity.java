/*
 * Lists the quick-entry files cached in LatestFileCache and, when an entry is tapped outside
 * selection mode, opens StorageDetailActivity on it for the LATEST storage. Upload and
 * privacy-move targets received in this activity's own intent are passed on to that screen. The
 * detail screen is started with request code 17, and this activity finishes when it returns
 * RESULT_OK. An ActionMode switches a selection mode that sets the adapter's drag state; cancel,
 * finish and destruction of the mode all go through exitSelectionMode. Page start and end are
 * logged through TrackEvents, the end event carrying the elapsed time.
 */
package com.syteza.filemanager.latest;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.filemanager.latest.adapter.AllEntryAdapter;

import com.syteza.filemanager.R;
import com.syteza.filemanager.StorageDetailActivity;
import com.syteza.filemanager.absstorage.AppFile;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.base.BaseActivity;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.utils.TrackEvents;
import com.syteza.filemanager.widget.ActionModeLayout;
import com.syteza.filemanager.widget.PathNaviBar;

import java.util.List;

public class ShowAllQuickEntryActivity extends BaseActivity implements AdapterView.OnItemClickListener, ActionMode.Callback {
    private ListView listView;
    private AllEntryAdapter adapter;

    /**
     * The same list object LatestFileCache holds, read once in onCreate; list view positions index
     * straight into it.
     */
    private List<AppFile> appFiles;
    private PathNaviBar pathNaviBar = null;

    private boolean selectionMode = false;
    protected ActionMode actionMode = null;
    private TextView titleView = null;
    private ImageView closeButton;
    private TextView finishButton = null;
    int unusedCount = 0;

    private SharedPreferences preferences = null;
    private boolean needUpload = false;
    private LcgFile targetDir = null;

    private boolean needMovePrivacy = false;
    private String targetPrivacyPath = null;
    private String savedPath = null;

    @Override
    protected String getPageInfo() {
        return "Operation";
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Action-mode menu items are not handled here.
        return false;
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 17 is the one used in onItemClick, so
        // a successful detail screen closes this list too.
        if ((requestCode == 17) && (resultCode == Activity.RESULT_OK)) {
            //finish self
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_entry_activity);
        setActionBar();
        setTitle(R.string.quick_entry);
        // The adapter built in initViews and onItemClick both use this list, so it has to be read
        // before initViews runs.
        appFiles = LatestFileCache.getFiles();
        preferences = getSharedPreferences("Perference.Setting", Activity.MODE_PRIVATE);
        Intent intent = getIntent();
        // Absent extras default to false or null, and then a tap opens a plain detail screen.
        if (intent != null) {
            needUpload = intent.getBooleanExtra("com.syteza.filemanager.need_upload", false);
            targetDir = intent.getParcelableExtra("com.syteza.filemanager.target_dir");
            needMovePrivacy = intent.getBooleanExtra("com.syteza.filemanager.need_move_privacy", false);
            targetPrivacyPath = intent.getStringExtra("com.syteza.filemanager_target_privacy_path");
        }

        initViews();
    }

    /**
     * The mode is kept so exitSelectionMode can finish it later; returning true lets the action
     * mode start.
     */
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        this.actionMode = actionMode;
        setupActionModeView(actionMode);
        setSelectionMode(true);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // actionMode is cleared first, so exitSelectionMode does not call finish on a mode that is
        // already being destroyed.
        this.actionMode = null;
        exitSelectionMode();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // In selection mode a tap only looks up the entry and does nothing more.
        AppFile app = appFiles.get(position);
        if (!selectionMode) {
            Intent intent = new Intent(this, StorageDetailActivity.class);
            intent.putExtra("com.syteza.filemanager.storage_name", IStorage.Name.LATEST);
            intent.putExtra("com.syteza.filemanager.begin_path", app.getKeyWithMime());

            // Upload extras are passed only when the flag and a target directory were both
            // supplied; either group of extras also puts the detail screen in select mode.
            if (needUpload && targetDir != null) {
                intent.putExtra("com.syteza.filemanager.need_upload", needUpload);
                intent.putExtra("com.syteza.filemanager.target_dir", targetDir);
                intent.putExtra("com.syteza.filemanager.select_mode", true);

            }
            if (needMovePrivacy && targetPrivacyPath != null) {
                intent.putExtra("com.syteza.filemanager.need_move_privacy", needMovePrivacy);
                intent.putExtra("com.syteza.filemanager_target_privacy_path", targetPrivacyPath);
                intent.putExtra("com.syteza.filemanager.select_mode", true);
            }
            intent.putExtra("KEY_EXTRA", "2");
            intent.putExtra("com.syteza.filemanager.need_backup", true);
            // Request code 17 is the one onActivityResult checks.
            startActivityForResult(intent, 17);
            // Logs the tapped file's key with the page name.
            TrackEvents.INSTANCE.logSixFields(getPageInfo(), "Quick_Entrace", app.getKey(), "", "", "");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    protected void trackPageEnd() {
        // The fifth field is "3" here and "2" in trackPageStart; the last field is the
        // milliseconds since the inherited start value.
        TrackEvents.INSTANCE.logWideSix(getPageInfo()
                , "Upload"
                , "1"
                , getString(R.string.quick_entry)
                , "3"
                , String.valueOf(System.currentTimeMillis() - start)
        );

    }

    @Override
    protected void trackPageStart() {
        TrackEvents.INSTANCE.logWideSix(getPageInfo()
                , "Upload"
                , "1"
                , getString(R.string.quick_entry)
                , "2"
                , "0"
        );

    }

    private void initViews() {
        ImageView backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener((View v) -> {
            onBackClick(v);
        });

        listView = findViewById(R.id.list);
        // The adapter shares appFiles rather than copying it, so its rows follow that list's order
        // and positions.
        adapter = new AllEntryAdapter(this, this.getPageInfo(), appFiles);

        listView.setOnItemClickListener(this);
        // 设置adapter
        listView.setAdapter(adapter);
        pathNaviBar = (PathNaviBar) findViewById(R.id.path);
        pathNaviBar.setNoArrowmHome(getString(R.string.quick_entry));
        adapter.notifyDataSetChanged();
    }

    private void setupActionModeView(ActionMode mode) {
        View view = View.inflate(this, R.layout.abs_xml_actionmode_default, null);
        closeButton = (ImageView) view.findViewById(R.id.action_close);
        titleView = (TextView) view.findViewById(R.id.actionTitle);
        finishButton = view.findViewById(R.id.action_finish);
        finishButton.setText(getResources().getString(R.string.cancel));
        titleView.setText(getResources().getString(R.string.recent));
        closeButton.setOnClickListener(v -> onCancelClick(v));
        // Custom width is set only when the inflated root is an ActionModeLayout.
        if (view instanceof ActionModeLayout) {
            ((ActionModeLayout) view).setCustomWidth(this::getActionBarWidth);
        }
        finishButton.setOnClickListener(v -> onFinishClick(v));
        mode.setCustomView(view);

    }

    private void onCancelClick(View view) {
        exitSelectionMode();
    }


    /**
     * Like cancel it leaves selection mode, and in addition it logs a Finish event.
     */
    private void onFinishClick(View view) {
        exitSelectionMode();
        TrackEvents.INSTANCE.logSixFields(this.getPageInfo(), "Finish", "", "", "", "");
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    public void setSelectionMode(boolean enabled) {
        // Calls with the current value do nothing, which avoids needless adapter refreshes.
        if (selectionMode != enabled) {
            selectionMode = enabled;
            adapter.setDrag(enabled);
            adapter.notifyDataSetChanged();
            listView.setSelected(selectionMode);
        }
    }

    public void exitSelectionMode() {
        if (actionMode != null) {
            // Finishing the mode leads to onDestroyActionMode, which calls this method again; the
            // null check stops that nested call from finishing it twice, and setSelectionMode's
            // guard turns the second switch to false into a no-op.
            actionMode.finish();
            actionMode = null;
        }
        setSelectionMode(false);
    }
}
