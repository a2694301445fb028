/*
 * Abstract base for file entries from different device types. It holds shared metadata plus
 * per-item UI state: checked, locked, move mode, progress, highlighted name and search source.
 * Subclasses supply the device type and the underlying file object, and can react to renames
 * through the setFileName hook that setName calls. Equality goes by baseId alone.
 */
package com.syteza.filemanager;

import android.text.SpannableString;

import androidx.annotation.Nullable;

import java.util.Objects;

public abstract class BaseFileInfo {
    /**
     * Identity key: equals compares only this field.
     */
    protected String baseId;
    protected String name;
    protected long size;
    protected long modifiedTime;
    protected String regId;
    protected boolean isDir;
    protected String faceAlias;
    /**
     * Stays 0 until setSimilarity is called.
     */
    protected double similarity = 0;
    /**
     * Boxed and defaulting to false; this class has a getter but no setter for it.
     */
    protected Boolean isPrivate = false;
    protected boolean isChecked = false;
    protected boolean isLocked = false;
    protected SpannableString fileNameSpannableString;//文件名（高亮显示）
    protected int searchSource = -1;//默认-1
    protected boolean moveState = false;//默认false
    /**
     * Stays 0 until setProgress is called.
     */
    protected double progress = 0;

    public boolean getMoveState() {
        return moveState;
    }

    public void setMoveState(boolean moveMode) {
        this.moveState = moveMode;
    }

    public abstract DeviceType getDeviceType();

    public abstract Object getFile();

    /**
     * 设置名称时调用，默认不做处理
     *
     * @param name
     */
    protected void setFileName(String name) {
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getRegId() {
        return regId;
    }

    public void setFaceAlias(String alias) {
        faceAlias = alias;
    }

    public String getFaceAlias() {
        return faceAlias;
    }

    public double getSimilarity() {
        return similarity;
    }

    public void setSimilarity(double similarity) {
        this.similarity = similarity;
    }

    public Boolean getPrivate() {
        return isPrivate;
    }

    public String getBaseId() {
        return baseId;
    }

    public void setBaseId(String baseId) {
        this.baseId = baseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // The field is assigned before the hook runs, so an overriding setFileName already sees
        // the new name.
        this.name = name;
        setFileName(name);
    }

    public long getSize() {
        return size;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public boolean getIsDir() {
        return isDir;
    }

    /**
     * Uses Objects.equals on baseId, so two entries whose baseId is null are equal. Instances of
     * different subclasses with the same baseId are also equal.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof BaseFileInfo)) return false;
        return Objects.equals(((BaseFileInfo) obj).baseId, this.baseId);
    }

    public SpannableString getFileNameSpannableString() {
        return this.fileNameSpannableString;
    }

    public void setFileNameSpannableString(SpannableString span) {
        this.fileNameSpannableString = span;
    }

    public int getSearchSource() {
        return this.searchSource;
    }

    public void setSearchSource(int source) {
        this.searchSource = source;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    /**
     * Leaves out faceAlias, moveState and progress.
     */
    @Override
    public String toString() {
        return "BaseFileInfo{" +
                "baseId='" + baseId + '\'' +
                ", name='" + name + '\'' +
                ", size=" + size +
                ", modifiedTime=" + modifiedTime +
                ", regId='" + regId + '\'' +
                ", isDir=" + isDir +
                ", similarity=" + similarity +
                ", isPrivate=" + isPrivate +
                ", isChecked=" + isChecked +
                ", isLocked=" + isLocked +
                ", fileNameSpannableString=" + fileNameSpannableString +
                ", searchSource=" + searchSource +
                '}';
    }
}
