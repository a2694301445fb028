/*
 * Receives a device id together with the remote file models loaded for that device.
 */
package remote.files;

import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel;

import java.util.List;

public interface RemoteFileListCallbackB {
    public void onRemoteFilesLoaded(String deviceId, List<RemoteDeviceFileListModel> remoteFiles);
}
