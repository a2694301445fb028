package com.alvonor.smartconnect.iot.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alvonor.smartconnect.iot.provider.bean.IotDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IotProviderUtils {

    /**
     * Only "address" is required; any other missing String key leaves its field null. A missing
     * color becomes -1 and a missing ui_style or template becomes 0, the same defaults the Builder
     * and the entity's columns use. Example: values holding only address "AA" and title "T" give
     * color -1, ui_style 0, template 0, title "T" and every other String null.
     */
    public static IotDevice convertToIotDevice(ContentValues values) {
        if(! values.containsKey("address")) {
            throw new IllegalArgumentException("Bluetooth address is empty!");
        }
        String address = values.getAsString("address");
        String model_Id = values.getAsString("model_Id");
        int color = values.containsKey("color") ?
                values.getAsInteger("color") : -1;
        int ui_style = values.containsKey("ui_style") ?
                values.getAsInteger("ui_style") : 0;
        int template = values.containsKey("template") ?
                values.getAsInteger("template") : 0;
        String image = values.getAsString("image");
        String title = values.getAsString("title");
        String subTitle = values.getAsString("subTitle");
        String status = values.getAsString("status");
        String battery_icon = values.getAsString("battery_icon");
        String battery_level = values.getAsString("battery_level");
        String intent_type = values.getAsString("intent_type");
        String intent_action = values.getAsString("intent_action");
        String intent_package = values.getAsString("intent_package");
        String intent_class = values.getAsString("intent_class");
        String extra_type = values.getAsString("extra_type");
        String extra_key = values.getAsString("extra_key");
        String extra_value = values.getAsString("extra_value");
        String text1 = values.getAsString("text1");
        String text2 = values.getAsString("text2");
        String text3 = values.getAsString("text3");
        String text4 = values.getAsString("text4");
        String text5 = values.getAsString("text5");
        String text6 = values.getAsString("text6");
        String text7 = values.getAsString("text7");
        String text8 = values.getAsString("text8");
        String text9 = values.getAsString("text9");
        String text10 = values.getAsString("text10");
        String text11 = values.getAsString("text11");
        String text12 = values.getAsString("text12");
        String text13 = values.getAsString("text13");
        String text14 = values.getAsString("text14");
        String text15 = values.getAsString("text15");
        String text16 = values.getAsString("text16");
        String text17 = values.getAsString("text17");
        String text18 = values.getAsString("text18");
        String text19 = values.getAsString("text19");
        String text20 = values.getAsString("text20");
        return new IotDevice.Builder().setDeviceAddress(address).setModelId(model_Id)
                .setColor(color).setUiStyle(ui_style).setTemplate(template).setImage(image)
                .setTitle(title).setSubTitle(subTitle).setStatus(status).setBatteryIcon(battery_icon).setBatteryLevel(battery_level)
                .setIntentType(intent_type).setIntentAction(intent_action).setIntentPackage(intent_package).setIntentClass(intent_class)
                .setExtraType(extra_type).setExtraKey(extra_key).setExtraValue(extra_value)
                .setText1(text1).setText2(text2).setText3(text3).setText4(text4).setText5(text5)
                .setText6(text6).setText7(text7).setText8(text8).setText9(text9).setText10(text10)
                .setText11(text11).setText12(text12).setText13(text13).setText14(text14).setText15(text15)
                .setText16(text16).setText17(text17).setText18(text18).setText19(text19).setText20(text20)
                .build();
    }

    /**
     * Builds an in-memory cursor with one row per device, in list order. A null list is treated as
     * empty, which gives a cursor with all column names but no rows; size only sets the initial
     * capacity.
     */
    public static MatrixCursor convertToMatrixCursor(List<IotDevice> devices) {
        if(devices == null) {
            devices = new ArrayList<>();
        }
        int size = devices.size();
        MatrixCursor result = new MatrixCursor(IotProviderConstant.IotColumn.ALL_COLUMN_NAMES, size);
        for (IotDevice device : devices) {
            // addRow pairs values with columns by position and throws IllegalArgumentException
            // when the counts differ. These 38 values must therefore keep the order and number of
            // ALL_COLUMN_NAMES, and adding a device field means editing both.
            result.addRow(new Object[]{
                    device.address, device.model_Id, device.color, device.ui_style, device.template,
                    device.image, device.title, device.subTitle, device.status,
                    device.battery_icon, device.battery_level, device.intent_type, device.intent_action,
                    device.intent_package, device.intent_class, device.extra_type, device.extra_key,
                    device.extra_value, device.text1, device.text2, device.text3, device.text4,
                    device.text5, device.text6, device.text7, device.text8, device.text9, device.text10,
                    device.text11, device.text12, device.text13, device.text14, device.text15,
                    device.text16, device.text17, device.text18, device.text19, device.text20
            });
        }
        return result;
    }

    public static String createAssetImageUri(@NonNull String authority, @NonNull String fileName) {
        if(TextUtils.isEmpty(authority) || TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("Invalid authority or fileName!");
        }
        // Only one leading slash is removed; a bare "/" would be empty after stripping, so it is
        // rejected instead.
        if(fileName.startsWith("/")) {
            if(fileName.length() == 1) {
                throw new IllegalArgumentException("Invalid fileName!");
            }
            fileName = fileName.substring(1);
        }
        // suffix required
        int index = fileName.lastIndexOf(".");
        // Rejects a name with no dot, a leading dot such as ".png" or a trailing dot such as
        // "dev."; because lastIndexOf is used, "a.b.png" passes.
        if(index == -1 || index == 0 || index == fileName.length() - 1) {
            throw new IllegalArgumentException("Invalid fileName!");
        }
        // appendPath encodes the name as a single segment, so an inner slash becomes %2F;
        // Uri.getPath decodes it again in getImageFileDescriptor.
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath("image").appendPath(fileName).build().toString();
    }

    public static String createDrawableImageUri(@NonNull String authority, @NonNull String fileName) {
        if(TextUtils.isEmpty(authority) || TextUtils.isEmpty(fileName) || fileName.contains(".")) {
            throw new IllegalArgumentException();
        }
        return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(authority).appendPath("drawable").appendEncodedPath(fileName)
                .build().toString();
    }

    /**
     * Returns null, not an exception, when the decoded path is not "/image/<name>" or when openFd
     * throws IOException, for example for a missing asset. The caller owns a returned descriptor
     * and must close it.
     */
    public static AssetFileDescriptor getImageFileDescriptor(@NonNull Context context, @NonNull Uri uri) {
        if(context == null || uri == null) {
            throw new IllegalArgumentException();
        }
        String path = uri.getPath();
        // path must be "/image/<asset name>"
        if(TextUtils.isEmpty(path) || ! path.startsWith("/image/")
                || path.length() == "/image/".length()) {
            return null;
        }
        try {
            // Cutting the 7-character "/image/" prefix leaves the asset name, so "/image/dev.png"
            // opens "dev.png".
            return context.getAssets().openFd(path.substring("/image/".length()));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
