package com.syteza.filemanager.search;

import static org.junit.Assert.*;

import aidl.IAICommonService;
import aidl.IAiSearchService;
import aidl.ISearchCallback;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.category.MediaTable;
import com.syteza.filemanager.aiSearch.AiSearchService;
import com.syteza.filemanager.externalInterface.AICommonService;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** C3: another app binds the AI search service and asks it for files by keyword. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class AiSearchServiceTest {

    @Test
    public void boundServiceConfirmsPrivacyAndAnswersAKeywordSearch() throws Exception {
        Launcher.mountStorage();
        File root = Environment.getExternalStorageDirectory();
        File report = new File(root, "Download/budget-report.pdf");
        File other = new File(root, "Download/song.mp3");
        File notes = new File(root, "Download/budget-notes.txt");
        assertTrue(report.getParentFile().mkdirs() && report.createNewFile() && other.createNewFile() && notes.createNewFile());
        MediaTable.install();
        MediaTable.index(report, other, notes);

        // the phone has no AI file service app: binding to it fails, as the system answers then
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(
                "com.lenovo.aifileservice", "com.lenovo.aifileservice.externalInterface.search.AiFileSearchService"));
        Intent bind = new Intent().setClassName("com.syteza.filemanager", AiSearchService.class.getName());
        IAiSearchService service = IAiSearchService.Stub.asInterface(
                Robolectric.buildService(AiSearchService.class, bind).create().get().onBind(bind));
        assertFalse(service.isPrivacyConfirmed());
        service.confirmPrivacy();
        assertTrue(service.isPrivacyConfirmed());

        List<String> answers = new ArrayList<>();
        ISearchCallback callback = new ISearchCallback.Stub() {
            @Override
            public void onSearchResult(String result) {
                answers.add(result);
            }
        };
        service.search("budget", callback);
        // one answer, by file kind: the matching documents only, plain text too (no sign-in, so no AI part)
        JSONObject answer = new JSONObject(answers.get(0));
        assertEquals(1, answer.length());
        JSONArray documents = answer.getJSONArray("document");
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < documents.length(); i++) paths.add(documents.getJSONObject(i).getString("filePath"));
        assertEquals(2, paths.size());
        assertTrue(paths.toString(), paths.contains(report.getAbsolutePath()) && paths.contains(notes.getAbsolutePath()));
        service.search("", callback);
        assertEquals("", answers.get(1));

        // the AI state service: switch off, no OCR or face work queued (binder calls come off the main thread)
        IAICommonService common = IAICommonService.Stub.asInterface(
                Robolectric.buildService(AICommonService.class).create().get().onBind(new Intent()));
        assertFalse(common.isAiSwitchOn());
        assertEquals(0, (int) Executors.newSingleThreadExecutor().submit(common::getOcrTaskCount).get());
        assertEquals(0, common.getFaceTaskCount());
    }
}
