/*
 * Measures how tall a grid item is by inflating its layout offscreen, filling it with sample name,
 * date and size text, and measuring it without constraints. The result is cached per screen-width
 * bucket. Both public getters store the caller's context, then read one of six lazy heights: three
 * for items that show the modified time and three for remote-device items whose date row is
 * hidden. A lazy value is measured only on its first read, so later calls return the stored height
 * even when the context or configuration has changed.
 */
package com.syteza.filemanager.latest.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.utils.Weak

object GridItemViewHeight {
    private var calculateContext by Weak<Context>()

    private fun inflateAndMeasureWithTime(): Int {
        // The layout is inflated with a null parent, so no parent layout params are applied. It
        // uses the context set by the getter and falls back to ContextUtil.getContext() when that
        // reads null.
        val view = LayoutInflater.from(calculateContext ?: ContextUtil.getContext())
            .inflate(
                R.layout.grid_item_other_new, null, false
            )

        val nameTv = view.findViewById<TextView>(R.id.item_title_other)
        val dateTv = view.findViewById<TextView>(R.id.file_modified_time)
        val sizeTv = view.findViewById<TextView>(R.id.file_info)

        nameTv.setText("文件管理器设计总结报告.pptx")
        dateTv.setText("2023/10/10")
        sizeTv.setText("168M")

        // A measure spec of 0 means UNSPECIFIED with size 0, so the view reports its natural
        // content size.
        view.measure(0, 0)
        LogUtil.d("GridItemViewHeight", "height: ${view.measuredHeight}")
        return view.measuredHeight
    }

    private fun inflateAndMeasureWithoutTime(): Int {

        val view = LayoutInflater.from(calculateContext ?: ContextUtil.getContext())
            .inflate(
                R.layout.grid_item_other_new, null
            )

        val nameTv = view.findViewById<TextView>(R.id.item_title_other)
        val dateTv = view.findViewById<TextView>(R.id.file_modified_time)
        val sizeTv = view.findViewById<TextView>(R.id.file_info)

        // GONE takes the date row out of layout, so the measured height leaves out its space.
        dateTv.visibility = View.GONE

        nameTv.setText("文件管理器设计总结报告.pptx")
        sizeTv.setText("168M")

        view.measure(0, 0)
        return view.measuredHeight
    }

    private val heightForSW600 by lazy { inflateAndMeasureWithTime() }

    private val heightForW432 by lazy { inflateAndMeasureWithTime() }

    private val heightForDefault by lazy { inflateAndMeasureWithTime() }

    private val heightForSW600InRemoteDevice by lazy { inflateAndMeasureWithoutTime() }

    private val heightForW432InRemoteDevice by lazy { inflateAndMeasureWithoutTime() }

    private val heightForDefaultInRemoteDevice by lazy { inflateAndMeasureWithoutTime() }

    //根据屏幕宽度返回对应的item高度，高度只计算一次
    @JvmStatic
    fun getItemHeight(context: Context): Int {
        calculateContext = context
        // Example: a phone in landscape with smallestScreenWidthDp 411 and screenWidthDp 860 skips
        // this branch and gets heightForW432. At 411 by 411 it falls through to heightForDefault.
        return if (AppGlobals.getResources().configuration.smallestScreenWidthDp >= 600) {
            heightForSW600
        } else {
            if (AppGlobals.getResources().configuration.screenWidthDp >= 432) {
                heightForW432
            } else {
                heightForDefault
            }
        }
    }

    //远程设备的item不显示修改时间
    fun getRemoteItemHeight(context: Context): Int {
        calculateContext = context
        return if (AppGlobals.getResources().configuration.smallestScreenWidthDp >= 600) {
            heightForSW600InRemoteDevice
        } else {
            if (AppGlobals.getResources().configuration.screenWidthDp >= 432) {
                heightForW432InRemoteDevice
            } else {
                heightForDefaultInRemoteDevice
            }
        }
    }
}
