/*
 * Shows a dropdown popup listing every ZipLevel value, with a check icon beside the level passed
 * in at construction, and reports the level the user taps. The init block inflates the menu
 * layout, sizes it to the given width and installs ZipLevelAdapter over ZipLevel.values(). The
 * same array backs both the adapter and the click handler, so a row position maps straight to its
 * level. A tap dismisses the popup first and then calls the listener from setLevelListener, so
 * nothing is reported unless one was set before the tap.
 */
package com.syteza.filemanager.archive.zip

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.syteza.filemanager.R

/**
 * 压缩级别弹出窗口
 */
@SuppressLint("ClickableViewAccessibility")
class ZipLevelPopup(context: Context, selectedLevel: ZipLevel, width: Int) : PopupWindow() {
    /**
     * 压缩级别单选回调
     */
    private var levelListener: ((ZipLevel) -> Unit)? = null

    init {
        // 构建内容视图
        val contentView = LayoutInflater.from(context).inflate(R.layout.more_window_content, null, false)

        // 设置宽度
        contentView.findViewById<View>(R.id.content_root).layoutParams.width = width

        // 配置菜单选项列表
        val listView = contentView.findViewById<ListView>(R.id.popup_window_menu_list)
        // Fetched once and shared with the click handler, so the rows and the reported level use
        // the same order: position 0 is levels[0] in both places.
        val levels = ZipLevel.values()
        listView.adapter = ZipLevelAdapter(levels, context, selectedLevel)

        // 设置菜单窗口基本属性
        setWidth(width)
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        elevation = context.resources.getDimensionPixelOffset(R.dimen.abc_floating_window_z).toFloat()
        setContentView(contentView)

        isFocusable = true
        isTouchable = true
        // The interceptor returns false, so no touch is consumed here and every touch reaches the
        // popup's own views and the list.
        setTouchInterceptor { _, _ -> false }

        // 设置进入、退出动画
        animationStyle = R.style.MoreWindowAnim
        // 设置菜单窗口背景
        setBackgroundDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.more_window_background, null))

        // 菜单选项点击事件
        listView.setOnItemClickListener { _, _, position, _ ->
            // 选中后关闭菜单
            dismiss()
            // 调用回调
            levelListener?.invoke(levels[position])
        }
    }

    class ZipLevelAdapter(private val levels: Array<ZipLevel>, private val context: Context, private val selectedLevel: ZipLevel) : BaseAdapter() {
        override fun getCount(): Int {
            return levels.size
        }

        override fun getItem(position: Int): Any {
            return levels[position].title(context)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A new row is inflated on every call and convertView is ignored, so rows are never
            // reused; the ViewHolder lint warning is suppressed above for this reason.
            val view = LayoutInflater.from(context).inflate(R.layout.item_popup_window_menu, null, false)

            // 获取菜单标题
            val title = getItem(position).toString()

            // 获取列表项控件
            val textView = view.findViewById<TextView>(R.id.title)
            val checkIcon = view.findViewById<ImageView>(R.id.checkbox_icon)

            // 设置列表选中图标
            checkIcon.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_toolbar_checked, null))

            // 设置文本标题
            textView.text = title
            // 设置选中图标显示还是隐藏（当前选中级别显示，其余隐藏）
            checkIcon.visibility = if (selectedLevel != levels[position]) View.INVISIBLE else View.VISIBLE

            return view
        }
    }

    /**
     * 设置压缩级别改变回调
     *
     * @param listener 选中级别回调
     */
    fun setLevelListener(listener: (ZipLevel) -> Unit) {
        // Replaces any earlier listener, so only the most recent one is called when a level is
        // tapped.
        this.levelListener = listener
    }
}
