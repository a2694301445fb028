/*
 * Maps a storage category to the IStorage implementation that serves it: media kinds, other file
 * kinds, internal and card volumes, OTG, search, and recent files. Only the volume and OTG
 * storages receive a path.
 */
package com.syteza.filemanager.absstorage;

import android.content.Context;

import com.syteza.filemanager.storageimpl.ExternalStorage;
import com.syteza.filemanager.storageimpl.LatestStorage;
import com.syteza.filemanager.storageimpl.MediaStorage;
import com.syteza.filemanager.storageimpl.OtgStorage;
import com.syteza.filemanager.storageimpl.OtherStorage;
import com.syteza.filemanager.storageimpl.SearchStorage;

public class StorageFactory {
  /**
   * Same as createStorageForPath with a null path.
   */
  public static IStorage createStorage(Context context, IStorage.Name type) {
    return createStorageForPath(context, type, null);
  }

  public static IStorage createStorageForPath(Context context, IStorage.Name type, String path) {
    IStorage retHandle = null;
    // A null context returns null before the switch; any Name not listed also returns null through
    // default.
    if (context == null) return null;
    switch (type) {
      case AUDIO:
      case VIDEO:
      case PIC:
        retHandle = new MediaStorage(context, type);
        break;
      case DOC:
      case APK:
      case ZIP:
        retHandle = new OtherStorage(context, type);
        break;
      case TFCARD:
      case EMMC:
        retHandle = new ExternalStorage(context, type, path);
        break;
      case OTG:
        retHandle = new OtgStorage(context, type, path);
        break;
      case SEARCH:
        retHandle = SearchStorage.getInstance(context);
        break;
      case LATEST:
        retHandle = new LatestStorage(context, type);
        break;
      default:
        break;
    }
    return retHandle;
  }
}
