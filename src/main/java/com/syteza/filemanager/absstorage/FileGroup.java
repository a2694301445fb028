/*
 * Holds one group of files shown in the UI, with its name, type, app name, latest time, expand
 * flag and the list of its FileInfo entries. Java serialization writes the plain fields as usual,
 * then carries the transient file list as bytes marshalled from an Android Parcel, which
 * readObject turns back into a fresh list. The icon is not serialized and is null after reading.
 */
package com.syteza.filemanager.absstorage;

import android.graphics.drawable.Drawable;
import android.os.Parcel;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 展示在UI上的文件分组信息。
 * */
public class FileGroup implements Serializable {

    public final static int MEDIA_TYPE = 1;
    public final static int FILE_TYPE = 2;

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof FileGroup) {
            FileGroup g = ((FileGroup) obj);
            // Compares the raw fileCount field, not getFileCount(), along with name, time and
            // list. Type, app name, expand state, backup count and icon are ignored.
            if (this.fileCount == g.fileCount && this.groupName.equals(g.groupName) && this.lastestTime == g.lastestTime && this.fileInfos.equals(g.fileInfos)) {
                return true;
            }
        }
        return false;
    }

    // 小于等于0时以fileInfos的个数为准
    private int fileCount = 0;

    // Group名称
    private String groupName = "";

    // 分类标识，见MEDIA_TYPE / FILE_TYPE
    private int type = 0;

    // 所属App的名字
    private String appName = "";

    //该Group下的所有fileinfo
    private transient List<FileInfo> fileInfos = new ArrayList<>();

    // 文件组的最新时间
    private long lastestTime = 0;

    //Group是否为Expand状态
    private boolean expand = false;

    private int workingBackupCount = 0;

    private transient Drawable icon;

    public FileGroup() {
    }

    public String getAppName() {
        return appName;
    }

    public int getFileCount() {
        // With fileCount 0 and three FileInfos this returns 3. With fileCount 5 it returns 5,
        // whatever the list holds.
        return fileCount <=0 ? fileInfos.size() : fileCount;
    }

    public List<FileInfo> getFileInfos() {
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

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void setFileInfos(List<FileInfo> fileInfos) {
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

    public void setWorkingBackupCount(int workingBackupCount) {
        this.workingBackupCount = workingBackupCount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * The list is transient, so defaultWriteObject skips it. It follows the default fields as one
     * byte array, and readObject must read in this same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeList(fileInfos);
            out.writeObject(parcel.marshall());
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Rebuilds the list from the byte array written after the default fields, so fileInfos is
     * never left null after reading.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        byte[] data = (byte[]) in.readObject();
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the read position at the end of the data, so it is rewound before
            // readList.
            parcel.setDataPosition(0);
            fileInfos = new ArrayList<>();
            parcel.readList(fileInfos, FileInfo.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

}
