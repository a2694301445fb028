package loader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syteza.filemanager.R;

import java.lang.ref.WeakReference;

/**
 * Loads the install state of an APK file (not installed, up to date, or needing an update) off the
 * main thread and shows it in the given view. The text is also kept as the view's tag, so the next
 * bind shows it at once.
 */
public class TextTagLoader extends AsyncTask<String, Void, String> {

    private final WeakReference<TextView> viewRef;
    private final Context context;

    public TextTagLoader(TextView textView) {
        this.viewRef = new WeakReference<>(textView);
        this.context = textView.getContext().getApplicationContext();
    }

    @Override
    protected String doInBackground(String... paths) {
        if (paths == null || paths.length == 0 || TextUtils.isEmpty(paths[0])) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(paths[0], 0);
        if (archiveInfo == null) {
            return null;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(archiveInfo.packageName, 0);
            // Only a strictly higher version code in the archive counts as an update.
            if (archiveInfo.versionCode > installed.versionCode) {
                return context.getString(R.string.need_update);
            }
            return context.getString(R.string.version_uptodate);
        } catch (PackageManager.NameNotFoundException e) {
            return context.getString(R.string.unimported_tip);
        }
    }

    @Override
    protected void onPostExecute(String text) {
        TextView textView = viewRef.get();
        if (textView == null || text == null) {
            return;
        }
        textView.setTag(text);
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
    }
}
