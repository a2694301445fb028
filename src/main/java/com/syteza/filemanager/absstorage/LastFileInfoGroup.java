/*
 * Builds a display copy of a BaseFileInfoGroup with its files arranged into buckets. convert
 * copies the group's header values. It then puts every image into one shared bucket placed first,
 * and gives each other file its own bucket in source order. isImageList tells whether a bucket
 * position holds that shared image bucket by testing the bucket's first item with the same
 * per-device image check. The bucket list is appended to, not reset, so convert is meant for a
 * fresh instance.
 */
package com.syteza.filemanager.absstorage;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.DeviceType;
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.sync.inter.LcgFileType;
import com.syteza.filemanager.utils.FileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LastFileInfoGroup implements Serializable {

   public static final int MEDIA_TYPE = 1;
   public static final int FILE_TYPE = 2;
   /**
    * No method here sets it, so it stays 0 and getFileCount falls back to the number of buckets.
    */
   private int fileCount = 0;
   private String groupName = "";
   private int type = 0;
   private Drawable icon;
   private String appName = "";
   /**
    * Ordered buckets; after convert, the image bucket, if there is one, sits at index 0.
    */
   private List<FileInfoBucket> fileInfos = new ArrayList<>();
   private long lastestTime = 0l;
   private boolean expand = false;
   private int workingBackupCount = 0;

   public LastFileInfoGroup(){}

   /**
    * The device type decides how the wrapped object is cast and tested. LOCAL is tested as a
    * FileInfo with FileUtils.isImageFile on its path, CLOUD as an LcgFile of type IMAGE, and
    * REMOTE as a RemoteDeviceFileListModel with type 1. Items of any other device type are
    * skipped. For example, [img1, doc, img2, pdf] gives buckets [[img1, img2], [doc], [pdf]].
    */
   public void convert(BaseFileInfoGroup baseFileInfoGroup){
      groupName = baseFileInfoGroup.getGroupName();
      lastestTime = baseFileInfoGroup.getLastestTime();
      type = baseFileInfoGroup.getType();
      appName = baseFileInfoGroup.getAppName();
      icon = baseFileInfoGroup.getIcon();
      expand = baseFileInfoGroup.isExpand();
      workingBackupCount = baseFileInfoGroup.getWorkingBackupCount();

      // images are collected into one bucket, every other file gets its own
      FileInfoBucket mediaBucket = new FileInfoBucket();

      for (BaseFileInfo fileInfo : baseFileInfoGroup.getFileInfos()) {
         if (fileInfo.getDeviceType() == DeviceType.LOCAL){
            if (FileUtils.isImageFile(((FileInfo) fileInfo.getFile()).filePath)){
               mediaBucket.getItems().add(fileInfo);
            }else{
               FileInfoBucket fileInfoBucket = new FileInfoBucket();
               fileInfoBucket.getItems().add(fileInfo);
               fileInfos.add(fileInfoBucket);
            }
         }
         else if (fileInfo.getDeviceType() == DeviceType.CLOUD){
            if (((LcgFile)fileInfo.getFile()).getFileType() == LcgFileType.IMAGE){
               mediaBucket.getItems().add(fileInfo);
            }else{
               FileInfoBucket fileInfoBucket = new FileInfoBucket();
               fileInfoBucket.getItems().add(fileInfo);
               fileInfos.add(fileInfoBucket);
            }
         }
         else if (fileInfo.getDeviceType() == DeviceType.REMOTE){
            int type = ((RemoteDeviceFileListModel)fileInfo.getFile()).getType();
            if (type == 1){
               mediaBucket.getItems().add(fileInfo);
            }else{
               FileInfoBucket fileInfoBucket = new FileInfoBucket();
               fileInfoBucket.getItems().add(fileInfo);
               fileInfos.add(fileInfoBucket);
            }
         }
      }

      // The image bucket is inserted in front only when it is non-empty. A group without images
      // therefore has a single-file bucket at position 0.
      if (mediaBucket.getItems().size() > 0) {
         fileInfos.add(0, mediaBucket);
      }

   }

   @Override
   public boolean equals(@Nullable Object obj) {
      if (obj instanceof LastFileInfoGroup) {
         // Compares count, name, latest time and bucket lists, but not icon, app name or expand
         // state. FileInfoBucket does not override equals here, so buckets match only when they
         // are the same objects.
         if (this.fileCount == ((LastFileInfoGroup) obj).fileCount
            && this.groupName.equals(((LastFileInfoGroup) obj).groupName)
            && this.lastestTime == ((LastFileInfoGroup) obj).lastestTime
            && this.fileInfos.equals(((LastFileInfoGroup) obj).fileInfos)) {
            return true;
         }
      }
      return false;
   }

   public String getAppName() {
      return appName;
   }

   public int getFileCount() {
      // A count of zero or less is treated as unset and the bucket count is returned instead. For
      // example, one image bucket plus two other files gives 3.
      if (fileCount <= 0) {
         return fileInfos.size();
      }
      return fileCount;
   }

   public List<FileInfoBucket> getFileInfos() {
      return fileInfos;
   }

   public String getGroupName() {
      return groupName;
   }

   public Drawable getIcon() {
      return icon;
   }

   public long getLastestTime() {
      return lastestTime;
   }

   public int getType() {
      return type;
   }

   public int getWorkingBackupCount() {
      return workingBackupCount;
   }

   public boolean isExpand() {
      return expand;
   }

   /**
    * Only position 0 can hold the image bucket, so any other position, and any position at or past
    * the end, returns false. For position 0 the image test is repeated on the first item, because
    * a group without images has a plain file bucket there.
    */
   public boolean isImageList(int position){

      if (position >= fileInfos.size()) return false;

      if (position == 0) {
         FileInfoBucket fileInfoBucket = fileInfos.get(position);
         if (fileInfoBucket.getItems().size() > 0){

            BaseFileInfo fileInfo = fileInfoBucket.getItems().get(0);

            if (fileInfo.getDeviceType() == DeviceType.LOCAL){
               if (FileUtils.isImageFile(((FileInfo) fileInfo.getFile()).filePath)){
                  return true;
               }
            }
            else if (fileInfo.getDeviceType() == DeviceType.CLOUD){
               if (((LcgFile)fileInfo.getFile()).getFileType() == LcgFileType.IMAGE){
                  return true;
               }
            }
            else if (fileInfo.getDeviceType() == DeviceType.REMOTE){
               int type = ((RemoteDeviceFileListModel)fileInfo.getFile()).getType();
               if (type == 1){
                  return true;
               }
            }
         }
      }
      return false;
   }

   public void setAppName(String appName) {
      this.appName = appName;
   }

   public void setExpand(boolean expand) {
      this.expand = expand;
   }

   public void setFileInfos(List<FileInfoBucket> fileInfos) {
      this.fileInfos = fileInfos;
   }

   public void setGroupName(String groupName) {
      this.groupName = groupName;
   }

   public void setIcon(Drawable icon) {
      this.icon = icon;
   }

   public void setLastestTime(long lastestTime) {
      this.lastestTime = lastestTime;
   }

   public void setType(int type) {
      this.type = type;
   }

   public void setWorkingBackupCount(int count) {
      this.workingBackupCount = count;
   }
}
