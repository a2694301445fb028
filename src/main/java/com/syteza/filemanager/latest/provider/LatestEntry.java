/*
 * Describes one file for the latest table, built from a File on disk or from a Parcel, and turned
 * into ContentValues for a row. It extends FileInfo and fills that class's fields. createSql and
 * toValues must agree on column names, and writeToParcel and the Parcel constructor must agree on
 * field order.
 */
package com.syteza.filemanager.latest.provider;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.utils.ThumbUtils;

import java.io.File;
import java.io.IOException;

public class LatestEntry extends FileInfo {
    public static String tableName = "latest";

    /**
     * Prefers the canonical path, which resolves symlinks and "." or ".." segments. If that throws
     * IOException, it falls back to the absolute path.
     */
    public LatestEntry(File file) {
        super();
        try {
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
            filePath = file.getAbsolutePath();
        }
        // The id is File.hashCode widened to long, so it follows the path the File was built with,
        // not the canonical path stored above.
        this.id = file.hashCode();
        this.fileName = file.getName();
        this.fileSize = file.length();
        this.modifiedTimeMillis = file.lastModified();
        this.isDir = file.isDirectory();
        this.isHidden = file.isHidden();
        this.mediaType = 0;
        // flagged records only whether ThumbUtils returns a non-null thumb type, and toValues
        // stores it as has_thumb.
        this.flagged = ThumbUtils.getThumbType(file) != null;
    }

    /**
     * path is UNIQUE, so a second row with the same canonical path violates the constraint. Column
     * names here must match the keys used in toValues and the projection in LatestEntryDao.
     */
    public static String createSql = "CREATE TABLE " + tableName +
            " (_id INTEGER PRIMARY KEY,name TEXT NOT NULL, path TEXT NOT NULL UNIQUE, size LONG NOT NULL, has_thumb INTEGER NOT NULL, last_Modified LONG NOT NULL);";

    public static String dropSql = "DROP TABLE IF EXISTS " + tableName + ";";

    /**
     * One row of the latest table: the columns of createSql, without _id.
     */
    public static ContentValues toValues(LatestEntry entry) {
        ContentValues values = new ContentValues();
        values.put("name", entry.fileName);
        values.put("path", entry.filePath);
        values.put("size", entry.fileSize);
        // The column is INTEGER, so the boolean is stored as 1 or 0.
        values.put("has_thumb", entry.flagged ? 1 : 0);
        values.put("last_Modified", entry.modifiedTimeMillis);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "LatestEntry{" +
                "id=" + id +
                ", fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileSize=" + fileSize +
                ", modifiedTimeMillis=" + modifiedTimeMillis +
                '}';
    }

    public interface LatestColumns extends BaseColumns {
        Uri CONTENT_URI = Uri.parse("content://com.syteza.filemanager.latest/latest");

    }

    /**
     * Writes eleven values in a fixed order: id, two boolean bytes, name, path, size, modified
     * time, a flag byte, and three ints. height and width come from FileInfo, and the File
     * constructor does not set them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeByte(this.isDir ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHidden ? (byte) 1 : (byte) 0);
        dest.writeString(this.fileName);
        dest.writeString(this.filePath);
        dest.writeLong(this.fileSize);
        dest.writeLong(this.modifiedTimeMillis);
        dest.writeByte(this.flagged ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mediaType);
        dest.writeInt(this.height);
        dest.writeInt(this.width);
    }

    protected LatestEntry(Parcel in) {
        this.id = in.readLong();
        this.isDir = in.readByte() != 0;
        this.isHidden = in.readByte() != 0;
        this.fileName = in.readString();
        this.filePath = in.readString();
        this.fileSize = in.readLong();
        this.modifiedTimeMillis = in.readLong();
        this.flagged = in.readByte() != 0;
        this.mediaType = in.readInt();
        this.height = in.readInt();
        this.width = in.readInt();
    }

    public static final Parcelable.Creator<LatestEntry> CREATOR = new Parcelable.Creator<LatestEntry>() {
        @Override
        public LatestEntry createFromParcel(Parcel source) {
            return new LatestEntry(source);
        }

        @Override
        public LatestEntry[] newArray(int size) {
            return new LatestEntry[size];
        }
    };
}
