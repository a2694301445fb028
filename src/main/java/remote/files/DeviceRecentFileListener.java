package remote.files;

import android.net.Uri;

/**
 * Told the share uri of a file that a remote device handed over (share-hup code 5001).
 */
public interface DeviceRecentFileListener {
    public void onUriReady(Uri uri);
}
