package zui.widget;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import zui.view.animation.QuadInterpolator;

/**
 * @note make the text view to be animation.
 * 
 * @hide
 */
public class AnimTextView extends android.widget.TextView {

	private static final Interpolator IN = new QuadInterpolator(QuadInterpolator.IN);
	
	private static final String TAG = "AnimTextView";
	
	/**
	 * animation type
	 */
	public enum AnimationType{
		TWEAK,
		ROTATE
	}
	
	private Bitmap cache;
	
	private boolean drawCache = false;
	
	private static final int MESH_WIDTH = 20;
	private static final int MESH_HEIGHT = 30;
    /**
     * Vertex count is one more than the cell count on each axis: 21 * 31 = 651 points, 1302 floats
     * per array.
     */
    private static final int MESH_COUNT = (MESH_WIDTH + 1) * (MESH_HEIGHT + 1);
    private static final float HALF_PI = (float)(Math.PI/2);
    
    /**
     * Canvas.drawBitmapMesh reads (MESH_WIDTH + 1) * (MESH_HEIGHT + 1) * 2 floats from this array,
     * so its size must follow MESH_COUNT.
     */
    private final float[] mVerts = new float[MESH_COUNT * 2];    //target val, use to be draw
    private final float[] mOrig = new float[MESH_COUNT * 2];   //original val
    
    /**
     * cache width & height
     */
	private float mCacheWidth, mCacheHeight;
	/**
	 * rotate area width
	 */
	private float mRotateAreaWidth, mRotateAreaWidthValue = 0.3f;
	
	public AnimTextView(Context context) {
		super(context, null);
	}

	public AnimTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AnimTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * @note build the view mesh cache
	 * @return if can create cache return true, or return false
	 */
	private boolean buildCahe(){
		cache = null;
		buildDrawingCache();
		cache = getDrawingCache();
		// If there is no cache yet, for example before the first layout, this measures the view
		// unconstrained at its current position and tries once more.
		if(cache == null){
			int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			measure(widthSpec, heightSpec);
			layout(getLeft(), getTop(), getLeft() + getMeasuredWidth(),
					getTop() + getMeasuredHeight());	
			buildDrawingCache();
			cache = getDrawingCache();
		}
		// A recycled bitmap cannot be drawn, so it counts as no cache and onDraw falls back to
		// normal text drawing.
		drawCache = (cache != null && !cache.isRecycled());
		invalidate();
		return drawCache;
	}
	
	/**
	 * @note destroy the view caches
	 */
	private void destroyCache(){
		drawCache = false;
		destroyDrawingCache();
		cache = null;
		invalidate();
	}
	
	private static final void echo(String msg) {
        Log.d(TAG, msg); 
    }
	
	/**
	 * init the view mesh(x-y)
	 */
	private void initMesh(){
		final float[] verts = mVerts;
		final float[] org = mOrig;
		float cacheWidth = cache.getWidth();
		float cacheHeight = cache.getHeight();
		
		int index = 0;
        // Row-major grid: vertex index = y * (MESH_WIDTH + 1) + x, with both arrays starting from
        // the same undistorted positions.
        for (int y = 0; y <= MESH_HEIGHT; y++) {
            float fy = cacheHeight * y / MESH_HEIGHT;
            for (int x = 0; x <= MESH_WIDTH; x++) {
                float fx = cacheWidth * x / MESH_WIDTH;
                setXY(verts, index, fx, fy);
                setXY(org, index, fx, fy);
                index += 1;
            }
        }
        // Geometry is taken from the cache bitmap, so a later setRotateAreaWidth only takes effect
        // once the cache is rebuilt.
        initializeAnimation(cacheWidth, cacheHeight);
	}
	
	private static void setXY(float[] array, int index, float x, float y) {
        array[index * 2 + 0] = x;
        array[index * 2 + 1] = y;
    }
    
    private float mHalfWidth, mHalfHeight;
    private float mMaxDistance;
    /**
     * @note init the mesh animation
     * @param width
     * @param height
     */
    public void initializeAnimation(float width, float height) {
    	mCacheWidth = width; mCacheHeight = height;
    	// With a width of 100 and factor 0.3, the rotate area is 30 and the tweak front travels
    	// from 0 to 130.
    	mRotateAreaWidth = width * mRotateAreaWidthValue;
    	mMaxDistance = mRotateAreaWidth + width;
    	mHalfWidth = width * 0.5f; mHalfHeight = height * 0.5f;
    }
    
    /**
     * @note return if draw cache or not
     * @return
     */
    public boolean isDrawCahe(){
    	return drawCache;
    }
    
    /**
     * @note update the mesh to imitate the rotate animation
     * @param val [0, 1]
     */
    private void updateMeshRotate(float val){
    	final float[] org = mOrig;
		final float[] verts = mVerts;
    	
		// The offset is nonzero only when val exceeds 1, as with an overshooting interpolator; 1.2
		// gives -10. Only x coordinates are shifted here; y keeps its original value.
		float halfLength = -50 * ((val < 1) ? 0 : (val - 1)); 
		float cx, cy, ox, oy, radian;
		
		for(int i = 0; i < verts.length; i += 2){
			ox = org[i];
			oy = org[i+1];
			cx = mCacheWidth;
			cy = oy - mHalfHeight;
			
			float weight = ((cx - ox) / cx);
					
		    // The shift fades toward the top and bottom edges and is largest at mid height.
		    radian =  halfLength * weight * weight * (1 - IN.getInterpolation(Math.abs(cy) / mHalfHeight));
			
			verts[i] = ox + (((cx - ox) / cx) * radian);
			verts[i+1] = oy;
		}
    }
    
    /**
     * @note update the mesh to imitate the tweak animation
     * @param val
     */
    private void updateMeshTweak(float val) {
    	final float[] reference = mOrig;
        final float[] verts = mVerts;
    	// Example with width 100 and height 40 at val 0.5: dist is 65, so points right of 65
    	// collapse onto y = 20, points left of 35 keep their place, and points in between fold.
    	final float dist = mMaxDistance * val;
    	float diffWidth;
    	double radian;
        for (int i = 0; i < verts.length; i += 2) {
            float ox = reference[i+0];
            float oy = reference[i+1];
            if (ox > dist) { //the right side of tweak distance boundary
                verts[i] = ox;
                verts[i+1] = mHalfHeight;
            } else if (ox < dist - mRotateAreaWidth) {
                verts[i] = ox;
                verts[i+1] = oy;
            } else{	// in the rotate-area
            	diffWidth = ox - (dist - mRotateAreaWidth); //rotate-area's boundary differ with the point
            	oy = oy - mHalfHeight;
            	// The angle goes from a quarter turn at the left edge of the area down to 0 at the
            	// front, so points there pull in toward mid height.
            	radian = Math.abs(mRotateAreaWidth - diffWidth) / mRotateAreaWidth * HALF_PI; //angle;
            	verts[i] = ox - ((float)Math.cos(radian) * oy * .35f);
            	verts[i+1] = mHalfHeight + (oy * (float)Math.sin(radian));
            }
        }
    }
	
	/**
     * Call this method to clear the AnimTextView's animation effects.
     */
	public void cancelMeshAnimation(){
		// Cancelling before releasing the cache keeps an update callback from drawing a mesh that
		// is gone.
		if(mAnim != null && mAnim.isStarted()){
			mAnim.cancel();
		}
		mAnim = null;
		setRotationY(0);
		
		destroyCache();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(drawCache)
			canvas.drawBitmapMesh(cache, MESH_WIDTH, MESH_HEIGHT, mVerts, 0, null, 0, null);
		else
			super.onDraw(canvas);
	}
	
	private long mDuration = 700 , mStartDelay = 0;
	private TimeInterpolator mInterpolator = new LinearInterpolator();
	private ValueAnimator mAnim;
	private ValueAnimator.AnimatorUpdateListener mTweakUpdateListener = 
			new ValueAnimator.AnimatorUpdateListener(){
		@Override
		public void onAnimationUpdate(ValueAnimator va) {
			float val = (Float) va.getAnimatedValue();
			updateMeshTweak(val);
			invalidate();
		}
	};
	
	private ValueAnimator.AnimatorUpdateListener mRotateUpdateListener = 
			new ValueAnimator.AnimatorUpdateListener(){
		@Override
		public void onAnimationUpdate(ValueAnimator va) {
			float val = (Float) va.getAnimatedValue();
			setRotationY(70 * (1 - val));
			updateMeshRotate(val);
			invalidate();
		}
	};
	
	/**
	 * make the text view animation, include tweak and rotate
	 * 
	 * @param type the animation type
	 */
	public void startMeshAnimation(AnimationType type){
		// A running animation is cancelled first; otherwise both would write into the same vertex
		// arrays.
		if(mAnim != null && mAnim.isStarted()){
			mAnim.cancel();
		}

        // An existing cache and mesh are reused, so text changes made after the first start are
        // not picked up until cancelMeshAnimation.
        if(!isDrawCahe()){
        	if(buildCahe()){		
            	//create mesh 
            	initMesh();
             }else return;
        }
		// A new animator is made on every call, so listeners never pile up on one instance;
		// duration, interpolator and delay are read only here.
		mAnim = ValueAnimator.ofFloat(0, 1);
		mAnim.setDuration(mDuration);
		mAnim.setInterpolator(mInterpolator);
		if(mStartDelay > 0){
			mAnim.setStartDelay(mStartDelay);
		}
		
		switch(type){
		case TWEAK:
			setPivotX(mHalfWidth);
			setPivotY(mHalfHeight);
			setRotationY(0);
			mAnim.addUpdateListener(mTweakUpdateListener); 
			break;
		case ROTATE:
			// Rotate pivots on the right edge so setRotationY swings the view around that side.
			setPivotX(mCacheWidth);
			setPivotY(mHalfHeight);
			mAnim.addUpdateListener(mRotateUpdateListener);
			
			break;
		default:
			break;
		}
		
		mAnim.start();
	}
	
	/**
	 * @note set the animation duration
	 * @param duration
	 */
	public void setDuration(long duration){
		if (duration < 0) {
            throw new IllegalArgumentException("Animators cannot have negative duration: " +
                    duration);
        }
		mDuration = duration;
	}
	
	/**
	 * @note set the animation interpolator
	 * @param interpolator
	 */
	public void setInterpolator(TimeInterpolator interpolator){
		if(interpolator != null){
			mInterpolator = interpolator;
		}else{
			// Null falls back to a linear interpolator, so mInterpolator is never null.
			mInterpolator =  new LinearInterpolator();
		}
	}
	
	/**
	 * @note set the animation start delay
	 * @param delay
	 */
	public void setStartDelay(long delay){
		mStartDelay = delay;
	}
	
	/**
	 * @note set the tweak rotate area width factor, default is 0.3f
	 * @param factor --- the percent of the view's width, such as 30% means: area_width = view_width *  30%;
	 */
	public void setRotateAreaWidth(float factor){
		// Negative factors reset the value to the 0.3 default.
		if(factor < 0.0f){
			mRotateAreaWidthValue = 0.3f;
		}else{
			mRotateAreaWidthValue = factor;
		}
	}
}
