package com.alvonor.smartconnect.iot.provider;

/**
 * Names shared by the device provider and its clients.
 */
public final class IotProviderConstant {

    private IotProviderConstant() {
    }

    /**
     * Columns of the device table, in the order of the rows that IotProviderUtils builds.
     */
    public static final class IotColumn {

        private IotColumn() {
        }

        public static final String[] ALL_COLUMN_NAMES = {
                "address", "model_Id", "color", "ui_style", "template", "image",
                "title", "subTitle", "status", "battery_icon", "battery_level", "intent_type",
                "intent_action", "intent_package", "intent_class", "extra_type", "extra_key", "extra_value",
                "text1", "text2", "text3", "text4", "text5", "text6",
                "text7", "text8", "text9", "text10", "text11", "text12",
                "text13", "text14", "text15", "text16", "text17", "text18",
                "text19", "text20"
        };
    }
}
