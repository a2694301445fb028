/*
 * Groups LcgFile entries under a name with an expand flag for list display, plus remaining days
 * and a deleted time set by callers. getFileCount returns an explicit count when one above zero
 * was set, and otherwise the list size. equals compares count, name and list, but not the expand
 * flag, the days or the time.
 */
package com.syteza.filemanager.absstorage;

import androidx.annotation.Nullable;

import com.syteza.filemanager.sync.LcgFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LcgFileGroup implements Serializable {
   private int fileCount = 0;
   private String groupName = "";
   private boolean expand = false;

   private List<LcgFile> lcgFileList = new ArrayList<>();

   protected int remainDays;
   protected long deletedTime;
   public LcgFileGroup() {}

   @Override
   public boolean equals(@Nullable Object obj) {
      if (obj instanceof LcgFileGroup) {
         if (this.fileCount == ((LcgFileGroup) obj).fileCount && this.groupName.equals(((LcgFileGroup) obj).groupName)
            && this.lcgFileList.equals(((LcgFileGroup) obj).lcgFileList)) {
            return true;
         }
      }
      return false;
   }

   public long getDeletedTime() {
      return deletedTime;
   }

   /**
    * For example, with 4 files in the list, setFileCount(0) gives 4, while setFileCount(7) gives 7
    * whatever the list holds.
    */
   public int getFileCount() {
      if (fileCount <= 0) {
         return lcgFileList.size();
      }
      return fileCount;
   }

   public String getGroupName() {
      return groupName;
   }

   public List<LcgFile> getLcgFileList() {
      return lcgFileList;
   }

   public int getRemainDays() {
      return remainDays;
   }

   public boolean isExpand() {
      return expand;
   }

   public void setDeletedTime(long deletedTime) {
      this.deletedTime = deletedTime;
   }

   public void setExpand(boolean expand) {
      this.expand = expand;
   }

   public void setFileCount(int fileCount) {
      this.fileCount = fileCount;
   }

   public void setGroupName(String groupName) {
      this.groupName = groupName;
   }

   public void setLcgFileList(List<LcgFile> lcgFileList) {
      this.lcgFileList = lcgFileList;
   }

   public void setRemainDays(int remainDays) {
      this.remainDays = remainDays;
   }
}
