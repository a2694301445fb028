package com.syteza.filemanager.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.syteza.filemanager.Launcher;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ShadowSecret;
import com.syteza.filemanager.cloud.NSimpleActivity;
import com.syteza.filemanager.latest.SettingFragment;
import com.syteza.filemanager.mirror.model.RemoteModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** G1: the settings page in the generic host; a switch row stores its value where the app reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSecret.class)
public class SettingsTest {

    @Test
    public void faceRowSwitchesTheStoredSetting() throws Exception {
        Launcher.mountStorage();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NSimpleActivity.class).putExtra("setting", true);
        FragmentActivity activity = (FragmentActivity) Launcher.start(intent);
        Launcher.agree(activity);
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        assertTrue(page instanceof SettingFragment);

        View root = page.requireView();
        Switch face = root.findViewById(R.id.faceSwitch);
        boolean before = RemoteModel.INSTANCE.getFaceShowStatus();
        assertEquals(before, face.isChecked());
        root.findViewById(R.id.batchcheck_constraintlayout).performClick();
        assertEquals(!before, face.isChecked());
        assertEquals(!before, RemoteModel.INSTANCE.getFaceShowStatus());
    }
}
