/*
 * Inflates a header layout into itself and fills its text view from the first attribute of the
 * SectionView styleable. setText can replace that title later.
 */
package com.syteza.filemanager.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.syteza.filemanager.R

/**
 * Section header; its title is read from the SectionView styleable in XML
 * or set later with setText.
 */
class SectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) :
    LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    @JvmField
    var viewCache = mutableMapOf<Int, View?>()

    private lateinit var mTextView: TextView

    init {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.SectionView, defStyleAttr, defStyleRes)
        // Index 0 is the first attribute of the SectionView styleable. getString returns null when
        // XML does not set it, which leaves the title empty.
        val name = typeArray.getString(0)
        val inflaterService = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflaterService.inflate(R.layout.layout_section_view, this, true)
        mTextView = layout.findViewById(R.id.section_name)
        mTextView.text = name
    }

    /**
     * Passing null clears the title.
     */
    fun setText(name: CharSequence?) {
        mTextView.text = name
    }
}
