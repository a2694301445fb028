/*
 * Shows a list of AppFile entries as quick-access rows, each with an icon chosen from the entry's
 * key and a name from AppFile.getDisplayName. Tapping a row relaunches MainActivity on the LATEST
 * storage, with the entry as the start path, and then logs a tracking event. The click handler
 * casts the context to Activity, so taps only work when the adapter is built with one.
 */
package com.syteza.filemanager.latest.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.AppFile;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.utils.TrackEvents;

import java.util.ArrayList;
import java.util.List;

public class AppFileAdapter extends RecyclerView.Adapter<AppFileAdapter.AppViewHolder> {
    private List<AppFile> files = new ArrayList<>();
    private Context context;
    /**
     * When true, each bind logs a Quick_View event that carries the row position. It is false as
     * declared, and nothing in this class changes it.
     */
    private boolean trackViews = false;


    public AppFileAdapter(Context context) {
        this.context = context;
    }

    /**
     * Binds the icon, the display name and a click listener. The listener captures this row's file
     * and appName, so rebinding a recycled holder replaces them with the new row's values.
     */
    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // Throws if position is out of range. No setter is shown, so files starts empty and no
        // rows are bound until it holds items.
        AppFile file = files.get(position);

        // Keys match exactly and case-sensitively, including the ones with spaces. An unlisted key
        // such as "Myapp" falls to the default branch and gets the documents icon, the same icon
        // myDocuments gets.
        switch (file.getKey()) {
            case "myDocuments":
                holder.icon.setImageResource(R.drawable.ic_shortcut_documents);
                break;
            case "baidu":
                holder.icon.setImageResource(R.drawable.ic_baidu_app);
                break;
            case "baidu_netdisk":
                holder.icon.setImageResource(R.drawable.ic_baidu_netdisk_app);
                break;
            case "qq_file":
                holder.icon.setImageResource(R.drawable.ic_qq_app);
                break;
            case "qq browser":
                holder.icon.setImageResource(R.drawable.ic_qq_browser);
                break;
            case "quark browser":
                holder.icon.setImageResource(R.drawable.ic_quark_browser);
                break;
            case "wechat":
                holder.icon.setImageResource(R.drawable.ic_wechat_app);
                break;
            case "teams":
                holder.icon.setImageResource(R.drawable.ic_teams_app);
                break;
            case "uc_browser":
                holder.icon.setImageResource(R.drawable.ic_uc_browser);
                break;
            case "ding_ding":
                holder.icon.setImageResource(R.drawable.ic_ding_ding);
                break;
            case "cloud_music":
                holder.icon.setImageResource(R.drawable.ic_cloud_music_app);
                break;
            case "lenovo browser":
                holder.icon.setImageResource(R.drawable.ic_lenovo_browser);
                break;

            default:
                holder.icon.setImageResource(R.drawable.ic_shortcut_documents);
                break;
        }
        String appName = AppFile.getDisplayName(context, file.getKey());
        holder.nameView.setText(appName);

        holder.container.setOnClickListener(v -> {
            Activity activity = (Activity) context; // Assuming context is an Activity
            // A tap that arrives while the activity is finishing does nothing: no activity is
            // started and no event is logged.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The extras tell MainActivity which storage to open (LATEST), where to start (the
            // value of getKeyWithMime), what title to show, and that need_backup is set.
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("com.syteza.filemanager.storage_name", IStorage.Name.LATEST);
            intent.putExtra("com.syteza.filemanager.begin_path", file.getKeyWithMime());
            intent.putExtra("com.syteza.filemanager.app_name", appName);
            intent.putExtra("com.syteza.filemanager.need_backup", true);
            intent.putExtra("KEY_EXTRA", "1");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// restart from MainActivity
            activity.startActivity(intent);
            // The entrance event is logged after startActivity. The file key is the third field
            // and the last three fields are empty.
            TrackEvents.INSTANCE.logSixFields(
                    "Rencent",
                    "Quick_Entrace",
                    file.getKey(),
                    "",
                    "",
                    "");
        });

        // The position is sent as a string, so position 3 logs "3". Binds repeat when rows scroll
        // back into view, so one row can log several view events.
        if (trackViews) {
            TrackEvents.INSTANCE.logSeven(
                    "Rencent",
                    "Quick_View",
                    file.getKey(),
                    "",
                    "",
                    String.valueOf(position),
                    null); // view log
        }
    }

    @Override
    public int getItemCount() {
        // files starts empty, so this is 0 until it holds items.
        return files.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_quick_access_app, parent, false);
        return new AppViewHolder(view);
    }

    /**
     * Holds the three views that are looked up once per inflated row, so binding needs no
     * findViewById calls.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameView;
        RelativeLayout container;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_category);
            nameView = itemView.findViewById(R.id.tv_category_name);
            container = itemView.findViewById(R.id.container);
        }
    }

}
