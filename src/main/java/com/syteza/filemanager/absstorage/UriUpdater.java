package com.syteza.filemanager.absstorage;

import android.net.Uri;

/**
 * Callback that is handed a refreshed Uri and reports whether it was applied.
 */
public interface UriUpdater {
   /**
    * 对uri进行刷新
    * @param newUri 刷新后的uri
    * @return 是否更新成功
    */
   boolean update(Uri newUri);
}
