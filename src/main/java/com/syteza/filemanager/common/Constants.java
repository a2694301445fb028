/*
 * Gathers app-wide constants in one class: string keys (several named as preference keys),
 * item-count caps for quick entries, recent photos and recent files, layout sizing values, a
 * grouping cap, a per-task minimum duration and a free-space threshold.
 */
package com.syteza.filemanager.common;

public class Constants {

    public static final String FIRST_PHOTO_POSITION = "first_photo_position";

    public static final String FIRST_PHOTO_MARGIN_TOP = "first_photo_margin_top";

    public static final String FROM_DESKTOP_CLICK_START = "from_desktop_click_start";

    public static final String NEED_RELOAD_PHOTO = "need_reload_photo";
    public static final String APPLICATION_START = "application_start";

    public static final int QUICK_ENTRY_ITEM_LIMIT = 6;
    public static final int LAST_PHOTO_ITEM_LIMIT = 2;
    public static final int LAST_FILE_ITEM_LIMIT = 10;

    public static final String QUICK_ENRTY_SORTED_BY_USER = "qucik_entry_sorted_by_user";

    public static final String PERFERERENCE_SETTING_APP_VALUE = "Perference.AppSetting_Value";
    public static final String PERFERERENCE_SETTING_APP_FILEPATH_VALUE = "Perference_Setting_app_filepath_value";
    public static final String PERFERERENCE_SETTING_APP_SORT_VALUE = "Perference_Setting_app_sort";

    public static final String PERFERERENCE_SETTING = "Perference.Setting";
    public static final String PERFERERENCE_SETTING_APP = "Perference.AppSetting";
    public static final String PERFERERENCE_LASTACCESSTIME = "Perference.LastAccessTime";
    public static final String PERFERERENCE_SETTING_SHOWHIDDEN = "Perference.Setting.ShowHidden";
    public static final String PERFERERENCE_SETTING_SHOWCACHED = "Perference.Setting.ShowCached";

    public static final double LEFT_PANE_RATIO = 0.3;
    //避免出现过宽的页面
    public static final int MAX_WIDTH = 480;

    public static final int MAX_LASTEST_GROUP = 30;
    public static final int MIN_PRE_TASK_DURATION = 1*1000;//一个个处理每个任务最小占用的时间

    /**
     * 300 * 1024 * 1024 is computed in int arithmetic and only then widened to long, giving
     * 314,572,800 bytes (300 MiB). It fits in an int, but any factor above 2047 would overflow
     * before widening, so write 300L if the number grows.
     */
    public static final long SPACE_CRITICAL_VALUE = 300 * 1024 * 1024;

    public static final String PREFERENCES_KEY_LPSUST = "preferences_key_lpsust";
    public static final String PREFERENCES_KEY_LPSUST_IS_CHANGE = "preferences_key_lpsust_is_change";
    public static final String PREFERENCES_KEY_IS_SPACE_ENOUGH = "preferences_key_is_space_enough";
    /**
     * Unlike the neighbouring keys, this key's stored text is the short word "source", so any
     * other key spelled "source" in the same store would collide with it.
     */
    public static final String PREFERENCES_KEY_VIEW_AS_LIST_SOURCE = "source";
}
