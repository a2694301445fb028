/*
 * Measures its inner view taller than itself by an extra height that SpinnerContainer supplies, so
 * the inner content can fill the space left when views above it scroll away. setExtraHeight stores
 * a value at most once per change of measure specs. The stored value is applied on the next
 * onMeasure.
 */
package com.syteza.filemanager.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R

class SpinnerContainerDecor : FrameLayout {
    private var extraHeight: Int = 0


    private val innerViewId: Int
    private var innerView: View? = null

    /**
     * Specs from the previous onMeasure; a change sets needsMeasure so setExtraHeight may store a
     * new value.
     */
    private var lastWidthSpec = Int.MIN_VALUE
    private var lastHeightSpec = Int.MIN_VALUE
    private var needsMeasure: Boolean = true


    constructor(context: Context): this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?): this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, styleAttr: Int): this(context, attributeSet, styleAttr, 0)
    constructor(context: Context, attributeSet: AttributeSet?, styleAttr: Int, styleRes: Int)
            :super(context, attributeSet, styleAttr, styleRes){
        var array = context.obtainStyledAttributes(attributeSet,
            R.styleable.SpinnerContainerDecor, styleAttr, styleRes)
        innerViewId =  if (array.hasValue(R.styleable.SpinnerContainerDecor_innerView)){
            array.getResourceId(R.styleable.SpinnerContainerDecor_innerView, -1)
        } else {
            -1
        }
        array.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (innerViewId != -1){
            innerView = findViewById<View>(innerViewId)
        }
    }

    /**
     * Ignored unless the specs changed since the last accepted value, an inner view exists and
     * this view has a measured size. The first accepted call blocks further ones until the specs
     * change again.
     */
    fun setExtraHeight(extra: Int){
        if (needsMeasure && innerView != null && measuredWidth > 0 && measuredHeight > 0){
            needsMeasure = false
            extraHeight = extra
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        needsMeasure = widthMeasureSpec!=lastWidthSpec || heightMeasureSpec != lastHeightSpec
        //stretch the inner view by the extra height
        innerView?.run {
            var w = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY)
            // The inner view keeps this view's width but is extraHeight taller: 800 measured with
            // extra 200 gives 1000. This view's own measured size is unchanged.
            var h = MeasureSpec.makeMeasureSpec(measuredHeight + extraHeight, MeasureSpec.EXACTLY)
            innerView!!.measure(w, h)
            LogUtil.d("SpinnerContainerDecor","${hashCode()}  ${measuredWidth} ${measuredHeight}  extra ${extraHeight}")
        }
        lastHeightSpec = heightMeasureSpec
        lastWidthSpec = widthMeasureSpec
    }

}
