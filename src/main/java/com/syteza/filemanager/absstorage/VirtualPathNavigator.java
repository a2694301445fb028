/*
 * Turns a storage location into breadcrumb labels. pathList holds the labels shown, starting with
 * a storage title. selectedList holds the real path segments of the folder in use. buildPathLists
 * fills both from a path, navigateTo and navigateUp trim them back, and getPath joins the real
 * segments again. rootLength links the two lists: the real path has rootLength more segments than
 * there are labels after the title.
 */
package com.syteza.filemanager.absstorage;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.syteza.filemanager.R;
import com.syteza.filemanager.storageimpl.LatestStorage;
import com.syteza.filemanager.storageimpl.OtgStorage;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.DeviceInfoUtils;

import java.util.ArrayList;

public class VirtualPathNavigator {

   private ArrayList<String> pathList = null;
   /**
    * Null until a path is split; for PIC it is reset to null when going back to the title.
    */
   private ArrayList<String> selectedList = null;
   private IStorage.Name storageName;
   /**
    * Number of segments in the storage root. For example, "/storage/emulated/0" splits on "/" into
    * 4 parts with an empty first part, which gives 3.
    */
   private int rootLength = 0;
   private int currentIndex = 0;
   private Context context = ContextUtil.getContext();
   private static final String TAG = "VrtlPath";

   public VirtualPathNavigator(Context context, String path, IStorage.Name name) {
      this.storageName = name;
      buildPathLists(path);
   }

   /**
    * Blank segments are dropped, so leading, trailing and doubled slashes are ignored. An empty
    * result is returned as null. For example, "/" gives null and "/a//b/" gives [a, b].
    */
   private ArrayList<String> splitPath(String path) {
      ArrayList<String> list = new ArrayList<>();
      for (String seg : path.split("/")) {
         if (seg.trim().length() > 0) {
            list.add(seg);
         }
      }
      return (list.size() == 0 ? null : list);
   }

   /**
    * pathList is always rebuilt, but selectedList is only replaced when path is non-null, so a
    * null path keeps the earlier real segments.
    */
   private void buildPathLists(String path) {
      pathList = new ArrayList<>();
      IStorage storage = StorageFactory.createStorage(context, storageName);
      if (storage instanceof OtgStorage) {
         storage = ((OtgStorage) storage).getExtraRoot(currentIndex);
      }
      String rootPath = storage.getRootPath();
      AppLogger.debug(TAG, "buildPathLists " + currentIndex + " path " + rootPath);
      if (rootPath != null) {
         rootLength = rootPath.split("/").length - 1;
      }
      AppLogger.debug(TAG, "buildPathLists :: rootLength is " + rootLength);
      switch (storageName) {
         case AUDIO:
            pathList.add(context.getString(R.string.storage_audio));
            break;
         case APK:
            pathList.add(context.getString(R.string.storage_apk));
            break;
         case VIDEO:
            pathList.add(context.getString(R.string.storage_video));
            break;
         case PIC:
            pathList.add(context.getString(R.string.storage_pic));
            if (path != null) {
               selectedList = splitPath(path);
            }
            if (selectedList != null) {
               // we really have 2 levels: Picture->XXX(bucket name) /photo e.g.
               pathList.add(selectedList.get(selectedList.size() - 1));
            }
            break;
         case ZIP:
            pathList.add(context.getString(R.string.storage_zip));
            break;
         case DOC:
            pathList.add(context.getString(R.string.storage_doc));
            break;
         case EMMC:
            // Paths under /storage/emulated/9 get the system-memory label instead of the device's
            // market model name.
            if (path != null && path.startsWith("/storage/emulated/9")) {
               pathList.add(context.getString(R.string.memory_system_path));
            } else {
               pathList.add(DeviceInfoUtils.getMarketModelName());
            }
            if (path != null) {
               selectedList = splitPath(path);
            }
            if (selectedList != null && selectedList.size() >= rootLength) {
               // Skips the root segments and keeps those below it. With rootLength 3, [storage,
               // emulated, 0, DCIM, Camera] adds DCIM and Camera after the title.
               pathList.addAll(selectedList.subList(rootLength, selectedList.size()));
            }
            break;
         case TFCARD:
            pathList.add(context.getString(R.string.tfcard_storage));
            if (path != null) {
               selectedList = splitPath(path);
            }
            if (selectedList != null && selectedList.size() >= rootLength) {
               pathList.addAll(selectedList.subList(rootLength, selectedList.size()));
            }
            break;
         case OTG:
            if (storage instanceof OtgStorage) {
               int otgPartCount = ((OtgStorage) storage).getExtraRootCount();
               // With several OTG partitions the title gets a 1-based partition number; root index
               // 0 shows the OTG label followed by 1.
               if (otgPartCount > 1) {
                  int partIndex = ((OtgStorage) storage).getRootIndex() + 1;
                  String extraRoot = context.getString(R.string.top_otg) + partIndex;
                  AppLogger.debug(TAG, "OTG root " + extraRoot);
                  pathList.add(extraRoot);
               } else {
                  pathList.add(context.getString(R.string.top_otg));
               }
            } else {
               pathList.add(context.getString(R.string.top_otg));
            }
            if (path != null) {
               selectedList = splitPath(path);
            }
            if (selectedList != null && selectedList.size() >= rootLength) {
               pathList.addAll(selectedList.subList(rootLength, selectedList.size()));
            }
            break;
         case LATEST: {
            if (storage instanceof LatestStorage) {
               // The only label is the app file path derived from the path; selectedList is left
               // as it was.
               String appPath = ((LatestStorage)storage).getAppFilePath(path);
               pathList.add(appPath);
            }
         }
         default:
            break;
      }
   }

   /**
    * Moves to the parent label at index depth-2. With only the title left, it returns false and
    * changes nothing.
    */
   public boolean navigateUp() {
      if (getDepth() < 2) {
         return false;
      }
      navigateTo(getDepth() - 2);
      return true;
   }

   public String lastSegment(String path) {
      ArrayList<String> segs = splitPath(path);
      if (segs == null)
         return null;
      if (segs.size() == 0)
         return null;
      return segs.get(segs.size() - 1);
   }

   /**
    * Prefixes each real segment with a slash, so [storage, emulated, 0] gives
    * "/storage/emulated/0". Returns null when nothing is selected.
    */
   public String getPath() {
      if (selectedList == null)
         return null;
      StringBuilder builder = new StringBuilder();
      for (String seg : selectedList) {
         builder.append("/").append(seg);
      }
      return builder.toString();
   }

   public int getDepth() {
      return pathList.size();
   }

   public boolean canGoUp() {
      return (getDepth() > 1);
   }

   /**
    * Keeps labels 0..index and trims the real path to match; the last label and out-of-range
    * indexes are ignored. For volumes the real path keeps rootLength+index segments, so rootLength
    * 3 with index 1 keeps [storage, emulated, 0, DCIM]. PIC can only return to the title, and
    * other categories return before changing anything.
    */
   public void navigateTo(int index) {
      if (index < pathList.size() - 1 && index >= 0) {
         switch (storageName) {
            case PIC:
               if (index == 0) {
                  selectedList = null;
               }
               break;
            case EMMC:
            case TFCARD:
            case OTG:
               int limit = rootLength + index;
               // Copies the sublist so the new list is no longer a view backed by the old one.
               selectedList = new ArrayList<>(selectedList.subList(0, limit));
               break;
            default:
               return;
         }
         pathList = new ArrayList<>(pathList.subList(0, index + 1));
      }
   }

   public String[] getPathSegments() {
      String[] dummyArray = new String[0];
      return pathList.toArray(dummyArray);
   }

   /**
    * Selects another OTG root, then rebuilds the labels from the current real path, with
    * rootLength taken from that root.
    */
   public void updateIndex(int tag) {
      AppLogger.debug(TAG, "updateIndex " + tag);
      currentIndex = tag;
      buildPathLists(getPath());
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      for (String part : pathList) {
         sb.append("/").append(part);
      }
      return sb.toString();
   }
}
