/*
 * A Toolbar that replaces its built-in title and navigation button with a custom title text view
 * and icon image view from its own layout. The base constructor may set a title or icon before the
 * lateinit views exist. Until then the setters fall back to Toolbar, and init moves anything set
 * that way onto the custom views. Navigation clicks come only from the custom icon and go to the
 * listener stored by setNavigationOnClickListener. Height is fixed to the action_bar_height
 * dimension.
 */
package com.syteza.filemanager.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import com.syteza.filemanager.R

class FmAppBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = zui.platform.R.attr.toolbarStyle) : Toolbar(context, attrs, defStyleAttr) {

    private lateinit var navigationIconImageView: ImageView
    private lateinit var titleTextView: TextView
    private var navigationClickListener: OnClickListener? = null

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).apply {
            // The layout is inflated with this view as parent for its layout params but not
            // attached, then added explicitly so bindViews gets the layout's root.
            val root = inflate(R.layout.fm_app_bar, this@FmAppBar, false)
            addView(root)
            bindViews(root, attrs)
        }

        // Moves a title and navigation icon set by the base constructor onto the custom views;
        // without one the layout's own back icon stays.
        titleTextView.text = title
        // Calls the base setters directly to clear Toolbar's own title and icon, bypassing the
        // overrides that now target the custom views.
        super.setTitle(null)
        navigationIcon?.let { navigationIconImageView.setImageDrawable(it) }
        super.setNavigationIcon(null)

        // Zeroing the content insets lets the custom layout start at the bar's edge.
        setContentInsetsRelative(0, 0)

        val paddingStart = resources.getDimensionPixelSize(R.dimen.zcomps_action_bar_padding_start)
        val paddingEnd = resources.getDimensionPixelSize(R.dimen.zcomps_action_bar_padding_end)
        // Only right padding is set, as the end dimension minus the start one; for example, end 24
        // and start 16 give 8 pixels.
        setPadding(0, 0, paddingEnd - paddingStart, 0)
    }

    private fun bindViews(root: View, attrs: AttributeSet?) {
        titleTextView = root.findViewById(R.id.titleTextView)
        navigationIconImageView = root.findViewById(R.id.iconImageView)
        navigationIconImageView.setOnClickListener {
            onNavigationClick(it)
        }
    }

    private fun onNavigationClick(view: View) {
        navigationClickListener?.onClick(view)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val desiredMeasuredWidth = measuredWidth
        val desiredMeasuredHeight = context.resources.getDimensionPixelSize(R.dimen.action_bar_height)
        setMeasuredDimension(desiredMeasuredWidth, desiredMeasuredHeight)
    }

    override fun setTitle(titleId: Int) {
        // Until bindViews has run, the base Toolbar keeps the title, which init later moves
        // across.
        if (!::titleTextView.isInitialized) {
            super.setTitle(titleId)
            return
        }
        titleTextView.setText(titleId)
    }

    override fun setTitle(title: CharSequence?) {
        if (!::titleTextView.isInitialized) {
            super.setTitle(title)
            return
        }
        titleTextView.text = title
    }

    override fun setNavigationIcon(resId: Int) {
        // Resolves the resource through AppCompat and reuses the Drawable overload, so both paths
        // share its initialization check.
        setNavigationIcon(AppCompatResources.getDrawable(context, resId))
    }

    override fun setNavigationIcon(drawable: Drawable?) {
        if (!::navigationIconImageView.isInitialized) {
            super.setNavigationIcon(drawable)
            return
        }
        navigationIconImageView.setImageDrawable(drawable)
    }

    override fun setNavigationOnClickListener(listener: OnClickListener?) {
        // The listener is only stored; Toolbar's own navigation button is not given it.
        navigationClickListener = listener
    }
}
