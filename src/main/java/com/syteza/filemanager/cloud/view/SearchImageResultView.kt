/*
 * Shows a titled grid of file search results that cannot scroll, with an overlay mask that callers
 * can show or hide. The init block inflates the layout, adds spacing between cells and wires an
 * adapter. The adapter's item and "more" clicks are passed on to listener fields that callers set
 * later. The column count depends on whether the device is a tablet and on its orientation.
 * onMeasure sets the grid height to the width of one cell, and setDataList fills the adapter and
 * the title.
 */
package com.syteza.filemanager.cloud.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.R
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.utils.getDimenPixelSize
import com.syteza.filemanager.utils.isLandscape
import com.syteza.filemanager.widget.GridSpacingItemDecoration

class SearchImageResultView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var titleTextView: TextView
    private var recyclerView: RecyclerView
    private var maskView: View
    private var adapter: Adapter

    private var itemClickListener: ((Int) -> Unit)? = null
    private var moreItemClickListener: ((Int) -> Unit)? = null;

    init {
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.search_image_result_view, this, false)
        addView(view)
        titleTextView = view.findViewById(R.id.titleTextView)
        recyclerView = view.findViewById(R.id.recyclerView)
        maskView = view.findViewById(R.id.maskView)
        // 添加分隔符
        val lr = context.getDimenPixelSize(R.dimen.margin_s)
        // Gaps: lr is the outer left/right margin and tb is the gap between cells; onMeasure
        // repeats the same values.
        val tb = DataFormatUtils.dpToPx(context, 2f)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(lr, tb))
        // 使用自定义的GridLayoutManager类来禁止滚动
        val layoutManager = object : GridLayoutManager(context, getGridCount()) {
            override fun canScrollVertically(): Boolean {
                // 禁止垂直滚动
                return false
            }
        }
        recyclerView.layoutManager = layoutManager
        // The adapter gets the same column count as the layout manager. Its callbacks read the
        // listener fields at click time, so listeners set after construction still work.
        adapter = Adapter(getGridCount()).apply {
            setOnItemClickListener {
                itemClickListener?.invoke(it)
            }
            setOnMoreClickListener {
                moreItemClickListener?.invoke(it)
            }
        }
        recyclerView.adapter = adapter
    }

    private fun getGridCount() = if (DeviceDisplayUtils.isPadDevice(context)) {
        if (context.isLandscape()) 10 else 6
    } else {
        5
    }

    /**
     * GONE takes the mask out of the layout instead of just making it invisible.
     */
    fun hideMask() {
        maskView.visibility = GONE
    }

    fun showMask() {
        maskView.visibility = VISIBLE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val lr = context.getDimenPixelSize(R.dimen.margin_s)
        val tb = DataFormatUtils.dpToPx(context, 2f)
        // measuredWidth is the width from the previous measure pass, read before super runs. For
        // example, with width 1080, lr 16, tb 6 and 5 columns: (1080 − 32 − 24) / 5 = 204 after
        // integer division.
        val h =
            (measuredWidth - lr * 2 - tb * (getGridCount() - 1)) / getGridCount()
        recyclerView.layoutParams = recyclerView.layoutParams.apply {
            height = h
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setDataList(list: List<BaseFileInfo>) {
        adapter.setItems(list)
        // The title is formatted with the number of items in the list.
        titleTextView.text = context.getString(R.string.tw_storage_tab_description, list.size)
    }

    fun setItemClickListener(listener: ((Int) -> Unit)) {
        itemClickListener = listener
    }

    fun setMoreItemClickListener(listener: ((Int) -> Unit)) {
        moreItemClickListener = listener
    }

}
