/*
 * Title bar variant that uses the pt_titleview layout and exposes its right-hand text button,
 * title background, divider line and tip views. init looks up each of these views inside
 * mTitleView and stores them in lateinit fields. The click and style helpers read those fields, so
 * calling them before init has run throws.
 */
package com.lenovo.leos.cloud.biz.trans.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.syteza.filemanager.R

class PTLightTitleView : TitleView{

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * defStyleAttr is accepted here but is not passed to the superclass.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs)

    lateinit var rightImgBtn: View // 右边的图标按钮
    lateinit var rightTxtBtn: TextView// 右边的头部文字

    lateinit var titleView : RelativeLayout
    lateinit var titleLine : View // 头部分割线
    lateinit var rightDotTip: View
    lateinit var rightTextTip: TextView

    override fun init() {
        super.init()
        rightImgBtn = mTitleView.findViewById(R.id.right_img_btn)
        rightTxtBtn = mTitleView.findViewById(R.id.rightTxt)
        titleView = mTitleView.findViewById(R.id.title_lay)
        titleLine = mTitleView.findViewById(R.id.title_line)
        rightDotTip = mTitleView.findViewById(R.id.right_dot_tip)
        rightTextTip = mTitleView.findViewById(R.id.right_text_tip)
    }

    override fun layoutRes(): Int {
        return R.layout.pt_titleview
    }

    /**
     * Binds the listener to the right text view, not to rightImgBtn.
     */
    fun onRightBtnClick(listener:(view:View) -> Unit) {
        rightTxtBtn.setOnClickListener{ listener.invoke(it) }
    }

    /**
     * The value is passed to setBackgroundResource, so it must be a resource id, not a packed
     * color int.
     */
    fun setTitleBgColor(color : Int) {
        titleView.setBackgroundResource(color)
    }

    /**
     * GONE rather than INVISIBLE, so a hidden divider takes up no layout space.
     */
    fun showTitleLine(isShow: Boolean) {
        titleLine.visibility = if (isShow) View.VISIBLE else View.GONE
    }

}
