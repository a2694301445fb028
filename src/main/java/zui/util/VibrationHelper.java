/*
 * Plays numbered vibration patterns, but only on devices that report a particular system feature,
 * which is checked once when the helper is built. The constructor records the feature check and
 * fetches the Vibrator service. Both startVibrationOrFail overloads pack their int arguments into
 * a long array and pass it, with a target value and a care flag, to startVibration. startVibration
 * calls Vibrator.vibrate only when the feature was present and, if the flag asks, the haptic
 * setting allows it. cancelVibration stops whatever the service is playing, and the public
 * constants are the values callers pass as effect ids, targets and care flags.
 */
package zui.util;

import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;

/**
 * @hide
 */
public class VibrationHelper {

    private Vibrator mVibService;
    private Context mContext;
    /**
     * Set once in the constructor; while false, every start call returns false without touching
     * the Vibrator.
     */
    private boolean mHasDualVibrator = false;
    private static final String DUAL_VIBRATION_FEATURE = "com.syteza.dual.vibrator";

    public static final int DUAL_VIBRATOR_MAIN = 0;
    
    public static final int DUAL_VIBRATOR_SUB = 1;
    
    public static final int DUAL_VIBRATOR_ALL = 2;
    
    /**
     * These two values follow the repeat-index convention of Vibrator.vibrate(long[], int): -1
     * plays the pattern once, and 0 loops it from the first element until it is cancelled.
     */
    public static final int DUAL_VIBRATOR_NO_REPEAT = -1;
    
    public static final int DUAL_VIBRATOR_REPEAT = 0;
    /**
     * Constants for effect playback.
     * FEEDBACK_SWITCH_CARE makes startVibrationOrFail() respect the haptic feedback setting.
     */
    public static final boolean FEEDBACK_SWITCH_NOT_CARE= false;
    public static final boolean FEEDBACK_SWITCH_CARE= true;
    public static final int EFFECT_DEFAULT_NO_EFFECT=0;
    public static final int EFFECT_DEFAULT_NO_TIME=0;
    /**
     * Effect ids are offsets from this base: EFFECT_FINGER_IDENTIFY is 21, EFFECT_INPUT_LANSCAPE
     * is 50, and VIBRATION_EFFECT_31 through VIBRATION_EFFECT_45 run from 51 to 65.
     */
    private static final int EFFECT_DEFINE_BEGIN=20;
    public static final int EFFECT_FINGER_IDENTIFY=EFFECT_DEFINE_BEGIN+1;
    public static final int EFFECT_COMPASS_DIRECTION=EFFECT_DEFINE_BEGIN+2;
    public static final int EFFECT_COMPASS_CALIBRATION=EFFECT_DEFINE_BEGIN+3;
    public static final int EFFECT_CAMERA_ZOOM=EFFECT_DEFINE_BEGIN+4;
    public static final int EFFECT_CAMERA_SLIDER=EFFECT_DEFINE_BEGIN+5;
    public static final int EFFECT_SYSTEMUI_RECENTS_FUNCTION=EFFECT_DEFINE_BEGIN+6;
    public static final int EFFECT_CLOCK_SET=EFFECT_DEFINE_BEGIN+7;
    public static final int EFFECT_SETTINGS_DEMONSTRATION=EFFECT_DEFINE_BEGIN+8;
    public static final int EFFECT_CONTACTS_LIST=EFFECT_DEFINE_BEGIN+9;
    public static final int EFFECT_SETTINGS_SCALE_BAR=EFFECT_DEFINE_BEGIN+10;
    public static final int EFFECT_SETTINGS_INFINITE_BAR=EFFECT_DEFINE_BEGIN+11;
    public static final int EFFECT_GALLERY_SELECTE=EFFECT_DEFINE_BEGIN+12;
    public static final int EFFECT_UTOUCH_BACK=EFFECT_DEFINE_BEGIN+13;
    public static final int EFFECT_UTOUCH_HOME=EFFECT_DEFINE_BEGIN+14;
    public static final int EFFECT_UTOUCH_RECTENTS=EFFECT_DEFINE_BEGIN+15;
    public static final int EFFECT_UTOUCH_SWTICH=EFFECT_DEFINE_BEGIN+16;
    public static final int EFFECT_VOLUME_MUTE_ALL=EFFECT_DEFINE_BEGIN+17;
    public static final int EFFECT_VOLUME_PLUS=EFFECT_DEFINE_BEGIN+18;
    public static final int EFFECT_PRESS_DIALPAD=EFFECT_DEFINE_BEGIN+19;
    public static final int EFFECT_PRESS_CALCULATE=EFFECT_DEFINE_BEGIN+20;
    public static final int EFFECT_PRESS_PASSWORD=EFFECT_DEFINE_BEGIN+21;
    public static final int EFFECT_FACE_IDENTIFY=EFFECT_DEFINE_BEGIN+22;
    public static final int EFFECT_PRESS_PASSWORD_FAIL=EFFECT_DEFINE_BEGIN+23;
    public static final int EFFECT_PRESS_PATTERN_PASSWORD=EFFECT_DEFINE_BEGIN+24;
    public static final int EFFECT_PRESS_NAVIGATION_KEY=EFFECT_DEFINE_BEGIN+25;
    public static final int EFFECT_APP_LONG_PRESSED=EFFECT_DEFINE_BEGIN+26;
    public static final int EFFECT_APP_INTO_FOLDER=EFFECT_DEFINE_BEGIN+27;
    public static final int EFFECT_CONTROLCENTER_LONG_PRESS=EFFECT_DEFINE_BEGIN+28;
    public static final int EFFECT_INPUT_PORTRAIT=EFFECT_DEFINE_BEGIN+29;
    public static final int EFFECT_INPUT_LANSCAPE=EFFECT_DEFINE_BEGIN+30;

    public static final int VIBRATION_EFFECT_31=EFFECT_DEFINE_BEGIN+31;
    public static final int VIBRATION_EFFECT_32=EFFECT_DEFINE_BEGIN+32;
    public static final int VIBRATION_EFFECT_33=EFFECT_DEFINE_BEGIN+33;
    public static final int VIBRATION_EFFECT_34=EFFECT_DEFINE_BEGIN+34;
    public static final int VIBRATION_EFFECT_35=EFFECT_DEFINE_BEGIN+35;
    public static final int VIBRATION_EFFECT_36=EFFECT_DEFINE_BEGIN+36;
    public static final int VIBRATION_EFFECT_37=EFFECT_DEFINE_BEGIN+37;
    public static final int VIBRATION_EFFECT_38=EFFECT_DEFINE_BEGIN+38;
    public static final int VIBRATION_EFFECT_39=EFFECT_DEFINE_BEGIN+39;
    public static final int VIBRATION_EFFECT_40=EFFECT_DEFINE_BEGIN+40;
    public static final int VIBRATION_EFFECT_41=EFFECT_DEFINE_BEGIN+41;
    public static final int VIBRATION_EFFECT_42=EFFECT_DEFINE_BEGIN+42;
    public static final int VIBRATION_EFFECT_43=EFFECT_DEFINE_BEGIN+43;
    public static final int VIBRATION_EFFECT_44=EFFECT_DEFINE_BEGIN+44;
    public static final int VIBRATION_EFFECT_45=EFFECT_DEFINE_BEGIN+45;
    
    public VibrationHelper(Context context) {
        mContext = context;
        // Only the boolean result is kept, so later start calls test a field instead of querying
        // the package manager again.
        mHasDualVibrator = mContext.getPackageManager().hasSystemFeature(DUAL_VIBRATION_FEATURE);
        mVibService = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Returns true only when the vibrate call was actually made, so false always means nothing was
     * played.
     */
    private boolean startVibration(long[] pattern, int target, boolean respectHaptic){
        if(mHasDualVibrator){
            if (respectHaptic) {
                // The setting is read fresh on each call and defaults to 0 when absent; the local
                // is true when the stored value is 0, and then the method returns false without
                // vibrating.
                final boolean hapticEnabled = Settings.System.getInt(mContext.getContentResolver(),
                        Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 0;
                if(hapticEnabled){
                    return false;
                }
            }
            // target goes in as the repeat index, so DUAL_VIBRATOR_NO_REPEAT (-1) plays once and
            // DUAL_VIBRATOR_REPEAT (0) loops until cancelVibration.
            mVibService.vibrate(pattern, target);
            return true;
        }
        return false;
    }
    public void cancelVibration() {
    	// Called without checking the feature flag, so it reaches the service even when no start
    	// call ever vibrated.
    	mVibService.cancel();
    }
    /**
     * @note startVibrationOrFail plays the given pattern. If it cannot, it does nothing and returns false.
     * @hide
     */ 
    public boolean startVibrationOrFail(int id ,int dea,int vibrato,int delay,int time,int target, boolean care) {
    	// Builds a six-element array of a leading -1 followed by the five values in argument
    	// order, e.g. id 21 with the rest 0 gives {-1, 21, 0, 0, 0, 0}; target and care pass
    	// through unchanged.
    	long[] mVibration={-1, id, dea, vibrato, delay, time};
    	return startVibration(mVibration,target, care);
    }
    /**
     * @hide
     */  
     public boolean startVibrationOrFail(int id ,int d1,int f1,int d2,int f2,int d3,int f3,int target, boolean care) {
    	 // Same as the six-value form but with three d/f pairs, producing the eight-element array
    	 // {-1, id, d1, f1, d2, f2, d3, f3}.
    	 long[] mVibration={-1, id, d1, f1, d2, f2, d3, f3};
    	 return startVibration(mVibration,target, care);
     }
}
