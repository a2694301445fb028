/*
 * Holds a named group of files for display, built from a FileGroup by convert, which wraps each
 * non-null FileInfo in a LocalFileItem and copies the group's name, time, type, app name, icon,
 * expanded state and backup count. The getters and setters expose that state. Equality uses only
 * the stored count, name, latest time and item list.
 */
package com.syteza.filemanager.absstorage;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.syteza.filemanager.BaseFileInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseFileInfoGroup implements Serializable {
    /**
     * Group type codes; convert copies type from the FileGroup rather than choosing one of these.
     */
    public static final int MEDIA_TYPE = 1;
    public static final int FILE_TYPE = 2;

    /**
     * A count that overrides the list size only while it is positive; getFileCount falls back to
     * fileInfos.size() otherwise.
     */
    private int fileCount = 0;
    private String groupName = "";
    private int type = 0;
    private String appName = "";
    private List<BaseFileInfo> fileInfos = new ArrayList <>();
    private long lastestTime = 0;
    private Drawable icon;
    private boolean expand = false;
    private int workingBackupCount = 0;

    /**
     * Predicate for removeIf in convert; true only for null entries.
     */
    private static boolean isNullInfo(FileInfo fileInfo) {
        if (fileInfo == null) {
            return true;
        }
        return false;
    }

    /**
     * Null entries are removed in place from the list object returned by fileGroup.getFileInfos(),
     * and the remaining ones are appended to this group's list. Calling convert twice therefore
     * adds the items twice. Each scalar field is overwritten each time.
     */
    public void convert(FileGroup fileGroup) {
        List <FileInfo> fileInfos = fileGroup.getFileInfos();
        fileInfos.removeIf(BaseFileInfoGroup::isNullInfo);
        for (FileInfo fileInfo : fileInfos) {
            BaseFileInfo baseFileInfo = new LocalFileItem(fileInfo);
            this.fileInfos.add(baseFileInfo);
        }
        this.groupName = fileGroup.getGroupName();
        this.lastestTime = fileGroup.getLastestTime();
        this.type = fileGroup.getType();
		this.appName = fileGroup.getAppName();
        this.icon = fileGroup.getIcon();
        this.expand = fileGroup.isExpand();
        this.workingBackupCount = fileGroup.getWorkingBackupCount();
    }

    /**
     * Compares the raw fileCount field, not getFileCount, so two groups with identical items but
     * fileCount values of 0 and 3 are not equal. type, appName, icon, expand and
     * workingBackupCount are ignored.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof BaseFileInfoGroup
                && fileCount == ((BaseFileInfoGroup) obj).fileCount
                && groupName.equals(((BaseFileInfoGroup) obj).groupName)
                && lastestTime == ((BaseFileInfoGroup) obj).lastestTime
                && fileInfos.equals(((BaseFileInfoGroup) obj).fileInfos)) {
            return true;
        }
        return false;
    }

    public String getAppName() {
        return appName;
    }


    /**
     * With fileCount 0 and five items in the list this returns 5; with fileCount 8 it returns 8
     * whatever the list holds.
     */
    public int getFileCount() {
        return fileCount > 0 ? fileCount : fileInfos.size();
    }

    public List <BaseFileInfo> getFileInfos() {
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

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    /**
     * Stores the given list reference itself, so later convert calls append into the caller's
     * list.
     */
    public void setFileInfos(List <BaseFileInfo> fileInfos) {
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

    public void setWorkingBackupCount(int workingBackupCount) {
        this.workingBackupCount = workingBackupCount;
    }


}
