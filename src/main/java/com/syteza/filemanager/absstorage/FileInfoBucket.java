/*
 * A mutable list of BaseFileInfo entries, filled through getItems, that groups files into one
 * bucket.
 */
package com.syteza.filemanager.absstorage;

import com.syteza.filemanager.BaseFileInfo;

import java.util.ArrayList;
import java.util.List;

public class FileInfoBucket {
   List<BaseFileInfo> items = new ArrayList<>();

   public FileInfoBucket(){}


   public List<BaseFileInfo> getItems() {
      return items;
   }
}
