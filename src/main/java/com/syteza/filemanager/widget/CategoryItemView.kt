/*
 * A reusable list row that inflates an icon, name, description and status-icon layout into itself
 * and adjusts it from an integer item type. The type is read from the CategoryItem XML attribute
 * before inflation, because inflateViews branches on it once. Later changes through setItemType
 * only hide the status icon for type 4. Callers fill the row through the setters, and
 * setOnlineStatus rewrites the status icon, description text and text colour together. Clicks on
 * the row are received by this view and forwarded to the listener last given to setClickListener.
 */
package com.syteza.filemanager.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syteza.filemanager.R
import com.syteza.filemanager.resources.LsfWrapper

class CategoryItemView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private var deviceIconView: ImageView? = null
    private var statusIconView: ImageView? = null
    private var deviceNameView: TextView? = null
    private var descView: TextView? = null
    // This is 0 when the view is built without attributes, which makes inflateViews leave the
    // layout as is; from XML a missing item_type reads as 3.
    private var itemType = 0
    private var clickListener: View.OnClickListener? = null

    init {
        if (attrs != null) {
            // Attributes are read before inflating, because inflateViews branches on itemType once
            // to pick the icon, title and status-icon visibility.
            readAttributes(context, attrs)
        }
        inflateViews(context)

    }

    private fun readAttributes(context: Context, attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CategoryItem)
        itemType = typedArray.getInteger(R.styleable.CategoryItem_item_type, 3)
        typedArray.recycle()
    }

    private fun inflateViews(context: Context) {
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE).let {
            val inflater = it as LayoutInflater
            inflater.inflate(R.layout.category_item_view, this, true)
            // While the view is being constructed it has no parent, so getRootView() is the view
            // itself and a tap anywhere on the row reaches onClick.
            getRootView().setOnClickListener(this)
            deviceIconView = findViewById(R.id.device_icon)
            deviceNameView = findViewById(R.id.device_nameview)
            descView = findViewById(R.id.devices_desc)
            statusIconView = findViewById(R.id.device_status)
            when (itemType) {
                0 -> {
                }

                1 -> {
                    deviceIconView?.setImageDrawable(context.resources.getDrawable(R.drawable.category_devices_icon))
                    statusIconView?.setVisibility(View.GONE)
                }

                2 -> {
                    deviceIconView?.setImageDrawable(resources.getDrawable(R.drawable.category_log_icon))
                    // The title follows the login state only at inflation; nothing here re-checks
                    // that state, though setDeviceName can overwrite the title.
                    if (LsfWrapper.isLoggedIn()) {
                        deviceNameView?.setText(resources.getString(R.string.logcat_in_server_title))
                    } else {
                        deviceNameView?.setText(resources.getString(R.string.title_category_logcat))
                    }
                    statusIconView?.setVisibility(View.GONE)
                }

                3 -> {
                    statusIconView?.visibility = VISIBLE
                }

                4 -> {
                    statusIconView?.visibility = View.GONE
                }
            }

        }

    }

    fun setDeviceIcon(drawable: Drawable) {
        deviceIconView?.setImageDrawable(drawable)
    }

    fun setDeviceIconUrl(url: String) {
        deviceIconView?.let { iconView ->
            Glide.with(context)
                .load(url)
                .into(
                    iconView
                )
        }
    }

    fun getDeviceName(): String {
        // With no name view the safe call yields null, and toString() then returns the text
        // "null".
        return deviceNameView?.text.toString()
    }

    fun setDeviceName(name: String) {
        deviceNameView?.setText(name)
    }

    fun setDevicesDesc(desc: String) {
        descView?.setText(desc)
    }

    override fun onClick(v: View?) {
        clickListener?.onClick(v)
    }

    fun setClickListener(l: View.OnClickListener) {
        clickListener = l
    }

    fun setItemType(type: Int) {
        itemType = type
        // Only type 4 has an effect here; other types are just stored and do not re-run the
        // inflation-time branches.
        if (type == 4) {
            statusIconView?.setVisibility(View.GONE)
        }
    }

    fun setOnlineStatus(status: Boolean) {
        // Shows the status icon even if type 4 hid it, then sets the icon, label and label colour
        // to the online or offline set together.
        statusIconView?.setVisibility(VISIBLE)
        if (status) {
            statusIconView?.setImageDrawable(resources.getDrawable(R.drawable.ic_oval_online))
            descView?.setText(resources.getString(R.string.ldfs_connect_success_online))
            descView?.setTextColor(context.resources.getColor(R.color.ldfs_connect_online_color))
        } else {
            statusIconView?.setImageDrawable(resources.getDrawable(R.drawable.ic_oval_offline))
            descView?.setText(resources.getString(R.string.ldfs_connect_success_offline))
            descView?.setTextColor(context.resources.getColor(R.color.ldfs_connect_offline_color))
        }
    }
}
