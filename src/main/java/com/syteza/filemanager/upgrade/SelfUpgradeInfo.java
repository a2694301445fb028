/*
 * Holds the details of an available app version, built from a JSON object and passed between
 * components inside an Intent. attach stores the object under the "SelfUpgradeInfo" extra and
 * fromIntent reads it back from that same key. setSource records the check type in flag, which
 * only the Parcel path carries. The Parcel write and read sequences must stay in step field for
 * field.
 */
package com.syteza.filemanager.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.syteza.filemanager.utils.DataFormatUtils;

import org.json.JSONObject;

public class SelfUpgradeInfo implements Parcelable {
    private boolean upgrade;
    private String packageName;
    private String productName;
    private int versionCode;
    private String versionName;
    private String description;
    private long size;
    private String downloadUrl;
    private String channelId;
    private String md5;
    private int flag;

    /**
     * Returns null when the intent or its extras are missing, or when nothing was attached under
     * this key.
     */
    public static SelfUpgradeInfo fromIntent(Intent intent) {
        if (null != intent) {
            Bundle bun = intent.getExtras();
            if (null != bun) {
                return bun.getParcelable("SelfUpgradeInfo");
            }
        }

        return null;
    }

    /**
     * Records which check (manual, automatic, ...) found this version.
     */
    public void setSource(int source) {
        this.flag = source;
    }

    /**
     * Puts this info into the intent, where fromIntent finds it.
     */
    public void attach(Intent intent) {
        if (null != intent) {
            intent.putExtra("SelfUpgradeInfo", this);
        }
    }

    public long getSize() {
        return this.size;
    }

    public int describeContents() {
        return 0;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getDescription() {
        return this.description;
    }

    public boolean isUpgrade() {
        return this.upgrade;
    }

    /**
     * Field order here is the wire format: the private Parcel constructor reads the same eleven
     * values in the same order, with upgrade stored as one byte where non-zero means true.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.upgrade ? 1 : 0));
        dest.writeString(this.packageName);
        dest.writeString(this.productName);
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.description);
        dest.writeLong(this.size);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.channelId);
        dest.writeString(this.md5);
        // flag is the source of the check (set by setSource after a query); the JSON constructor
        // leaves it 0.
        dest.writeInt(flag);
    }

    public SelfUpgradeInfo() {

    }

    /**
     * Missing JSON keys keep the opt getters' defaults: empty strings for text, false for upgrade
     * and 0 for size. The JSON names differ from the field names, for example "pkg", "dldUrl" and
     * "chid". A null json leaves every field at its Java default.
     */
    public SelfUpgradeInfo(JSONObject json) {
        if (null != json) {
            this.upgrade = json.optBoolean("upgrade");
            this.packageName = json.optString("pkg");
            this.productName = json.optString("productName");
            // versionCode arrives as a string and goes through DataFormatUtils.parseInt instead of
            // being read as a number.
            this.versionCode = DataFormatUtils.parseInt(json.optString("versionCode"));
            this.versionName = json.optString("versionName");
            this.description = json.optString("description");
            this.size = json.optLong("size");
            this.downloadUrl = json.optString("dldUrl");
            this.channelId = json.optString("chid");
            this.md5 = json.optString("md5");
        }
    }

    /**
     * Parcel carries no field tags, so reading in exactly the order writeToParcel used is what
     * assigns each value to the right field.
     */
    private SelfUpgradeInfo(Parcel in) {
        this.upgrade = in.readByte() != 0;
        this.packageName = in.readString();
        this.productName = in.readString();
        this.versionCode = in.readInt();
        this.versionName = in.readString();
        this.description = in.readString();
        this.size = in.readLong();
        this.downloadUrl = in.readString();
        this.channelId = in.readString();
        this.md5 = in.readString();
        this.flag = in.readInt();
    }

    public static final Parcelable.Creator<SelfUpgradeInfo> CREATOR = new Parcelable.Creator<SelfUpgradeInfo>() {
        @Override
        public SelfUpgradeInfo createFromParcel(Parcel source) {
            return new SelfUpgradeInfo(source);
        }

        @Override
        public SelfUpgradeInfo[] newArray(int size) {
            return new SelfUpgradeInfo[size];
        }
    };
}
