/*
 * Counts files per category (picture, document, apk, audio, video, zip) and formats the non-zero
 * counts as "Name:count," pieces. It takes three inputs: a flat BaseFileInfo list, a list of
 * paths, or buckets of BaseFileInfo. Local files are classified by path with the FileUtils file
 * predicates, and remote files by their numeric type with the FileUtils type predicates.
 * getTypeName gives the category name for a single path. getLatestDay reads an int through
 * LatestPrefs.
 */
package com.syteza.filemanager.latest.util;

import android.content.Context;

import com.syteza.filemanager.DeviceType;
import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.FileInfoBucket;
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel;
import com.syteza.filemanager.utils.FileUtils;

import java.util.List;

public class FileCategoryStats {

    /**
     * Key in the LatestPrefs "fm_latest" preferences that getLatestDay reads.
     */
    public static final String KEY_LATEST_DAY_BEFORE = "latest_day_before";


    /**
     * Null or empty input returns null. A non-empty list with no recognised file returns an empty
     * builder, so callers must handle both results.
     */
    public static StringBuilder countFileTypes(List<BaseFileInfo> list) {
        if (list == null || list.size() == 0) {
            return null;
        }

        StringBuilder result = new StringBuilder();
        int countImg = 0, countOtherFile = 0, countApk = 0, countMusic = 0, countVid = 0, countZip = 0;
        // The predicates run in a fixed order and the first match wins. A path that satisfies two
        // of them is counted only once, in the earlier category.
        for (int i = 0; i < list.size(); i++) {
            BaseFileInfo file = list.get(i);
            // Items whose device type is neither LOCAL nor REMOTE are not counted.
            if (file.getDeviceType() == DeviceType.LOCAL) {
                // The cast assumes every LOCAL item wraps a FileInfo; any other payload throws
                // ClassCastException.
                FileInfo fileInfo = (com.syteza.filemanager.absstorage.FileInfo) file.getFile();
                if (FileUtils.isDocumentFile(fileInfo.filePath)) {
                    countOtherFile++;
                } else if (FileUtils.isImageFile(fileInfo.filePath)) {
                    countImg++;
                } else if (FileUtils.isApkFile(fileInfo.filePath)) {
                    countApk++;
                } else if (FileUtils.isAudioFile(fileInfo.filePath)) {
                    countMusic++;
                } else if (FileUtils.isArchiveFile(fileInfo.filePath)) {
                    countZip++;
                } else if (FileUtils.isVideoFile(fileInfo.filePath)) {
                    countVid++;
                }
            } else if (file.getDeviceType() == DeviceType.REMOTE) {
                // Remote items are tested in a different order (video before audio) and have no
                // APK category, so they can only add to the other five counters.
                RemoteDeviceFileListModel fileInfo = (RemoteDeviceFileListModel) file.getFile();
                // Skipping a null type is required because unboxing null into the int below would
                // throw NullPointerException.
                if (fileInfo.getType() == null) {
                    continue;
                }
                int type = fileInfo.getType();
                if (FileUtils.isDocumentType(type)) {
                    countOtherFile++;
                } else if (FileUtils.isImageType(type)) {
                    countImg++;
                } else if (FileUtils.isVideoType(type)) {
                    countVid++;
                } else if (FileUtils.isAudioType(type)) {
                    countMusic++;
                } else if (FileUtils.isArchiveType(type)) {
                    countZip++;
                }
            }
        }

        // The output order is fixed: Picture, Document, Apk, Audio, Video, Zip. Zero counts are
        // omitted and every piece ends with a comma. For example, 2 images and 1 archive give
        // "Picture:2,Zip:1,".
        if (countImg > 0) {
            result.append("Picture:" + countImg);
            result.append(",");
        }
        if (countOtherFile > 0) {
            result.append("Document:" + countOtherFile);
            result.append(",");
        }
        if (countApk > 0) {
            result.append("Apk:" + countApk);
            result.append(",");
        }
        if (countMusic > 0) {
            result.append("Audio:" + countMusic);
            result.append(",");
        }
        if (countVid > 0) {
            result.append("Video:" + countVid);
            result.append(",");
        }
        if (countZip > 0) {
            result.append("Zip:" + countZip);
            result.append(",");
        }
        return result;
    }

    /**
     * Same as countFileTypes, but every entry is treated as a local path, using the same predicate
     * order. Paths that match no predicate are not counted.
     */
    public static StringBuilder countFileTypesByPath(List<String> list) {
        if (list == null || list.size() == 0) {
            return null;
        }

        StringBuilder result = new StringBuilder();
        int countImg = 0, countOtherFile = 0, countApk = 0, countMusic = 0, countVid = 0, countZip = 0;
        for (int i = 0; i < list.size(); i++) {
            String filePath = list.get(i);
            if (FileUtils.isDocumentFile(filePath)) {
                countOtherFile++;
            } else if (FileUtils.isImageFile(filePath)) {
                countImg++;
            } else if (FileUtils.isApkFile(filePath)) {
                countApk++;
            } else if (FileUtils.isAudioFile(filePath)) {
                countMusic++;
            } else if (FileUtils.isArchiveFile(filePath)) {
                countZip++;
            } else if (FileUtils.isVideoFile(filePath)) {
                countVid++;
            }
        }

        if (countImg > 0) {
            result.append("Picture:" + countImg);
            result.append(",");
        }
        if (countOtherFile > 0) {
            result.append("Document:" + countOtherFile);
            result.append(",");
        }
        if (countApk > 0) {
            result.append("Apk:" + countApk);
            result.append(",");
        }
        if (countMusic > 0) {
            result.append("Audio:" + countMusic);
            result.append(",");
        }
        if (countVid > 0) {
            result.append("Video:" + countVid);
            result.append(",");
        }
        if (countZip > 0) {
            result.append("Zip:" + countZip);
            result.append(",");
        }
        return result;
    }

    /**
     * Uses the same predicate order as the counters, so it names the category that path would be
     * counted under. It returns "" when no predicate matches.
     */
    public static String getTypeName(String filePath) {
        if (FileUtils.isDocumentFile(filePath)) {
            return "Document";
        } else if (FileUtils.isImageFile(filePath)) {
            return "Picture";
        } else if (FileUtils.isApkFile(filePath)) {
            return "Apk";
        } else if (FileUtils.isAudioFile(filePath)) {
            return "Audio";
        } else if (FileUtils.isArchiveFile(filePath)) {
            return "Zip";
        } else if (FileUtils.isVideoFile(filePath)) {
            return "Video";
        }
        return "";
    }

    /**
     * Counts across all buckets combined, so the result is one line of totals rather than one line
     * per bucket. It returns null only when the bucket list itself is null or empty.
     */
    public static StringBuilder countFileTypesInGroups(List<FileInfoBucket> parts) {
        if (parts == null || parts.size() == 0) {
            return null;
        }

        StringBuilder result = new StringBuilder();
        int countImg = 0, countOtherFile = 0, countApk = 0, countMusic = 0, countVid = 0, countZip = 0;
        for (int partIndex = 0; partIndex < parts.size(); partIndex++) {
            List<BaseFileInfo> fileInfoList = parts.get(partIndex).getItems();
            for (BaseFileInfo file : fileInfoList) {
                if (file.getDeviceType() == DeviceType.LOCAL) {
                    FileInfo fileInfo = (com.syteza.filemanager.absstorage.FileInfo) file.getFile();
                    if (FileUtils.isDocumentFile(fileInfo.filePath)) {
                        countOtherFile++;
                    } else if (FileUtils.isImageFile(fileInfo.filePath)) {
                        countImg++;
                    } else if (FileUtils.isApkFile(fileInfo.filePath)) {
                        countApk++;
                    } else if (FileUtils.isAudioFile(fileInfo.filePath)) {
                        countMusic++;
                    } else if (FileUtils.isArchiveFile(fileInfo.filePath)) {
                        countZip++;
                    } else if (FileUtils.isVideoFile(fileInfo.filePath)) {
                        countVid++;
                    }
                } else if (file.getDeviceType() == DeviceType.REMOTE) {
                    RemoteDeviceFileListModel fileInfo = (RemoteDeviceFileListModel) file.getFile();
                    // This continue only skips the current file and moves on to the next item in
                    // the same bucket.
                    if (fileInfo.getType() == null) {
                        continue;
                    }
                    int type = fileInfo.getType();
                    if (FileUtils.isDocumentType(type)) {
                        countOtherFile++;
                    } else if (FileUtils.isImageType(type)) {
                        countImg++;
                    } else if (FileUtils.isVideoType(type)) {
                        countVid++;
                    } else if (FileUtils.isAudioType(type)) {
                        countMusic++;
                    } else if (FileUtils.isArchiveType(type)) {
                        countZip++;
                    }
                }
            }
        }

        if (countImg > 0) {
            result.append("Picture:" + countImg);
            result.append(",");
        }
        if (countOtherFile > 0) {
            result.append("Document:" + countOtherFile);
            result.append(",");
        }
        if (countApk > 0) {
            result.append("Apk:" + countApk);
            result.append(",");
        }
        if (countMusic > 0) {
            result.append("Audio:" + countMusic);
            result.append(",");
        }
        if (countVid > 0) {
            result.append("Video:" + countVid);
            result.append(",");
        }
        if (countZip > 0) {
            result.append("Zip:" + countZip);
            result.append(",");
        }
        return result;
    }

    /**
     * Returns 0 when the key was never stored.
     */
    public static int getLatestDay(Context context){
        return LatestPrefs.getInt2(context, KEY_LATEST_DAY_BEFORE, 0);
    }
}
