/*
 * Adapts a local FileInfo to the BaseFileInfo model by copying its path (as id), name, size, time,
 * search fields and folder flag when constructed. The FileInfo itself is kept for getFile. Later
 * changes to that FileInfo do not reach the copied fields, and setFileName writes the new name
 * into the wrapped FileInfo.
 */
package com.syteza.filemanager.absstorage;

import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.DeviceType;

public class LocalFileItem extends BaseFileInfo {
   private FileInfo fileInfo;


   public LocalFileItem(FileInfo info) {
      this.fileInfo = info;
      baseId = info.filePath;//filePath as base id
      name = info.fileName;
      size = info.fileSize;
      modifiedTime = info.modifiedTimeMillis;
      regId = "";
      isPrivate = false;
      searchSource = info.searchSource;
      isDir = info.isDir;
      similarity = info.similarity;
   }



   @Override
   public DeviceType getDeviceType() {
      return DeviceType.LOCAL;
   }

   @Override
   public Object getFile() {
      return fileInfo;
   }

   @Override
   protected void setFileName(String newName) {
      fileInfo.fileName = newName;
   }
}
