package com.syteza.filemanager.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.FragmentActivity;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.util.ConfigRecord;
import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.cloud.NSimpleActivity;
import com.syteza.filemanager.utils.AppInitializer;
import com.syteza.filemanager.utils.Tracker;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * G9: before consent nothing is reported; after it the app starts the reaper, which opens its event
 * database, records the visit and keeps each tracked event until it is sent (the server is not reached here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class ReportingTest {

    private static int count(File db, String sql) {
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = d.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void reaperStartsAfterConsentAndRecordsTheVisit() throws Exception {
        Launcher.mountStorage();
        Context context = RuntimeEnvironment.getApplication();
        // one database per application token of the manifest
        File db = context.getDatabasePath("lenovo_reaper.db_com.syteza.filemanager");
        FragmentActivity activity = (FragmentActivity) Launcher.start(new Intent(context, NSimpleActivity.class).putExtra("setting", true));
        HashMap<String, String> args = new HashMap<>();
        args.put("file_or_folder", "folder");
        Tracker.trackMapEvent("R", "File_Shortcut", args);
        assertFalse("no report before consent", AnalyticsTracker.getInstance().isPermitReportData());
        assertFalse(db.exists());

        Launcher.agree(activity);
        AppInitializer.getInstance(activity).init();
        Tracker.trackMapEvent("R", "File_Shortcut", args);
        String kept = "select count(*) from event where ACTION = 'File_Shortcut'";
        for (int i = 0; i < 50 && (!db.exists() || count(db, "select count(*) from session") == 0
                || count(db, kept) == 0); i++) {
            Thread.sleep(100);
        }
        assertTrue(AnalyticsTracker.getInstance().isPermitReportData());
        assertEquals(1, count(db, "select visits from session"));
        assertEquals(1, count(db, kept));
    }

    /** A priority rule of the server's configuration (priority, category and action) applies to that event. */
    @Test
    public void serverPriorityRuleAppliesToItsEvent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // what the reaper's start and the server's configuration answer run
        ConfigManager.getInstance().initialize(context);
        ServerConfigStorage.getInstance().init(context);
        ServerConfigStorage.getInstance().saveConfigs(new JSONArray().put(new JSONObject().put("EventPriority", "0\u0001Cloud\u0001Upload")));
        assertEquals(ConfigRecord.LV0, ServerConfigStorage.getInstance().dispatch("Cloud", "Upload"));
    }
}
