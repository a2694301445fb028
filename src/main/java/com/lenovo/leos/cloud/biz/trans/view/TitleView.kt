/*
 * Title bar view that inflates a layout into itself and exposes the title text and left button for
 * callers to change. Each constructor stores the context and then calls init(), which inflates
 * layoutRes() and looks up both child views. The lateinit fields are therefore ready once
 * construction returns. Subclasses can swap the layout by overriding layoutRes() or extend init(),
 * but the layout must contain title_name and title_btn.
 */
package com.lenovo.leos.cloud.biz.trans.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.lenovo.leos.cloud.lcp.common.util.LogUtil

open class TitleView : FrameLayout{
    /**
     * Set in each constructor before init() runs, because init() passes it to LayoutInflater.from.
     */
    var mContext: Context?

    open fun layoutRes(): Int = R.layout.trans_title

    // 左侧按钮
    lateinit var titleBtn: View

    // 顶部导航名，比如所有文件夹名称
    lateinit var titleName: TextView

    lateinit var mTitleView: View

    constructor(context: Context) : super(context) {
        mContext = context
        init()
        LogUtil.d(TAG, "TitleView(Context context)...")
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
        init()
        LogUtil.d(TAG, "TitleView(Context context, AttributeSet attrs)...")
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs) {
        mContext = context
        init()
        LogUtil.d(TAG, "TitleView(Context context, AttributeSet attrs, int defStyle)...")
    }

    /**
     * 隐藏左按钮
     */
    fun hideLeftBtn() {
        titleBtn.visibility = View.GONE
    }

    /**
     * 设置Title文字
     * @param title
     * @param color
     * @param fontSize
     */
    fun setTitleName(title: Int, color: Int, fontSize: Int) {
        titleName.setText(title)
        titleName.setTextColor(color)
        titleName.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize.toFloat())
    }

    /**
     * 设置Title文字
     * @param title
     */
    fun setTitleName(title: CharSequence?) {
        // TextUtils.isEmpty is true for both null and zero length, so either case hides the title
        // view entirely.
        if (TextUtils.isEmpty(title)) {
            titleName.text = ""
            titleName.visibility = View.GONE
        } else {
            titleName.text = title
            titleName.visibility = View.VISIBLE
        }
    }

    /**
     * 左按钮被点击
     * @param listener
     */
    fun onTitleBtnClick(listener: ((view:View)->Unit)) {
        // setOnClickListener replaces any earlier listener, so only the latest lambda runs.
        titleBtn.setOnClickListener(listener)
    }

    protected open fun init() {
        // With attachToRoot true, inflate() returns the root, so this holds the TitleView itself
        // rather than the layout's top child.
        mTitleView = LayoutInflater.from(mContext).inflate(layoutRes(), this, true)
        titleName = mTitleView.findViewById(R.id.title_name) as TextView
        titleBtn = mTitleView.findViewById(R.id.title_btn)
    }

    companion object {
        private const val TAG = "TitleView"
    }
}
