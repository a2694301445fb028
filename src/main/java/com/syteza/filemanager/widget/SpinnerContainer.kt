/*
 * Lets the views stacked above a pinned child scroll off the top of a LinearLayout before the
 * content below that child scrolls. Every move goes through offsetChildren. The container's own
 * touch handling feeds it: onInterceptTouchEvent takes a drag and onTouchEvent turns it into
 * scrollContent calls. Nested scrolling feeds it too: onNestedPreScroll consumes dy before the
 * scrolling child sees it. onMeasure passes the total height of the views above the pinned one to
 * SpinnerContainerDecor views in the content, so the content can grow into the space they free.
 * The pinned view's top is kept in savedOffset, which survives instance state and is reapplied
 * after each layout when keepPosition is set.
 */
package com.syteza.filemanager.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.LinearLayout
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import kotlin.math.abs

class SpinnerContainer : LinearLayout{
    companion object{
        const val tag = "SpinnerContainer"
    }



    /**
     * Resource ids taken from the pinned and content attributes; -1 when the attribute is absent,
     * which leaves the matching view null.
     */
    private val pinViewId: Int
    private val contentViewId: Int
    /**
     * keepPosition makes onLayout restore the children's offset. fillEmpty changes how hidden or
     * empty scroll containers count in canScrollChildren and isTouchInContent.
     */
    private val keepPosition: Boolean
    private val fillEmpty:Boolean
    private val verticalAxis = ViewGroup.SCROLL_AXIS_VERTICAL

    /**
     * Top of the pinned view after the last offsetChildren, or -1 when there is nothing to
     * restore. It is saved in instance state and read by onLayout.
     */
    private var savedOffset = -1


    private var pinnedView: View? = null
    private var contentView: View? = null
    /**
     * Scratch rect shared by canScrollChildren and isTouchInContent; each use clears it before
     * computeChildRect fills it.
     */
    private var tempRect: Rect = Rect()
    private var touchSlop: Int = 0
    private var pinable = true

    /**
     * Last position of the active pointer. -1 means no drag in progress, and onTouchEvent ignores
     * ACTION_MOVE until an ACTION_DOWN sets them.
     */
    private var lastTouchX = -1
    private var lastTouchY = -1
    private var activePointerId = MotionEvent.INVALID_POINTER_ID

    constructor(context: Context): this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?): this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, styleAttr: Int): this(context, attributeSet, styleAttr, 0)
    constructor(context: Context, attributeSet: AttributeSet?, styleAttr: Int, styleRes: Int): super(context, attributeSet, styleAttr, styleRes){
        // Minimum vertical travel before onInterceptTouchEvent may take over a drag.
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop

        var array = context.obtainStyledAttributes(attributeSet,
            R.styleable.SpinnerContainer, styleAttr, styleRes)
        pinViewId =  if (array?.hasValue(R.styleable.SpinnerContainer_pinned) == true){
                        array.getResourceId(R.styleable.SpinnerContainer_pinned, -1)
                     } else {
                        -1
                     }
        contentViewId =  if (array?.hasValue(R.styleable.SpinnerContainer_content) == true){
                            array.getResourceId(R.styleable.SpinnerContainer_content, -1)
                        } else {
                            -1
                        }
        keepPosition   =    if (array?.hasValue(R.styleable.SpinnerContainer_keepPosition) == true){
                                array.getBoolean(R.styleable.SpinnerContainer_keepPosition, false)
                            } else {
                              false
                            }
        fillEmpty      = if (array?.hasValue(R.styleable.SpinnerContainer_fillEmpty) == true){
                            array.getBoolean(R.styleable.SpinnerContainer_fillEmpty, false)
                        } else {
                            false
                        }
        array?.recycle()
    }

    /**
     * Reports whether some child of the content view holds a scroll container that can still
     * scroll up or down. Only children whose computeChildRect area fits inside this container are
     * checked, and a child that is not a ViewGroup yields an empty rect and is skipped. A
     * non-ViewGroup content gives false and an empty content gives !fillEmpty.
     */
    private fun canScrollChildren(): Boolean{
        val c = contentView
        //vertical
        if (c is ViewGroup){
            return if (c.childCount>0){
                (0 until c.childCount).any {
                    var child = c.getChildAt(it)

                    tempRect.setEmpty()

                    //find view
                    if (computeChildRect(child as? ViewGroup, tempRect)){

                        val scrollContainer = findScrollContainer(child)

                        if (scrollContainer != null && (scrollContainer.canScrollVertically(-1) || scrollContainer.canScrollVertically(1))){
                            //a hidden scroll container stops the search when fillEmpty is set
                            if (scrollContainer.visibility != View.VISIBLE && fillEmpty){
                                // This return leaves canScrollChildren itself, not just the any
                                // lambda, so later children are not checked.
                                return false
                            }
                            true
                        }else{
                            false
                        }
                    }else{
                        false
                    }
                }
            }else {
                !fillEmpty
            }

        }else{
            return false
        }
    }


    /**
     * True while the pinned view sits below the top padding, meaning the views above it have not
     * fully scrolled away; false with no pinned view.
     */
    private fun isPinnedShown(): Boolean{
        return pinnedView?.run {
            top - this@SpinnerContainer.paddingTop > 0
        }?:false

    }


    //direct child of this container that holds the target
    private fun findTopChild(target: View?): View?{
        // Walks up the parents and stops once the next parent is this container or is not a
        // ViewGroup. For a view outside this container it returns the highest ViewGroup ancestor,
        // which matches no child in offsetChildren. It returns null for a null target.
        var tar = target
        var parent = target?.getParent()

        while(parent !== null && parent is ViewGroup && parent != this){
            parent?.run {
                tar = parent as View?
                parent = parent?.getParent()
            }
        }
        return tar
    }

    /**
     * First VISIBLE child in index order; offsetChildren moves it with the rest, so a negative top
     * shows how far the children have scrolled up.
     */
    private fun findFirstVisibleChild(): View?{
        for (i in 0..childCount-1){
            var child = getChildAt(i)
            child?.run {
                if (child.visibility == View.VISIBLE){
                    return child
                }
            }
        }
        return null
    }

    /**
     * Depth-first, pre-order search returning the first view flagged isScrollContainer, the given
     * view included; null when none is found.
     */
    private fun findScrollContainer(content: View?): View?{
        if (content != null && content.isScrollContainer){
            return content
        }else if (content is ViewGroup){
            for (i in 0..content.childCount-1){
                findScrollContainer(content.getChildAt(i))?.let{
                    return it
                }
            }
            return null
        }else{
            return null
        }
    }

    private fun isEventInRect(rect: Rect, event: MotionEvent?): Boolean{
        // A null event is tested at (-1, -1).
        return rect.contains(event?.x?.toInt()?:-1, event?.y?.toInt()?:-1)
    }
    /**
     * True when the event falls inside the area computeChildRect gives for the scroll container of
     * some content child. That scroll container must be visible unless fillEmpty is set. An empty
     * content ViewGroup counts as a hit, and a missing or non-ViewGroup content as a miss.
     */
    private fun isTouchInContent(ev: MotionEvent): Boolean{
        contentView?.let { cont->

            if (cont is ViewGroup){

                return if (cont.childCount > 0){
                    (0 until cont.getChildCount()).any {
                        var child = cont.getChildAt(it)
                        var scrollContainer = findScrollContainer(child)

                        tempRect.setEmpty()

                        ((fillEmpty || (scrollContainer?.visibility == View.VISIBLE)) && computeChildRect(scrollContainer as? ViewGroup, tempRect)
                                && isEventInRect(tempRect, ev)).also { inside ->
                            if (inside){
                                LogUtil.d(com.syteza.filemanager.widget.SpinnerContainer.Companion.tag,"rect ${tempRect} " +"   ${ev.x } ${ev.y}")
                            }
                        }
                    }
                }else{
                    true
                }

            }else{
                return false
            }

        }?:let{
            return false
        }

    }
    /**
     * Builds, in this container's coordinates, the part of v not covered by its last child. It
     * returns true only if that area is non-empty and lies wholly inside this container. A hidden
     * or null v is replaced by its parent's whole bounds.
     */
    private fun computeChildRect(v: View?, outRect: Rect): Boolean{
        var fliedView:View? = v
        if (fliedView?.visibility!= View.VISIBLE){
            fliedView = fliedView?.parent as? View
            outRect.set(0,0,fliedView?.width?:0,fliedView?.height?:0)
        }else {
            // With the horizontal or vertical scrollbar enabled on a ViewGroup, the rect starts at
            // the last child's right or bottom edge, leaving only the space after the last item. A
            // ViewGroup with no children gets 0, since getChildAt(-1) is null.
            var minX = if (fliedView?.isHorizontalScrollBarEnabled == true && fliedView is ViewGroup){
                (fliedView as ViewGroup).getChildAt((fliedView as ViewGroup).childCount - 1)?.right?:0
            }else{
                0
            }

            var minY = if (fliedView?.isVerticalScrollBarEnabled == true && fliedView is ViewGroup){
                (fliedView as ViewGroup).getChildAt((fliedView as ViewGroup).childCount - 1)?.bottom?:0
            }else{
                0
            }

            outRect.set(minX, minY, fliedView?.width ?: 0, fliedView?.height ?: 0)
        }
        //translate the rect into this container's coordinates
        while (!outRect.isEmpty){


            if (fliedView == null || fliedView == this){
                break
            }else{

                // Each step adds the view's position in its parent minus its scroll, lifting the
                // rect one level. Example: rect (0,200,w,500) in a list at top 300, inside a child
                // at top 100, becomes (0,600,w,900) once the loop reaches this container.
                outRect.offset(fliedView.left - fliedView.scrollX,
                    fliedView.top - fliedView.scrollY)

                fliedView = fliedView.parent as? View
            }
        }
        // Any part outside 0..width or 0..height of this container makes the result false.
        return !(outRect.isEmpty || 0 > outRect.left
                || 0 > outRect.top || this.width < outRect.right
                || this.height < outRect.bottom)


    }


//scroll
    private fun offsetChildren(view: View?, offset: Int){
        // Shifts every non-GONE child by offset, except the direct child that holds view. Only
        // that child's top moves, clamped at 0, so its height changes by the same amount while its
        // bottom stays.
        val startAt = findTopChild(view)
        for (i in 0..childCount - 1){
            var child = getChildAt(i)

            if (child.visibility == View.GONE) continue

            if (child != startAt){
                child.offsetTopAndBottom(offset)
            } else{
                child.apply {
                    // Example: offset -50 moves a header from 0 to -50 and the pinned view from
                    // 200 to 150. The content child's top goes from 300 to 250, and that child
                    // becomes 50 taller.
                    top = (top + offset).coerceAtLeast(0)

                    LogUtil.d(SpinnerContainer.tag, "${toString()}   top ${top} bottom  ${bottom}")

                    if (this is SpinnerContainerDecor){
                        //ignore
                    }else if (this is ViewGroup){
                        for (i in 0..childCount-1){
                            var c = getChildAt(i)
                            c?.run {

                                if (this is SpinnerContainerDecor){
                                    // SpinnerContainerDecor children of that child keep their top
                                    // and change height by -offset, so they stretch or shrink with
                                    // it.
                                    layout(left, top, right, bottom - offset)
                                }
                            }
                        }
                    }
                }

            }
        }
        // Recorded after every shift so onLayout and instance state can put the pinned view back
        // at this top.
        savedOffset = pinnedView?.top?:-1
    }

    /**
     * Moves the children for a drag of offset pixels. A negative offset reveals the views above
     * the pinned one and a positive one hides them; nothing happens without a pinned view.
     */
    private fun scrollContent(view: View?, offset: Int){
        pinnedView?.run {

            if (offset < 0 ){
                var firstVisible = findFirstVisibleChild()

                (firstVisible?.run{
                    firstVisible.top
                }?:(Int.MAX_VALUE - this@SpinnerContainer.paddingTop)).takeIf {
                    it < 0
                }?.run {
                    // Reveals only until the first visible child's top is 0. Top -80 with offset
                    // -30 shifts by +30, and top -20 with offset -30 shifts by +20. With no
                    // visible child the MAX_VALUE fallback is never below 0, so nothing moves.
                    offsetChildren(view, -this.coerceAtLeast(offset))
                }?:let{
                    LogUtil.d(SpinnerContainer.tag, "offset already top")
                }

            }else if (offset > 0){
                (top - this@SpinnerContainer.paddingTop).takeIf { it > 0 }?.run {
                    // Hides at most the distance from the pinned view to the top padding. Distance
                    // 40 with offset 100 shifts by -40, leaving the pinned view on the padding.
                    offsetChildren(view, -offset.coerceAtMost(this))
                }?:let{
                    LogUtil.d(SpinnerContainer.tag, "offset already spin")
                }
            }
        }
    }

//scroll



    //event
    private fun updateActivePointer(event: MotionEvent){
        // Handles ACTION_POINTER_UP. If the lifting pointer was the active one, pointer index 0 or
        // 1 takes over, and its position becomes the new drag origin so the next move does not
        // jump.
        val pointerIndex = (event.action and MotionEvent.ACTION_POINTER_INDEX_MASK) shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
        if (event.getPointerId(pointerIndex) == activePointerId){
            val newPointerIndex = if (pointerIndex == 0) 1 else 0
            with(event){
                lastTouchX = getX(newPointerIndex).toInt()
                lastTouchY = getY(newPointerIndex).toInt()
                activePointerId = getPointerId(newPointerIndex)
            }
        }
    }

    private fun resetTouch(){
        lastTouchX = -1
        lastTouchY = -1

        activePointerId = MotionEvent.INVALID_POINTER_ID
    }
    //event



    fun setPinable(newPinable: Boolean){

        // When the value changes, the children are first shifted by paddingTop minus the pinned
        // view's top, which moves the pinned view to the top padding. The views are then looked up
        // again, or cleared when pinning is off. Cleared views turn off nested scrolling, the
        // extra-height pass and touch-driven moves.
        var oldPinable = pinable


        pinable = newPinable


        if (oldPinable != newPinable){
            pinnedView?.let { pinned ->
                contentView?.run {
                    var yOffset = this@SpinnerContainer.paddingTop - pinned.top
                    offsetChildren(contentView, yOffset)
                }
            }
            pinnedView = if (newPinable && pinViewId != -1) findViewById<View>(pinViewId) else null
            contentView = if (newPinable && contentViewId != -1) findViewById<View>(contentViewId) else null
            // Cleared so onLayout does not reapply an offset recorded with the old views.
            savedOffset = -1

        }

    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The views are looked up here because findViewById only finds children once inflation has
        // added them.
        if (pinable){
            if (pinViewId != -1){
                pinnedView = findViewById<View>(pinViewId)
            }

            if (contentViewId != -1){
                var c =  findViewById<View>(contentViewId)
                contentView = c
                (c as? ViewGroup)?.run{
                    c.setLayoutMode(LAYOUT_MODE_OPTICAL_BOUNDS)
                }
            }
        }
    }




    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        when(ev?.actionMasked){
            MotionEvent.ACTION_DOWN ->{
                lastTouchX = ev!!.x.toInt()
                lastTouchY = ev.y.toInt()
                activePointerId = ev.getPointerId(0)
            }
            MotionEvent.ACTION_MOVE ->{
                var intercepted = false
                (ev!!.y.toInt() - lastTouchY).run {
                    // Past the touch slop the drag is taken in two cases. One is when the pinned
                    // view is still below the padding and the touch lies in the content's scroll
                    // area. The other is when no content child can scroll at all. onTouchEvent
                    // then receives the rest of the gesture.
                    if (pinable && abs(this) > touchSlop){
                        if (isPinnedShown() && isTouchInContent(ev)){
                            intercepted = true
                        }else if (!canScrollChildren()){
                            //handle self
                            intercepted = true
                        }
                    }
                }

                if (intercepted){
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }






    /**
     * Runs before the nested scrolling child scrolls, moving the children first and adding what it
     * used to consumed[1], so the child only gets the rest. Only a purely vertical nested scroll
     * is handled.
     */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        super.onNestedPreScroll(target, dx, dy, consumed)
        if (getNestedScrollAxes() == ViewGroup.SCROLL_AXIS_VERTICAL && pinnedView != null){

            pinnedView?.run {

                if (dy < 0 ){

                    //can down
                    if ((target?.canScrollVertically(-1))?:false){
                        LogUtil.d(SpinnerContainer.tag, "canScrollVertically can down ")
                        return
                    }


                    // An upward scroll is left entirely to the target while it can still scroll
                    // toward its start; only after that is the header revealed.
                    var min = findFirstVisibleChild()?.run{
                        top
                    }?:(Int.MAX_VALUE - this@SpinnerContainer.paddingTop)


                    min?.takeIf {
                        it < 0
                    }?.run {
                        // Bounded by the first visible child's top. With top -80, dy -30 and
                        // nothing consumed, delta is -30: the children move down 30 and
                        // consumed[1] becomes -30.
                        var delta = this.coerceAtLeast(dy - consumed[1])
                        offsetChildren(target, -delta)
                        consumed[1] += delta
                    }?:let{
                        LogUtil.d(SpinnerContainer.tag, "canScrollVertically already top")
                    }


                }else if (dy > 0){
                    (top - this@SpinnerContainer.paddingTop).takeIf { it > 0 }?.run {
                        // Bounded by the pinned view's distance to the top padding. With dy 50 and
                        // distance 20, delta is 20, leaving 30 for the target.
                        var delta = (dy - consumed[1]).coerceAtMost(this)
                        offsetChildren(target, -delta)
                        consumed[1] += delta
                    }?:let{

                        LogUtil.d(SpinnerContainer.tag, "canScrollVertically already spin")
                    }
                }

            }
        } else {
            LogUtil.d(SpinnerContainer.tag, "onNestedPreScroll SCROLL_AXIS_HORIZONTAL to implement")
        }
    }




    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        // Accepts a nested scroll along this layout's orientation only when both the pinned and
        // content views exist and the target is a scroll container. Other axes fall back to
        // LinearLayout.
        return if ((nestedScrollAxes and ViewGroup.SCROLL_AXIS_VERTICAL) != 0 && orientation == LinearLayout.VERTICAL
            || (nestedScrollAxes and ViewGroup.SCROLL_AXIS_HORIZONTAL) != 0 && orientation == LinearLayout.HORIZONTAL){
            pinnedView != null && contentView != null && target.isScrollContainer
        }else{
            super.onStartNestedScroll(child, target, nestedScrollAxes)
        }

    }




    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (pinnedView != null && contentView != null){
            //extra height of contentView: visible children above the pinned view
            val indexOfChild = indexOfChild(pinnedView)
            var extraSpaceHeight = 0
            (0..indexOfChild -1).forEach { index->
                var child = getChildAt(index)
                child?.let{
                    if (it.visibility!= View.GONE){
                        extraSpaceHeight += it.measuredHeight
                    }
                }
            }

            // With nothing above the pinned view there is no offset to restore.
            if (extraSpaceHeight <= 0){
                savedOffset = -1
            }

            //set
            if (contentView is SpinnerContainerDecor){
                (contentView as SpinnerContainerDecor).setExtraHeight(extraSpaceHeight)
            }else{
                (contentView as? ViewGroup)?.run{

                    (0..childCount - 1).forEach{ index ->
                        (contentView as? ViewGroup)?.let{
                            (it.getChildAt(index))?.let{
                                // Only direct decor children of the content receive the value;
                                // deeper ones do not.
                                if (it is SpinnerContainerDecor){
                                    (it as SpinnerContainerDecor).setExtraHeight(extraSpaceHeight!!)
                                }
                            }

                        }

                    }

                }
            }
        }
    }


    /**
     * Drives a drag taken by onInterceptTouchEvent, tracking one active pointer and returning true
     * for every action it handles.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        var handled = false
        when(ev?.actionMasked){
            MotionEvent.ACTION_DOWN ->{
                lastTouchX = ev!!.x.toInt()
                lastTouchY = ev.y.toInt()
                activePointerId = ev.getPointerId(0)
                handled =true
            }
            MotionEvent.ACTION_MOVE ->{
                if (lastTouchX >= 0 && lastTouchY >= 0){

                    var pointerIndex = ev!!.findPointerIndex(activePointerId)

                    // If the active pointer is absent from this event, pointer 0 takes over.
                    if (pointerIndex == -1){
                        pointerIndex = 0
                        activePointerId = ev.getPointerId(pointerIndex)
                    }

                    with(ev){
                        val dy = getY(pointerIndex).toInt() - lastTouchY

                        // A finger moving up gives dy < 0, so the offset is positive and the
                        // header hides.
                        scrollContent(contentView, -dy)

                        lastTouchX = getX(pointerIndex).toInt()
                        lastTouchY = getY(pointerIndex).toInt()
                    }

                    //pinned view hidden and children can scroll: hand the gesture back to them
                    if (!isPinnedShown() && canScrollChildren()){
                        // Resetting first makes this view ignore moves until the next down. The
                        // copy is then sent through this container as ACTION_DOWN, starting a new
                        // gesture so a child can receive the following moves.
                        resetTouch()
                        MotionEvent.obtain(ev).run {

                            action = MotionEvent.ACTION_DOWN
                            dispatchTouchEvent(this)
                        }

                    }

                    handled = true
                }

            }
            MotionEvent.ACTION_UP ->{
                resetTouch()
                handled = true
            }
            MotionEvent.ACTION_POINTER_DOWN ->{
                var pointerIndex = ev!!.actionIndex
                var id = ev.getPointerId(pointerIndex)
                var x = ev.getX(pointerIndex).toInt()
                var y = ev.getY(pointerIndex).toInt()
                // A new finger becomes the active pointer and its position the new drag origin.
                activePointerId = id
                lastTouchX = x
                lastTouchY = y
                handled = true
            }
            MotionEvent.ACTION_POINTER_UP -> {
                updateActivePointer(ev!!)
                handled = true
            }
            MotionEvent.ACTION_CANCEL -> {
                resetTouch()
                handled = true
            }
        }
        if (handled) return true
        return super.onTouchEvent(ev)
    }



    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // super.onLayout puts children back at their LinearLayout positions, dropping earlier
        // offsets. With keepPosition and a saved top, the children are shifted so the pinned view
        // returns to it: saved 120 with top 300 after layout shifts by -180.
        if (!keepPosition) return
        if (savedOffset >=0){
            pinnedView?.run{
                //back
                var yOffset = savedOffset - top
                offsetChildren(contentView, yOffset)
            }
        }
    }



//save

    override fun onSaveInstanceState(): Parcelable? {
        // Wraps the superclass state with savedOffset; with no superclass state nothing is saved.
        val superState = super.onSaveInstanceState()?:return null

        val saveState = superState?.let{
            SavedState(it)
        }
        saveState?.let{
            it.offset = savedOffset
        }

        return saveState
    }


    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is SavedState){
            super.onRestoreInstanceState(state.superState)
            savedOffset = state!!.offset
            // The restored offset is applied by onLayout, and only when keepPosition is set.
            requestLayout()
        }else{
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * Carries savedOffset across instance state. writeToParcel writes the offset after the base
     * fields, and the Parcel constructor reads it back in that same order.
     */
    class SavedState: View.BaseSavedState{
        constructor(p: Parcel, loader: ClassLoader?): super(p, loader) {
            offset = p.readInt()
        }
        constructor(superState: Parcelable): super(superState)
        constructor(p: Parcel): this(p, null)


        var offset = -1

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(offset)
        }

        /**
         * CREATOR is the static field the platform reads to rebuild the state; the
         * ClassLoaderCreator form passes the loader on to the base state.
         */
        companion object {
            @JvmField
            val CREATOR =  object : Parcelable.ClassLoaderCreator<SavedState>{
                override fun createFromParcel(source: Parcel?): SavedState {
                    return SavedState(source!!)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }

                override fun createFromParcel(source: Parcel?, loader: ClassLoader?): SavedState {
                    return SavedState(source!!, loader)
                }
            }
        }
    }
    //save

}
