/*
 * Static helpers for the latest-files screens: two integer settings kept through LatestPrefs under
 * the keys in Preferences, summary strings that count files per category, a single-file category
 * label, and a seconds-to-clock formatter. The three counting methods share one classification
 * rule. FileUtils predicates are tried in a fixed order and the first match wins. They also share
 * one output format of "Label:count," entries in a fixed label order. getFileType uses the same
 * test order and labels, so a file's label matches the bucket it is counted in. The class holds no
 * state of its own.
 */
package com.syteza.filemanager.latest.util;

import android.content.Context;

import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.DeviceType;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.LastFileItem;
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel;
import com.syteza.filemanager.utils.FileUtils;

import java.util.List;
import java.util.Locale;

public class LatestUtils {

    /**
     * Reads the stored day offset, passing 0 to getInt2 as the value used when nothing was saved
     * yet.
     */
    public static int getLatestDayBefore(Context context){
        return LatestPrefs.getInt2(context, Preferences.PRE_KEY_LATEST_DAY_BEFORE,0);
    }

    public static void setLatestDayBefore(Context context,int dayBefore){
        LatestPrefs.putInt(context, Preferences.PRE_KEY_LATEST_DAY_BEFORE,dayBefore);
    }

    /**
     * Same pattern as the day offset, with 4 as the default depth.
     */
    public static int getLatestDepthLimit(Context context){
        return LatestPrefs.getInt2(context,Preferences.PRE_KEY_LATEST_DEPTH_LIMIT, 4);
    }

    public static void setLatestDepthLimit(Context context,int dayLimit){
        LatestPrefs.putInt(context,Preferences.PRE_KEY_LATEST_DEPTH_LIMIT, dayLimit);
    }

    /**
     * get files type and count
     */
    public static StringBuilder getFileGroupFileTypeAndSize(List<BaseFileInfo> baseFileInfos) {
        // A null or empty list returns null, not an empty builder. A non-empty list with no
        // recognised files returns an empty builder instead.
        if(baseFileInfos == null || baseFileInfos.size() == 0) return null;
        StringBuilder fileCountAndSizeString = new StringBuilder();
        int doucmentCount = 0;
        int imageCount = 0;
        int videoCount = 0;
        int apkCount = 0;
        int audioCount = 0;
        int zipCount = 0;
        // Each entry is classified once. Entries that match no category, or whose device type is
        // neither LOCAL nor REMOTE, add to no counter.
        for (int i = 0; i < baseFileInfos.size(); i++) {
            BaseFileInfo baseFileInfo = baseFileInfos.get(i);
            String fileName = null;
            if(baseFileInfo.getDeviceType()== DeviceType.LOCAL){
                // LOCAL entries are expected to wrap a FileInfo; the cast throws
                // ClassCastException otherwise.
                FileInfo f = (FileInfo)baseFileInfo.getFile();
                fileName = f.filePath;
                // Order settles overlaps: a path accepted by both isDocument and isImage counts
                // only as a document. isCamera is the last test and feeds the video counter.
                if(FileUtils.isDocument(fileName))
                    doucmentCount++;
                else if(FileUtils.isImage(fileName))
                    imageCount++;
                else if(FileUtils.isApk(fileName))
                    apkCount++;
                else if(FileUtils.isAudio(fileName))
                    audioCount++;
                else if(FileUtils.isZip(fileName))
                    zipCount++;
                else if(FileUtils.isCamera(fileName))
                    videoCount++;
            }else if(baseFileInfo.getDeviceType()== DeviceType.REMOTE) {
                // REMOTE entries are matched on the numeric type of their
                // RemoteDeviceFileListModel instead of the path. There is no remote Apk test, so
                // remote files never raise apkCount.
                RemoteDeviceFileListModel r = (RemoteDeviceFileListModel)baseFileInfo.getFile();
                // A null type is skipped rather than unboxed, which would throw
                // NullPointerException.
                if(r.getType() != null){
                    int fileType = r.getType();
                    if (FileUtils.isRemoteDocument(fileType)) {
                        doucmentCount++;
                    } else if (FileUtils.isRemoteImage(fileType)) {
                        imageCount++;
                    } else if (FileUtils.isRemoteVideo(fileType)) {
                        videoCount++;
                    } else if (FileUtils.isRemoteAudio(fileType)) {
                        audioCount++;
                    } else if (FileUtils.isRemoteZip(fileType)) {
                        zipCount++;
                    }
                }
            }
        }
        // Labels are appended in a fixed order (Picture, Document, Apk, Audio, Video, Zip)
        // whatever order the files came in, and each keeps its trailing comma. Example: two images
        // and one zip give "Picture:2,Zip:1,".
        if(imageCount>0){
            fileCountAndSizeString.append("Picture:"+imageCount);
            fileCountAndSizeString.append(",");
        }
        if(doucmentCount>0){
            fileCountAndSizeString.append("Document:"+doucmentCount);
            fileCountAndSizeString.append(",");
        }
        if(apkCount>0){
            fileCountAndSizeString.append("Apk:"+apkCount);
            fileCountAndSizeString.append(",");
        }
        if(audioCount>0){
            fileCountAndSizeString.append("Audio:"+audioCount);
            fileCountAndSizeString.append(",");
        }
        if(videoCount>0){
            fileCountAndSizeString.append("Video:"+videoCount);
            fileCountAndSizeString.append(",");
        }
        if(zipCount>0){
            fileCountAndSizeString.append("Zip:"+zipCount);
            fileCountAndSizeString.append(",");
        }
        return fileCountAndSizeString;
    }

    /**
     * Same classification and output as getFileGroupFileTypeAndSize, but totals are summed over
     * the BaseFileInfo lists of every LastFileItem. For example, three items holding 1, 2 and 0
     * pictures give "Picture:3,".
     */
    public static StringBuilder getLastFileGroupFileTypeAndSize(List<LastFileItem> lastFileItems) {
        if(lastFileItems == null || lastFileItems.size() == 0) return null;
        StringBuilder fileCountAndSizeString = new StringBuilder();
        int doucmentCount = 0;
        int imageCount = 0;
        int videoCount = 0;
        int apkCount = 0;
        int audioCount = 0;
        int zipCount = 0;
        for (int i = 0; i < lastFileItems.size(); i++) {
            LastFileItem lastFileItem = lastFileItems.get(i);
            List<BaseFileInfo> baseFileInfos = lastFileItem.getBaseFileInfos();
            // getBaseFileInfos must return a non-null list; an empty one just adds nothing.
            for (BaseFileInfo baseFileInfo : baseFileInfos) {
                if (baseFileInfo.getDeviceType() == DeviceType.LOCAL) {
                    FileInfo f = (FileInfo) baseFileInfo.getFile();
                    String fileName = f.filePath;
                    if (FileUtils.isDocument(fileName))
                        doucmentCount++;
                    else if (FileUtils.isImage(fileName))
                        imageCount++;
                    else if (FileUtils.isApk(fileName))
                        apkCount++;
                    else if (FileUtils.isAudio(fileName))
                        audioCount++;
                    else if (FileUtils.isZip(fileName))
                        zipCount++;
                    else if (FileUtils.isCamera(fileName))
                        videoCount++;
                } else if (baseFileInfo.getDeviceType() == DeviceType.REMOTE) {
                    RemoteDeviceFileListModel r = (RemoteDeviceFileListModel) baseFileInfo.getFile();
                    if (r.getType() != null) {
                        int fileType = r.getType();
                        if (FileUtils.isRemoteDocument(fileType)) {
                            doucmentCount++;
                        } else if (FileUtils.isRemoteImage(fileType)) {
                            imageCount++;
                        } else if (FileUtils.isRemoteVideo(fileType)) {
                            videoCount++;
                        } else if (FileUtils.isRemoteAudio(fileType)) {
                            audioCount++;
                        } else if (FileUtils.isRemoteZip(fileType)) {
                            zipCount++;
                        }
                    }
                }
            }
        }
        if(imageCount>0){
            fileCountAndSizeString.append("Picture:"+imageCount);
            fileCountAndSizeString.append(",");
        }
        if(doucmentCount>0){
            fileCountAndSizeString.append("Document:"+doucmentCount);
            fileCountAndSizeString.append(",");
        }
        if(apkCount>0){
            fileCountAndSizeString.append("Apk:"+apkCount);
            fileCountAndSizeString.append(",");
        }
        if(audioCount>0){
            fileCountAndSizeString.append("Audio:"+audioCount);
            fileCountAndSizeString.append(",");
        }
        if(videoCount>0){
            fileCountAndSizeString.append("Video:"+videoCount);
            fileCountAndSizeString.append(",");
        }
        if(zipCount>0){
            fileCountAndSizeString.append("Zip:"+zipCount);
            fileCountAndSizeString.append(",");
        }
        return fileCountAndSizeString;
    }



    /**
     * Path-only variant. With no device type, every entry goes through the local path predicates,
     * so remote numeric types play no part here. Null or empty input returns null.
     */
    public static StringBuilder getFileGroupFileTypeAndSizeByStrings(List<String> infoPaths) {
        if(infoPaths == null || infoPaths.size() == 0) return null;
        StringBuilder fileCountAndSizeString = new StringBuilder();
        int doucmentCount = 0;
        int imageCount = 0;
        int videoCount = 0;
        int apkCount = 0;
        int audioCount = 0;
        int zipCount = 0;
        for (int i = 0; i < infoPaths.size(); i++) {
            String filePath = infoPaths.get(i);
            if(FileUtils.isDocument(filePath))
                doucmentCount++;
            else if(FileUtils.isImage(filePath))
                imageCount++;
            else if(FileUtils.isApk(filePath))
                apkCount++;
            else if(FileUtils.isAudio(filePath))
                audioCount++;
            else if(FileUtils.isZip(filePath))
                zipCount++;
            else if(FileUtils.isCamera(filePath))
                videoCount++;
        }
        if(imageCount>0){
            fileCountAndSizeString.append("Picture:"+imageCount);
            fileCountAndSizeString.append(",");
        }
        if(doucmentCount>0){
            fileCountAndSizeString.append("Document:"+doucmentCount);
            fileCountAndSizeString.append(",");
        }
        if(apkCount>0){
            fileCountAndSizeString.append("Apk:"+apkCount);
            fileCountAndSizeString.append(",");
        }
        if(audioCount>0){
            fileCountAndSizeString.append("Audio:"+audioCount);
            fileCountAndSizeString.append(",");
        }
        if(videoCount>0){
            fileCountAndSizeString.append("Video:"+videoCount);
            fileCountAndSizeString.append(",");
        }
        if(zipCount>0){
            fileCountAndSizeString.append("Zip:"+zipCount);
            fileCountAndSizeString.append(",");
        }
        return fileCountAndSizeString;
    }

    /**
     * Gives the label one path would be counted under, using the same test order as the counting
     * methods. Returns an empty string when no predicate accepts the path.
     */
    public static String getFileType(String filePath){
        if(FileUtils.isDocument(filePath))
            return "Document";
        else if(FileUtils.isImage(filePath))
            return "Picture";
        else if(FileUtils.isApk(filePath))
            return "Apk";
        else if(FileUtils.isAudio(filePath))
            return "Audio";
        else if(FileUtils.isZip(filePath))
            return "Zip";
        else if(FileUtils.isCamera(filePath))
            return "Video";
        return "";
    }

    /**
     * Builds a clock string with two-digit fields; hours appear only from 3600 seconds up and are
     * padded to at least two digits. Example: 3725 gives 3725/3600 = 1, (3725 % 3600)/60 = 2 and
     * 3725 % 60 = 5, so "01:02:05"; 75 gives "01:15".
     */
    public static String formatSeconds(long seconds){
        String time;
        // Zero and negative values both collapse to "00:00".
        if (seconds <= 0){
            time = "00:00";
        }else if (seconds < 60){
            // Digits are formatted with the default locale, so locales with other digit forms
            // change the output characters.
            time = String.format(Locale.getDefault(),"00:%02d",seconds%60);
        }else if (seconds < 3600){
            time = String.format(Locale.getDefault(),"%02d:%02d",seconds/60,seconds%60);
        }else {
            time = String.format(Locale.getDefault(),"%02d:%02d:%02d",seconds/3600,(seconds%3600)/60,seconds%60);
        }
        return time;
    }
}
