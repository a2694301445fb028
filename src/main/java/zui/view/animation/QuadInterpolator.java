/*
 * Quadratic easing for Android animations: the constructor fixes one of three modes, rejecting
 * anything outside 0 to 2, and getInterpolation squares the input for ease-in, mirrors that curve
 * for ease-out, or joins both halves for in-out.
 */
package zui.view.animation;

import android.view.animation.Interpolator;

/**
 * @hide
 */  
public class QuadInterpolator implements Interpolator {
	
	public static final byte IN = 0;
	
	public static final byte OUT = 1;
	
	public static final byte INOUT = 2;
	
	byte _mode = IN;
	
	public QuadInterpolator(byte mode) {
		if(mode<=-1 || mode>=3){
			throw new java.lang.IllegalArgumentException("The mode must be 0, 1 or 2. See the doc");
		}else
			_mode = mode;
	}
	
	private float getFloatValue(float val){
		switch(_mode){
		case IN:
			return val*val;
		case OUT:
			return -val*(val-2);
		case INOUT:
			// For in-out, an input of 0.25 doubles to 0.5 and gives 0.125, while 0.75 becomes 0.5
			// after the decrement and gives 0.875.
			val *= 2;
			if (val < 1) 
				return 0.5f*val*val;
			val--;
			return -0.5f * (val*(val-2) - 1);
		default:
			return val;
		}
	}

	@Override
	public float getInterpolation(float input) {
		return getFloatValue(input);				
	}

}
