/*
 * Callback that receives a device id and the list of app files for it.
 */
package remote.files;

import com.syteza.filemanager.absstorage.AppFile;

import java.util.List;

public interface AppFileListCallback {
    public void onFileListReady(String deviceId, List<AppFile> appFiles);
}
