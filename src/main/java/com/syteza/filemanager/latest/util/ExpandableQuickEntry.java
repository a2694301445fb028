/*
 * Shows a titled grid of app shortcut tiles that can be toggled between one row and every tile,
 * with an arrow icon reflecting the state. The inner AppAdapter keeps the full file list and a
 * visible slice of it. Clicking the toggle flips the shared expanded flag, re-slices the list,
 * then resizes the grid to fit its rows so it does not scroll on its own. Tapping a tile starts
 * MainActivity on that app's files, optionally reporting the click. The column count comes from a
 * resource and is reread by updateColumns, which also applies the padding fields to the grid.
 */
package com.syteza.filemanager.latest.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.AppFile;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.mirror.data.FileIndexDBManager;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.ReportHelper;
import com.syteza.filemanager.utils.TrackEvents;
import java.util.ArrayList;
import java.util.List;

import feature.FeatureFlags;

public class ExpandableQuickEntry extends LinearLayout {
    private AppAdapter adapter;
    private GridView gridView;
    private View toggleButton;
    private TextView titleView;
    private ImageView arrowIcon;

    /**
     * Static, so every instance shares one state and it lasts as long as the process. A toggle in
     * one view changes what the others show after their next updateVisibleFiles.
     */
    protected static boolean expanded = true;
    private Context context;

    /**
     * Resolved while the object is being built, after the LinearLayout constructor has run, so
     * getResources is already usable. updateColumns rereads it.
     */
    private int columnCount = getResources().getInteger(R.integer.column_count);

    public class AppAdapter extends BaseAdapter {

        private Context ctx;
        /**
         * allFiles holds every tile. visibleFiles is either the same list or a subList view of its
         * first columnCount items.
         */
        private List<AppFile> allFiles = new ArrayList<>();
        private List<AppFile> visibleFiles = new ArrayList<>();
        /**
         * When true, each getView call logs a view event and a debug line with the tile's
         * position.
         */
        private boolean tracking = false;

        public AppAdapter(Context context) {
            ctx = context;
        }

        class AppViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView nameText;
            View clickArea;

            public AppViewHolder(View View) {
                super(View);
                this.icon = (ImageView)View.findViewById(R.id.app_entry_icon);
                this.nameText = (TextView)View.findViewById(R.id.app_entry_name);
                this.clickArea = View.findViewById(R.id.app_entry_container);
            }
        }

        private void launchFileBrowser(AppFile appFile, String name, View view) {
            // The adapter's context is cast to Activity, and nothing starts if it is null or
            // finishing.
            Activity ctx = (Activity) this.ctx;
            if (ctx != null && !ctx.isFinishing()) {
                Intent intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("com.syteza.filemanager.storage_name", IStorage.Name.LATEST);
                // The extras tell MainActivity to open the LATEST storage at this app's key with
                // mime. The display name, source ordinal and order are passed along too.
                intent.putExtra("com.syteza.filemanager.begin_path", appFile.getKeyWithMime());
                intent.putExtra("com.syteza.filemanager.app_name", name);
                intent.putExtra("com.syteza.filemanager.app_file_source", appFile.getSource().ordinal());
                intent.putExtra("com.syteza.filemanager.app_file_source_type", appFile.getOrder());
                intent.putExtra("com.syteza.filemanager.need_backup", true);
                intent.putExtra("KEY_EXTRA", "1");
                // With reporting on, the click is recorded with the app key and an Android data
                // sync is scheduled before the activity starts.
                if(FeatureFlags.isReportEnabled()) {
                    ParamMap map = new ParamMap();
                    map.put(1, "extra", "app=" + appFile.getKey());
                    TrackEvents.INSTANCE.reportWithMap("C", "Source", map);
                    FileIndexDBManager.Companion.getInstance(ContextUtil.getContext()).scheduleAndroidDataSync();
                }
                ctx.startActivity(intent);
            }
        }


        /**
         * subList returns a view into allFiles, so a later structural change to allFiles
         * invalidates visibleFiles. For example, 10 files with 4 columns and expanded true shows
         * items 0 to 3.
         */
        public void updateVisibleFiles() {
            if (allFiles.size() > columnCount) {
                if (expanded) {
                    visibleFiles = allFiles.subList(0, columnCount);
                } else {
                    visibleFiles = allFiles; // 显示全部
                }
            } else {
                visibleFiles = allFiles; // 不超过列数时全部显示
            }
            notifyDataSetChanged();
        }

        /**
         * Count and items come from visibleFiles, so the grid only sees the current slice.
         */
        public int getCount() {
            return visibleFiles.size();
        }

        public Object getItem(int position) {
            return visibleFiles.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view and holder are made on every call. convertView is not reused and the
            // holder is not kept on the view.
            View view = LayoutInflater.from(ctx)
                    .inflate(R.layout.resume_app_entry_item, parent, false);
            AppViewHolder holder = new AppViewHolder(view);

            AppFile app = visibleFiles.get(position);
            String key = app.getKey();
            // Any key without its own case gets the my-documents icon, the same one myDocuments
            // uses.
            switch (key) {
                case "myDocuments":
                    holder.icon.setImageResource(R.drawable.app_entry_mydocument);
                    break;
                case "wechat":
                    holder.icon.setImageResource(R.drawable.app_entry_wechat);
                    break;
                case "qq_file":
                    holder.icon.setImageResource(R.drawable.app_entry_qq);
                    break;
                case "download":
                    holder.icon.setImageResource(R.drawable.app_entry_download);
                    break;
                case "qq browser":
                    holder.icon.setImageResource(R.drawable.app_entry_qq_browser);
                    break;
                case "uc_browser":
                    holder.icon.setImageResource(R.drawable.app_entry_uc);
                    break;
                case "baidu":
                    holder.icon.setImageResource(R.drawable.app_entry_baidu);
                    break;
                case "lenovo browser":
                    holder.icon.setImageResource(R.drawable.app_entry_lenovo_browser);
                    break;
                case "baidu_netdisk":
                    holder.icon.setImageResource(R.drawable.app_entry_baidu_netdisk);
                    break;
                case "quark browser":
                    holder.icon.setImageResource(R.drawable.app_entry_quark_browser);
                    break;
                case "cloud_music":
                    holder.icon.setImageResource(R.drawable.app_entry_cloudmusic);
                    break;
                case "ding_ding":
                    holder.icon.setImageResource(R.drawable.app_entry_dingding);
                    break;
                case "teams":
                    holder.icon.setImageResource(R.drawable.app_entry_teams);
                    break;
                case "desktop":
                    holder.icon.setImageResource(R.drawable.app_entry_desktop);
                    break;
                default:
                    holder.icon.setImageResource(R.drawable.app_entry_mydocument);
                    break;
            }

            String displayName = AppFile.getDisplayName(ctx, app.getKey());
            holder.nameText.setText(displayName);

            // The lambda captures this tile's AppFile and display name, so the launch uses exactly
            // what the tile shows.
            holder.clickArea.setOnClickListener(v -> launchFileBrowser(app, displayName, v));
            if(tracking) {
                TrackEvents.INSTANCE.logSeven("Rencent", "Quick_View", app.getKey(), "", "", String.valueOf(position), null);
                AppLogger.info("robinTestData", "pageContentEvent appname:" + app.getKey() + "position:" + position);
            }
            return view;
        }
    }

    public int updateColumns() {
        // Rereading the resource picks up a column count that can differ under another
        // configuration. visibleFiles keeps its old slice until updateVisibleFiles runs again.
        columnCount = getResources().getInteger(R.integer.column_count);
        if(gridView != null) {
            // Padding comes from the package-visible padding fields, which are 0 unless code in
            // the package sets them before this runs.
            gridView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        if(gridView != null) {
            gridView.setNumColumns(columnCount);
            // setGridViewHeight uses the same 32dp spacing, so the computed height matches the
            // real gaps between rows.
            gridView.setVerticalSpacing(getResources().getDimensionPixelOffset(R.dimen.common_dimen_32dp));
        }
        return  columnCount;
    }

    public ExpandableQuickEntry(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.resume_expandable_quick_entry, this, true);

        gridView = findViewById(R.id.apps_grid_view);
        toggleButton = findViewById(R.id.app_entry_expand_link_group);
        titleView = findViewById(R.id.app_entry_title);
        arrowIcon = findViewById(R.id.app_entry_arrow);

        // The arrow follows the shared flag at creation, so a view built after another one was
        // toggled starts in that state.
        arrowIcon.setImageResource(expanded ? R.drawable.app_arrow_up : R.drawable.app_arrow_down);

        // Runs before the adapter exists and only touches the grid.
        updateColumns();

        toggleButton.setOnClickListener(this::onToggleClick);

        // The manager is created but never used; the adapter is attached to the grid here, as
        // setGridViewHeight requires gridView to already have an adapter.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        adapter = new AppAdapter(context);
        gridView.setAdapter(adapter);
    }

    private void onToggleClick(View view) {
        // The slice must be updated before the height is computed, because setGridViewHeight reads
        // getCount from the adapter.
        expanded = !expanded;

        arrowIcon.setImageResource(expanded ? R.drawable.app_arrow_up : R.drawable.app_arrow_down);

        adapter.updateVisibleFiles();

        setGridViewHeight(gridView);
        if(FeatureFlags.isReportEnabled()) {
            TrackEvents.INSTANCE.logSixFields("Rencent", "Quick_View", "","","","");
        }
    }

    /**
     * Sizes the grid to fit all rows so it does not scroll within its parent. For example, 7 items
     * in 4 columns gives 2 rows, with height 2*itemHeight + 1*spacing. With zero items the height
     * is 0.
     */
    private void setGridViewHeight(GridView gridView) {
        Adapter listAdapter = gridView.getAdapter();
        int itemCount = listAdapter.getCount();
        int rowCount = (int) Math.ceil(itemCount / ((double) columnCount));
        if (itemCount > 0) {
            View childView = listAdapter.getView(0, null, gridView);
            childView.measure(0, 0);
        }

        int itemHeight = getResources().getDimensionPixelOffset(R.dimen.app_tile_fixed_height);
        int verticalSpacing = getResources().getDimensionPixelOffset(R.dimen.common_dimen_32dp);

        // The params come from the inflated layout. setLayoutParams is called so the new height
        // triggers a layout pass.
        ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
        if (rowCount > 0) {
            layoutParams.height = rowCount * itemHeight + verticalSpacing * (rowCount - 1);
        } else {
            layoutParams.height = 0;
        }
        gridView.setLayoutParams(layoutParams);
    }

    public ExpandableQuickEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExpandableQuickEntry(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Only updateColumns reads these, and it first runs during init. A value changed later takes
     * effect on the next updateColumns call.
     */
    int paddingLeft = 0;
    int paddingTop = 0;
    int paddingRight = 0;
    int paddingBottom = 0;
}
