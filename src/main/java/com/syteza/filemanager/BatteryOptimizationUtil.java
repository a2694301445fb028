package com.syteza.filemanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.syteza.filemanager.utils.AppLogger;

/**
 * The hidden battery-optimization entry of the About page: a long press on the title shows (or
 * hides again) the "learn advanced" line, and tapping that line opens the system list where the
 * app can be excluded from battery optimization, which keeps its background transfers running.
 */
public final class BatteryOptimizationUtil {
    private static final String TAG = "BatteryOptimizationUtil";

    private BatteryOptimizationUtil() {
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static void handleLongClick(TextView learnAdvanced) {
        if (learnAdvanced == null) {
            return;
        }
        if (learnAdvanced.getVisibility() == View.VISIBLE) {
            learnAdvanced.setVisibility(View.GONE);
            return;
        }
        final Context context = learnAdvanced.getContext();
        AppLogger.info(TAG, "ignoring battery optimizations: " + isIgnoringBatteryOptimizations(context));
        learnAdvanced.setVisibility(View.VISIBLE);
        learnAdvanced.setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            try {
                v.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                AppLogger.warn(TAG, "no battery optimization settings: " + e.getMessage());
            }
        });
    }
}
