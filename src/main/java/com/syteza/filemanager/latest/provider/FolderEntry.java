/*
 * Maps one row of the folder table to a Parcelable object and carries the SQL that creates and
 * drops that table. The Cursor constructor reads columns by position, so it relies on the
 * projection order that FolderEntryDao uses. The Parcel constructor must read fields in exactly
 * the order writeToParcel writes them.
 */
package com.syteza.filemanager.latest.provider;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

public class FolderEntry implements Parcelable {

    public long id;
    public String app;
    public String data;
    public String desc;
    public int depth;
    public int type;

    public static String tableName = "folder";

    /**
     * Reads columns 0 to 5 by index, not by name. The cursor must list _id, app, _data, desc,
     * depth and type in that order, or fields get swapped values or a type error.
     */
    public FolderEntry(Cursor cursor) {
        this.id = cursor.getLong(0);
        this.app = cursor.getString(1);
        this.data = cursor.getString(2);
        this.desc = cursor.getString(3);
        this.depth = cursor.getInt(4);
        this.type = cursor.getInt(5);
    }

    /**
     * The data field maps to the _data column, and desc is the only column that may be null.
     */
    public static String createSql = "CREATE TABLE " + tableName +
            " (_id INTEGER PRIMARY KEY,app TEXT NOT NULL, _data TEXT NOT NULL, desc TEXT, depth INTEGER NOT NULL, type INTEGER NOT NULL);";


    public static String dropSql = "DROP TABLE IF EXISTS " + tableName + ";";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "FolderEntry{" +
                "id=" + id +
                ", app='" + app + '\'' +
                ", data='" + data + '\'' +
                ", desc='" + desc + '\'' +
                ", depth=" + depth +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Writes a long, three strings and two ints, and the protected Parcel constructor reads them
     * back in that same order, so a new field has to be added to both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.app);
        dest.writeString(this.data);
        dest.writeString(this.desc);
        dest.writeInt(this.depth);
        dest.writeInt(this.type);
    }

    protected FolderEntry(Parcel in) {
        this.id = in.readLong();
        this.app = in.readString();
        this.data = in.readString();
        this.desc = in.readString();
        this.depth = in.readInt();
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<FolderEntry> CREATOR = new Parcelable.Creator<FolderEntry>() {
        @Override
        public FolderEntry createFromParcel(Parcel source) {
            return new FolderEntry(source);
        }

        @Override
        public FolderEntry[] newArray(int size) {
            return new FolderEntry[size];
        }
    };

    public interface FolderColumns extends BaseColumns {
        Uri CONTENT_URI = Uri.parse("content://com.syteza.filemanager.latest/folders");
    }
}
