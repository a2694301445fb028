package com.syteza.filemanager.absstorage;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.syteza.filemanager.R;
import com.syteza.filemanager.storageimpl.LatestStorage;
import com.syteza.filemanager.storageimpl.OtgStorage;
import com.syteza.filemanager.utils.Devices;
import com.syteza.filemanager.utils.AppLogger;

import java.util.ArrayList;

/**
 * 路径辅助类
 */

public class VrtlPath {
    private static final String TAG = "VrtlPath";
    /**
     * Keeps two lists: mPathList holds the names shown, starting with a storage label, and
     * mRealPathList holds the filesystem segments.
     */
    private IStorage.Name mStorageName;
    private ArrayList<String> mPathList = null;  //path to show
    private ArrayList<String> mRealPathList = null;
    /**
     * Number of segments in the storage root path; for "/storage/emulated/0" the split gives 4
     * parts, so 3.
     */
    private int mRootPathLength = 0;
    private int indexForOtg = 0;

    private Context mContext;

    public VrtlPath(Context context, VrtlPath path) {
        // Both constructors ignore their context parameter and use the application context.
        mContext = ContextUtil.getContext();
        mStorageName = path.getStorageName();
        buildPathLists(path.getRealPath());
    }

    public VrtlPath(Context context, String path, IStorage.Name storageName) {
        mContext = ContextUtil.getContext();
        mStorageName = storageName;
        buildPathLists(path);
    }

    /**
     * Selects which OTG device is the root and rebuilds both lists for it.
     */
    public void updateIndex(int index) {
        AppLogger.d(TAG, "updateIndex " + index);
        indexForOtg = index;
        buildPathLists(getRealPath());
    }

    public int getShowLength() {
        return mPathList.size();
    }

    public String[] toStringArray() {
        String[] sa = new String[0];
        return mPathList.toArray(sa);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        for (String s : mPathList) {
            b.append("/").append(s);
        }

        return b.toString();
    }

    /*
     * jump to specified position, 0 base
     */
    public void jumpTo(int position) {
        // The last shown entry is the current place, so jumping to it or beyond does nothing.
        if (position >= mPathList.size() - 1 || position < 0) {
            return;
        }
        switch (mStorageName) {
            case PIC:
                if (position == 0) {
                    //Jump to Gallery, reset RealPathList
                    mRealPathList = null;
                }
                break;
            case EMMC:
            case TFCARD:
            case OTG:
                //clear real path list and show path list
                mRealPathList = new ArrayList<String>(
                        mRealPathList.subList(0, mRootPathLength + position));
                break;
            case AUDIO:
            case VIDEO:
            case DOC:
            case APK:
            case ZIP:
                /* can't jump */
                return;
            default:
                return;
        }
        //clear show path list
        mPathList = new ArrayList<String>(mPathList.subList(0, position + 1));
    }

    /**
     * Back to parent directory
     */
    public boolean backToParentDir() {
        // With fewer than two shown entries there is no parent.
        if (getShowLength() < 2) {
            return false;
        }
        jumpTo(getShowLength() - 2);
        return true;
    }

    public boolean hasParentDir(){
        if (getShowLength()>1)
            return true;
        else
            return false;

    }

    /**
     * Back to storage root
     */
    public void backToRoot() {
        jumpTo(0);
    }

    /*
     * Append specified directory to path
     */
    public boolean appendDir(String path) {
        ArrayList<String> pathList = buildPathList(path);
        //if path is not legal, return false
        if (pathList == null) {
            return false;
        }
        //get new element of path
        if (mStorageName == IStorage.Name.PIC) {
            /* in PIC storage */
            if (getShowLength() == 2) {
                /* Can't jump into subfolder of specified component */
                return false;
            }
            //replace old path array of path with new path array
            mRealPathList = pathList;
            //append new element of path to the end of path array
            mPathList.add(pathList.get(pathList.size() - 1));
            return true;
        } else if (mStorageName == IStorage.Name.EMMC || mStorageName == IStorage.Name.TFCARD) {
            /* in emmc or tfcard storage */
            //if the size of legal path array is not egale to the old path array, return false
            if (pathList.size() != mRealPathList.size() + 1) {
                return false;
            }
            //if any  element of legal patch array is not same with the one in old patch array, return false,
            //stating that we can append only subfolder of current one.
            for (int i = mRealPathList.size() - 1; i >= 0; i--) {
                if (!mRealPathList.get(i).equals(pathList.get(i))) {
                    return false;
                }
            }
            //if all element of legal path is equal with old path again, append the new dir to path arrays
            mPathList.add(pathList.get(pathList.size() - 1));
            mRealPathList.add(pathList.get(pathList.size() - 1));
            return true;
        }
        return false;
    }

    /*
     * Get the real path used to do real directory listing
     */
    public String getRealPath() {
        if (mRealPathList == null) {
            return null;
        }

        StringBuilder b = new StringBuilder();
        for (String s : mRealPathList) {
            b.append("/").append(s);
        }

        return b.toString();
    }

    /*
     * Get the storage name used when back to storage
     */
    public IStorage.Name getStorageName() {
        return mStorageName;
    }

    /*
     * Get the last segment of specified path
     */
    public String getLastPathSegment(String path) {
        ArrayList<String> pathList = buildPathList(path);
        if (pathList == null) {
            return null;
        }
        if (pathList.size() == 0) {
            return null;
        }
        return pathList.get(pathList.size() - 1);
    }

    /*
     * Convert the specified path string to path array
     */
    private ArrayList<String> buildPathList(String path) {
        //split path by '/', bulid path array each element of which is not NULL
        ArrayList<String> pathList = new ArrayList<String>();
        // Blank segments are dropped, so "//a/ b" gives ["a", " b"]; a null path throws.
        for (String s : path.split("/")) {
            if (s.trim().length() > 0) {
                pathList.add(s);
            }
        }
        //reset pathList to NULL and return it when the pathList array is empty
        if (pathList.size() == 0) {
            pathList = null;
        }
        return pathList;
    }

    /*
     * build path path list to show and real path list during create or restore
     */
    private void buildPathLists(String path) {
        mPathList = new ArrayList<String>();
        IStorage root = StorageFactory.createStorage(mContext, mStorageName);
        if (root instanceof OtgStorage) {
            root = ((OtgStorage)root).getExtraRoot(indexForOtg);
        }
        // A null root from the factory throws here.
        final String rootPath = root.getRootPath();
        AppLogger.d(TAG, "buildPathLists " + indexForOtg + " path " + rootPath);

        /*caculate the length of current storage root path, 1st /storage/xxx, /storage/emulated/x*/
        if (rootPath != null){
          String[] pathNames = rootPath.split("/");
          mRootPathLength = pathNames.length-1;
        }
        AppLogger.d(TAG, "buildPathLists :: rootLength is " + mRootPathLength);

        switch (mStorageName) {
            case PIC:
                mPathList.add(mContext.getString(R.string.category_picture));
                if (path != null) {
                    mRealPathList = buildPathList(path);
                }
                if (mRealPathList != null) {
                    // For pictures only the last real segment is shown after the category label.
                    mPathList.add(mRealPathList.get(mRealPathList.size() - 1));
                }
                break;
            case AUDIO:
                mPathList.add(mContext.getString(R.string.category_audio));
                break;
            case VIDEO:
                mPathList.add(mContext.getString(R.string.category_video));
                break;
            case DOC:
                mPathList.add(mContext.getString(R.string.category_doc));
                break;
            case APK:
                mPathList.add(mContext.getString(R.string.category_app));
                break;
            case ZIP:
                mPathList.add(mContext.getString(R.string.category_compression));
                break;
            case EMMC:
                /* to rebulid a previous path */
                if (path != null && path.startsWith("/storage/emulated/9")){
                  mPathList.add(mContext.getString(R.string.multiple_storage));
                } else {
                  mPathList.add(Devices.getProductSeriesName());
                }
                if (path != null) {
                    mRealPathList = buildPathList(path);
                }
                if (mRealPathList != null) {
                  // Root segments are hidden; only segments after the root are shown after the
                  // label.
                  if (mRealPathList.size() >= mRootPathLength) {
                    /* only to rebuild path after /storage/emulated/x */
                      mPathList.addAll(mRealPathList.subList(mRootPathLength, mRealPathList.size()));
                  }
                }
                break;
            case TFCARD:
                mPathList.add(mContext.getString(R.string.tfcard_storage));
                if (path != null) {
                    mRealPathList = buildPathList(path);
                }
                if (mRealPathList != null) {
                    if (mRealPathList.size() >= mRootPathLength) {
                      /* only to rebuild path after /storage/xxx */
                        mPathList.addAll(mRealPathList.subList(mRootPathLength, mRealPathList.size()));
                    }
                }
                break;
            case OTG:
                // With more than one OTG device the label gets a 1-based number, so index 0 shows
                // as 1.
                if ((root instanceof OtgStorage) && ((OtgStorage)root).getExtraRootCount() > 1) {
                    String otgRoot = mContext.getString(R.string.otg_storage) + (((OtgStorage)root).getRootIndex() + 1);
                    AppLogger.d(TAG, "OTG root " + otgRoot);
                    mPathList.add(otgRoot);
                } else {
                    mPathList.add(mContext.getString(R.string.otg_storage));
                }
                if (path != null) {
                    mRealPathList = buildPathList(path);
                }
                if (mRealPathList != null) {
                  if (mRealPathList.size() >= mRootPathLength) {
                      /* only to rebuild path after /storage/xxx */
                      mPathList.addAll(mRealPathList.subList(mRootPathLength, mRealPathList.size()));
                  }
                }
                break;
            case LATEST: {
                if (root instanceof LatestStorage) {
                    mPathList.add(((LatestStorage) root).getAppFilePath(path));
                }
            }break;
            default:
                break;
        }
    }
}
