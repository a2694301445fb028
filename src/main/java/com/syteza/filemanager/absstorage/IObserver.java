/*
 * Callback for an observer that is told the Uri of changed data.
 */
package com.syteza.filemanager.absstorage;

import android.net.Uri;

public interface IObserver {
    boolean update(Uri uri);// 更新数据
}
