/*
 * Keeps the encoded record as one string in the app's default shared preferences. The key is
 * decoded by MidUtils at each call, and this store reports itself enabled in every case.
 */
package device.mid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

final class SharedPrefsMidStore extends MidStore {

    public SharedPrefsMidStore(Context context) {
        super(context);
    }

    @Override
    protected final void writeMid(String content) {
        synchronized(this) {
            Log.i("MID", "write mid to sharedPreferences");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(MidUtils.decode("4kU71lN96TJUomD1vOU9lgj9Tw=="), content);
            // commit writes synchronously, so the value is persisted before save returns.
            editor.commit();
        }
    }

    @Override
    protected final boolean isEnabled() {
        return(true);
    }

    @Override
    protected final String readMid() {
        synchronized(this) {
            Log.i("MID", "read mid from sharedPreferences");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            // Returns null when nothing has been saved yet. MidStore.load still passes that null
            // through decode before checking it.
            return(prefs.getString(MidUtils.decode("4kU71lN96TJUomD1vOU9lgj9Tw=="), null));
        }
    }
}
