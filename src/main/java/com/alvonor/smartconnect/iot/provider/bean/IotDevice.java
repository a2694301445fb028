/*
 * Defines the device record as a Room entity in the "device" table, keyed by address, with three
 * int columns and thirty-five String columns. Instances come either from the all-field
 * constructor, which Room must use because there is no no-argument one, or from the nested
 * Builder, whose build() forwards its fields to that constructor. IotProviderUtils reads the same
 * field set from ContentValues and writes it into cursor rows, so adding or renaming a column
 * touches the entity, the Builder and those conversions together. Being Serializable, instances
 * can be put in Bundles and Intent extras.
 */
package com.alvonor.smartconnect.iot.provider.bean;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import java.io.Serializable;

/**
 * primaryKeys names only "address", so inserting a second device with the same address conflicts
 * with the stored row; the insert's conflict strategy decides the outcome.
 */
@Entity(tableName = "device", primaryKeys = {"address"})
public class IotDevice implements Serializable {

    // Room requires @NonNull on a primary key field, and this is the one value convertToIotDevice
    // insists on.
    @NonNull
    @ColumnInfo(name = "address")
    public String address;
    // Each defaultValue becomes the column's SQL DEFAULT in the generated table. Room's generated
    // insert binds every column, so a null field is stored as NULL and not as this default.
    @ColumnInfo(name = "model_Id", defaultValue = "")
    public String model_Id;
    // The -1 default is repeated in Builder and in convertToIotDevice, so changing it means
    // changing all three.
    @ColumnInfo(name = "color", defaultValue = "-1")
    public int color;
    // ui_style and template share the default 0 with Builder and convertToIotDevice in the same
    // way.
    @ColumnInfo(name = "ui_style", defaultValue = "0")
    public int ui_style;
    @ColumnInfo(name = "template", defaultValue = "0")
    public int template;
    @ColumnInfo(name = "image", defaultValue = "")
    public String image;
    @ColumnInfo(name = "title", defaultValue = "")
    public String title;
    @ColumnInfo(name = "subTitle", defaultValue = "")
    public String subTitle;
    @ColumnInfo(name = "status", defaultValue = "")
    public String status;
    @ColumnInfo(name = "battery_icon", defaultValue = "")
    public String battery_icon;
    @ColumnInfo(name = "battery_level", defaultValue = "")
    public String battery_level;
    @ColumnInfo(name = "intent_type", defaultValue = "")
    public String intent_type;
    @ColumnInfo(name = "intent_action", defaultValue = "")
    public String intent_action;
    @ColumnInfo(name = "intent_package", defaultValue = "")
    public String intent_package;
    @ColumnInfo(name = "intent_class", defaultValue = "")
    public String intent_class;
    @ColumnInfo(name = "extra_type", defaultValue = "")
    public String extra_type;
    @ColumnInfo(name = "extra_key", defaultValue = "")
    public String extra_key;
    @ColumnInfo(name = "extra_value", defaultValue = "")
    public String extra_value;
    // text1 to text20 are twenty String slots handled identically in every conversion, listed in
    // numeric order here, in the constructor, in toString and in the cursor row.
    @ColumnInfo(name = "text1", defaultValue = "")
    public String text1;
    @ColumnInfo(name = "text2", defaultValue = "")
    public String text2;
    @ColumnInfo(name = "text3", defaultValue = "")
    public String text3;
    @ColumnInfo(name = "text4", defaultValue = "")
    public String text4;
    @ColumnInfo(name = "text5", defaultValue = "")
    public String text5;
    @ColumnInfo(name = "text6", defaultValue = "")
    public String text6;
    @ColumnInfo(name = "text7", defaultValue = "")
    public String text7;
    @ColumnInfo(name = "text8", defaultValue = "")
    public String text8;
    @ColumnInfo(name = "text9", defaultValue = "")
    public String text9;
    @ColumnInfo(name = "text10", defaultValue = "")
    public String text10;
    @ColumnInfo(name = "text11", defaultValue = "")
    public String text11;
    @ColumnInfo(name = "text12", defaultValue = "")
    public String text12;
    @ColumnInfo(name = "text13", defaultValue = "")
    public String text13;
    @ColumnInfo(name = "text14", defaultValue = "")
    public String text14;
    @ColumnInfo(name = "text15", defaultValue = "")
    public String text15;
    @ColumnInfo(name = "text16", defaultValue = "")
    public String text16;
    @ColumnInfo(name = "text17", defaultValue = "")
    public String text17;
    @ColumnInfo(name = "text18", defaultValue = "")
    public String text18;
    @ColumnInfo(name = "text19", defaultValue = "")
    public String text19;
    @ColumnInfo(name = "text20", defaultValue = "")
    public String text20;

    // Room pairs each parameter with the field of the same name, so a parameter must not be
    // renamed away from its field. Arguments are positional, and with long runs of String
    // parameters a swapped pair still compiles, so Builder.build must keep this exact order.
    // @NonNull on address is only an annotation; nothing here checks for null.
    public IotDevice(@NonNull String address, String model_Id, int color, int ui_style, int template,
                     String image, String title, String subTitle, String status, String battery_icon,
                     String battery_level, String intent_type, String intent_action, String intent_package,
                     String intent_class, String extra_type, String extra_key, String extra_value, String text1,
                     String text2, String text3, String text4, String text5, String text6, String text7,
                     String text8, String text9, String text10, String text11, String text12, String text13,
                     String text14, String text15, String text16, String text17, String text18, String text19,
                     String text20) {
        this.address = address;
        this.model_Id = model_Id;
        this.color = color;
        this.ui_style = ui_style;
        this.template = template;
        this.image = image;
        this.title = title;
        this.subTitle = subTitle;
        this.status = status;
        this.battery_icon = battery_icon;
        this.battery_level = battery_level;
        this.intent_type = intent_type;
        this.intent_action = intent_action;
        this.intent_package = intent_package;
        this.intent_class = intent_class;
        this.extra_type = extra_type;
        this.extra_key = extra_key;
        this.extra_value = extra_value;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
        this.text5 = text5;
        this.text6 = text6;
        this.text7 = text7;
        this.text8 = text8;
        this.text9 = text9;
        this.text10 = text10;
        this.text11 = text11;
        this.text12 = text12;
        this.text13 = text13;
        this.text14 = text14;
        this.text15 = text15;
        this.text16 = text16;
        this.text17 = text17;
        this.text18 = text18;
        this.text19 = text19;
        this.text20 = text20;
    }

    // Prints every field in declaration order as key='value', ints in quotes too, and starts a new
    // line before image, intent_type, extra_type, text1, text6, text11 and text16.
    @Override
    public String toString() {
        return "IotDevice{" +
                "address='" + address + '\'' +
                ", model_Id='" + model_Id + '\'' +
                ", color='" + color + '\'' +
                ", ui_style='" + ui_style + '\'' +
                ", template='" + template + '\'' +
                "\n, image='" + image + '\'' +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", status='" + status + '\'' +
                ", battery_icon='" + battery_icon + '\'' +
                ", battery_level='" + battery_level + '\'' +
                "\n, intent_type='" + intent_type + '\'' +
                ", intent_action='" + intent_action + '\'' +
                ", intent_package='" + intent_package + '\'' +
                ", intent_class='" + intent_class + '\'' +
                "\n, extra_type='" + extra_type + '\'' +
                ", extra_key='" + extra_key + '\'' +
                ", extra_value='" + extra_value + '\'' +
                "\n, text1='" + text1 + '\'' +
                ", text2='" + text2 + '\'' +
                ", text3='" + text3 + '\'' +
                ", text4='" + text4 + '\'' +
                ", text5='" + text5 + '\'' +
                "\n, text6='" + text6 + '\'' +
                ", text7='" + text7 + '\'' +
                ", text8='" + text8 + '\'' +
                ", text9='" + text9 + '\'' +
                ", text10='" + text10 + '\'' +
                "\n, text11='" + text11 + '\'' +
                ", text12='" + text12 + '\'' +
                ", text13='" + text13 + '\'' +
                ", text14='" + text14 + '\'' +
                ", text15='" + text15 + '\'' +
                "\n, text16='" + text16 + '\'' +
                ", text17='" + text17 + '\'' +
                ", text18='" + text18 + '\'' +
                ", text19='" + text19 + '\'' +
                ", text20='" + text20 + '\'' +
                '}';
    }

    // Each setter stores one value and returns this so calls chain, and build() makes a new
    // IotDevice from what has been set. Unset Strings stay null, while the three ints start at -1,
    // 0 and 0 to match the column defaults. A Builder can be reused: calling a setter after
    // build() changes only devices built later, since the device holds its own copies of the ints
    // and references to immutable Strings. The setters follow alphabetical order, not field order.
    public static final class Builder {
        private String mAddress;
        private String mModelId;
        /**
         * Starts at -1 and not Java's default 0, so a device built without setColor matches the
         * column default.
         */
        private int mColor = -1;
        private int mUiStyle = 0;
        private int mTemplate = 0;
        private String mImage;
        private String mTitle;
        private String mSubTitle;
        private String mStatus;
        private String mBatteryIcon;
        private String mBatteryLevel;
        private String mIntentType;
        private String mIntentAction;
        private String mIntentPackage;
        private String mIntentClass;
        private String mExtraType;
        private String mExtraKey;
        private String mExtraValue;
        private String mText1;
        private String mText2;
        private String mText3;
        private String mText4;
        private String mText5;
        private String mText6;
        private String mText7;
        private String mText8;
        private String mText9;
        private String mText10;
        private String mText11;
        private String mText12;
        private String mText13;
        private String mText14;
        private String mText15;
        private String mText16;
        private String mText17;
        private String mText18;
        private String mText19;
        private String mText20;

        public Builder() {
        }

        /**
         * Passes all 38 fields positionally in the constructor's parameter order; it runs no
         * checks, so an unset address is passed on as null.
         */
        public IotDevice build() {
            return new IotDevice(mAddress, mModelId, mColor, mUiStyle, mTemplate, mImage, mTitle, mSubTitle,
                    mStatus, mBatteryIcon, mBatteryLevel, mIntentType, mIntentAction, mIntentPackage,
                    mIntentClass, mExtraType, mExtraKey, mExtraValue, mText1, mText2, mText3, mText4, mText5, mText6, mText7,
                    mText8, mText9, mText10, mText11, mText12, mText13, mText14, mText15, mText16, mText17,
                    mText18, mText19, mText20);
        }

        public Builder setBatteryIcon(String batteryIcon) {
            mBatteryIcon = batteryIcon;
            return this;
        }

        public Builder setBatteryLevel(String batteryLevel) {
            mBatteryLevel = batteryLevel;
            return this;
        }

        /**
         * Overrides the -1 default; any int is stored unchanged.
         */
        public Builder setColor(int color) {
            mColor = color;
            return this;
        }

        /**
         * Fills the address field, the entity's primary key; convertToIotDevice sets it from the
         * "address" key.
         */
        public Builder setDeviceAddress(String address) {
            mAddress = address;
            return this;
        }

        public Builder setExtraKey(String extraKey) {
            mExtraKey = extraKey;
            return this;
        }

        public Builder setExtraType(String extraType) {
            mExtraType = extraType;
            return this;
        }

        public Builder setExtraValue(String extraValue) {
            mExtraValue = extraValue;
            return this;
        }

        public Builder setImage(String image) {
            mImage = image;
            return this;
        }

        public Builder setIntentAction(String intentAction) {
            mIntentAction = intentAction;
            return this;
        }

        public Builder setIntentClass(String intentClass) {
            mIntentClass = intentClass;
            return this;
        }

        public Builder setIntentPackage(String intentPackage) {
            mIntentPackage = intentPackage;
            return this;
        }

        public Builder setIntentType(String intentType) {
            mIntentType = intentType;
            return this;
        }

        public Builder setModelId(String modelId) {
            mModelId = modelId;
            return this;
        }

        public Builder setStatus(String status) {
            mStatus = status;
            return this;
        }

        public Builder setSubTitle(String subTitle) {
            mSubTitle = subTitle;
            return this;
        }

        /**
         * Overrides the 0 default for template.
         */
        public Builder setTemplate(int template) {
            mTemplate = template;
            return this;
        }

        /**
         * Each setTextN stores its value for the textN field with the same number, without
         * trimming or checking it.
         */
        public Builder setText1(String text1) {
            mText1 = text1;
            return this;
        }

        public Builder setText10(String text10) {
            mText10 = text10;
            return this;
        }

        public Builder setText11(String text11) {
            mText11 = text11;
            return this;
        }

        public Builder setText12(String text12) {
            mText12 = text12;
            return this;
        }

        public Builder setText13(String text13) {
            mText13 = text13;
            return this;
        }

        public Builder setText14(String text14) {
            mText14 = text14;
            return this;
        }

        public Builder setText15(String text15) {
            mText15 = text15;
            return this;
        }

        public Builder setText16(String text16) {
            mText16 = text16;
            return this;
        }

        public Builder setText17(String text17) {
            mText17 = text17;
            return this;
        }

        public Builder setText18(String text18) {
            mText18 = text18;
            return this;
        }

        public Builder setText19(String text19) {
            mText19 = text19;
            return this;
        }

        public Builder setText2(String text2) {
            mText2 = text2;
            return this;
        }

        /**
         * setText20 sits between setText2 and setText3 because the setters are sorted
         * alphabetically.
         */
        public Builder setText20(String text20) {
            mText20 = text20;
            return this;
        }

        public Builder setText3(String text3) {
            mText3 = text3;
            return this;
        }

        public Builder setText4(String text4) {
            mText4 = text4;
            return this;
        }

        public Builder setText5(String text5) {
            mText5 = text5;
            return this;
        }

        public Builder setText6(String text6) {
            mText6 = text6;
            return this;
        }

        public Builder setText7(String text7) {
            mText7 = text7;
            return this;
        }

        public Builder setText8(String text8) {
            mText8 = text8;
            return this;
        }

        public Builder setText9(String text9) {
            mText9 = text9;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        /**
         * Like setTemplate, this overrides a 0 default, here the one for ui_style.
         */
        public Builder setUiStyle(int uiStyle) {
            mUiStyle = uiStyle;
            return this;
        }
    }
}
