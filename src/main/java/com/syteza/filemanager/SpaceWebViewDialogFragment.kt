/*
 * Shows a dialog that hosts a WebViewFragment for buying storage space, passing it a URL, space
 * figures, an event type and a page name. Callers chain the setters before showing the dialog. The
 * same values are saved to and restored from the instance-state bundle. onStart sizes the window
 * and fits it to the screen height. The web page reports its result through onJsonResponse, which
 * relays it to the PayFinishCallBack found in onAttach, shows a toast, tracks the outcome and
 * dismisses the dialog.
 */
package com.syteza.filemanager

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.lifecycle.lifecycleScope

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.cloud.view.DismissListener
import com.syteza.filemanager.cloud.view.JsonResultCallback
import com.syteza.filemanager.cloud.view.PayFinishCallBack
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.utils.TextFormatUtils
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.webview.WebViewFragment

import org.json.JSONObject

import com.syteza.filemanager.sync.utils.H5Config

class SpaceWebViewDialogFragment : AppCompatDialogFragment(), JsonResultCallback {
    /**
     * Resolved in onAttach. When it is null, results are only logged and the host receives no pay
     * callback.
     */
    private var payCallBack: PayFinishCallBack? = null
    private var pageFrom = ""
    private var eventType = 0
    /**
     * No setter changes this value. It is replaced only by the saved "Url" entry when the fragment
     * is recreated.
     */
    private var url = H5Config.getSpaceCautionUrl() + "?from=5"
    /**
     * The four space values are stored and handed unchanged to WebViewFragment in onViewCreated,
     * so no unit is assumed here.
     */
    private var needSpace: Long = 0
    private var availableSpace: Long = 0
    private var totalSpace: Long = 0
    private var usedSpace: Long = 0
    // dialog size in dp; 0 falls back to the dimension resources
    private var width = 0f
    private var height = 0f
    /**
     * This listener is not saved in the bundle, so after recreation it stays null unless the
     * caller sets it again.
     */
    private var dismissListener: (() -> Unit)? = null

    val views: MutableMap<Int, View> = mutableMapOf()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment takes precedence over the hosting context. If neither implements
        // PayFinishCallBack, the field is null.
        payCallBack = if (parentFragment is PayFinishCallBack)  {
            parentFragment as PayFinishCallBack
        }  else {
            if (context is PayFinishCallBack) {
                context as PayFinishCallBack
            } else {
                null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on recreation, where restored values overwrite any setter values. A first
        // creation keeps what the setters stored.
        savedInstanceState?.apply {
            eventType = getInt("EventType", 0)
            needSpace = getLong("NeedSpace", 0)
            availableSpace = getLong("AvailableSpace", 0)
            totalSpace = getLong("TotalSpace", 0)
            usedSpace = getLong("UsedSpace", 0)
            pageFrom = getString("PageFrom", "")
            url = getString("Url", H5Config.getSpaceCautionUrl())
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.YELLOW))
        // Inflating with a null root drops the XML root's layout params. The real size comes from
        // the window attributes set in onStart.
        return inflater.inflate(getLayoutId(), null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onResume() {
        super.onResume()
        // Fires on every resume, not only on the first display.
        trackNoSpace()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These keys must match the ones read back in onCreate.
        super.onSaveInstanceState(outState)
        outState.putInt("EventType", eventType)
        outState.putLong("NeedSpace", needSpace)
        outState.putLong("AvailableSpace", availableSpace)
        outState.putLong("TotalSpace", totalSpace)
        outState.putLong("UsedSpace", usedSpace)
        outState.putString("PageFrom", pageFrom)
        outState.putString("Url", url)
    }

    private fun onDismissDialog(@Suppress("UNUSED_PARAMETER") dialogInterface: DialogInterface) {
        LogUtil.d(TAG, "dismiss")
        dismissListener?.invoke()
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            setCanceledOnTouchOutside(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            var realWidth = if (width > 0) {
                TextFormatUtils.dpToPx(width)
            } else {
                resources.getDimensionPixelOffset(R.dimen.permission_dialog_width)
            }

            var realHeight = if (height > 0) {
                TextFormatUtils.dpToPx(height)
            } else {
                resources.getDimensionPixelOffset(R.dimen.permission_dialog_height)
            }

            val displayMetrics = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
            val windowHeight = displayMetrics.heightPixels
            LogUtil.d(TAG, "before realWidth $realWidth realHeight $realHeight  windowHeight: ${windowHeight}")
            // The dialog is shrunk to the screen height while its aspect ratio is kept. For
            // example, width 600 and height 1000 on an 800 px screen give a ratio of 0.6, a height
            // of 800 and a width of 480.
            if (realHeight > windowHeight) {
               val ratio = realWidth.toFloat() / realHeight
               LogUtil.d(TAG, "比例： $ratio")
                realHeight = windowHeight
                realWidth = (ratio * realHeight).toInt()
            }

            LogUtil.d(TAG, "realWidth $realWidth realHeight $realHeight")

            val attributes = window?.attributes
            window?.apply {
                // Tablets get a centred dialog. Other devices anchor it at the bottom, with bottom
                // padding on the decor view.
                if (DeviceDisplayUtils.isPadDevice(this@SpaceWebViewDialogFragment.context)) {
                    attributes?.gravity = Gravity.CENTER
                } else {
                    attributes?.gravity = Gravity.BOTTOM
                    decorView.setPadding(
                        decorView.paddingLeft,
                        decorView.paddingTop,
                        decorView.paddingRight,
                        resources.getDimensionPixelSize(R.dimen.dp_18)
                    )
                }
            }

            attributes?.width = realWidth
            attributes?.height = realHeight
            // The modified attributes are assigned back so the window applies the new gravity and
            // size.
            window?.attributes = attributes

            // This is set again on every start and replaces the previous dialog dismiss listener.
            setOnDismissListener(this@SpaceWebViewDialogFragment::onDismissDialog)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the child fragment manager restores the existing WebViewFragment.
        // Returning here avoids adding a second one.
        if (childFragmentManager.findFragmentById(R.id.webview_container) != null) {
            LogUtil.w(TAG, "fragment exist")
            return
        }
        val webViewFragment = WebViewFragment.create()
            .setUrl(url)
            .setSpaceInfo(needSpace, availableSpace, totalSpace, usedSpace)
            .setEventType(eventType)
            .setPageName(pageFrom)
        // Commits even if the state has already been saved, so the web view can still be attached
        // late in the lifecycle.
        childFragmentManager.beginTransaction().replace(R.id.webview_container, webViewFragment).commitAllowingStateLoss()
    }


    fun clearViews() {
        views.clear()
    }

    private fun getLayoutId(): Int {
        return R.layout.fragment_space_web_view_dialog
    }

    /**
     * Like the other setters, this returns the fragment so calls can be chained before showing it.
     */
    fun setDismissListener(listener: () -> Unit): SpaceWebViewDialogFragment {
        this.dismissListener = listener
        return this
    }

    fun setEventType(type: Int): SpaceWebViewDialogFragment {
        eventType = type
        return this
    }

    fun setPageFrom(pageFrom: String): SpaceWebViewDialogFragment {
        this.pageFrom = pageFrom
        return this
    }

    /**
     * Parameter names differ from the field names. The values are stored in order: need,
     * available, total, used.
     */
    fun setSpaceInfo(
        needSpace: Long,
        availableCloudSpace: Long,
        totalSize: Long,
        usedSize: Long
    ): SpaceWebViewDialogFragment {
        this.needSpace = needSpace
        this.availableSpace = availableCloudSpace
        this.totalSpace = totalSize
        this.usedSpace = usedSize

        return this
    }

    private fun trackNoSpace() {
        Tracker.trackMapEvent("P", "no_space", null)
    }


    /**
     * A true flag is recorded as "T" and false as "F". A null JSON object or missing fields are
     * recorded as empty strings.
     */
    private fun trackPayResult(isF: Boolean, json: JSONObject?) {
        val result = hashMapOf<String, String>()
        val level = json?.optString("level") ?: ""
        val price = json?.optString("price") ?: ""
        val orderId = json?.optString("order_id") ?: ""
        result["result"] = if (isF) "T" else "F"
        result["level"] = level
        result["price"] = price
        result["order_id"] = orderId

        LogUtil.d(TAG, "trackPayResult: $result")
        Tracker.trackMapEvent("R", "pay", result)
    }

    override fun onJsonResponse(jString: String?) {
        LogUtil.d("spaceBuy", " quitBackup jString : $jString")
        // A null or empty response is treated as closing without paying. Only a callback that also
        // implements DismissListener is told, through onDismiss.
        if (TextUtils.isEmpty(jString)) {
            lifecycleScope.launchWhenResumed {
                val callback = payCallBack
                if (callback is DismissListener) {
                    callback.onDismiss()
                } else {
                    LogUtil.w(TAG, "mPayFinishCallBack $payCallBack")
                }
            }
        } else {
            // Malformed text makes the JSONObject constructor throw JSONException out of this
            // method.
            val json = JSONObject(jString!!)
            // optInt returns 0 when the key is missing, so a response without resultCode follows
            // the success branch.
            val resultCode = json.optInt("resultCode")
            val resultInfo = json.optString("resultInfo", "")

            var infoJson: JSONObject? = null
            try {
                // When resultInfo is not a JSON object, infoJson stays null and trackPayResult
                // records empty level, price and order_id.
                infoJson = JSONObject(resultInfo)
            } catch (e: Exception) {
                // resultInfo is not always a JSON object
            }

            LogUtil.d(TAG, "info json string: $infoJson")
            LogUtil.d("spaceBuy", " quitBackup code : $resultCode info : $resultInfo $payCallBack")
            // The callback is deferred until the fragment is resumed. It receives the code, the
            // raw info string and the "extra" parcelable from the arguments, if any.
            lifecycleScope.launchWhenResumed {
                val callback = payCallBack
                callback?.onPayFinish(resultCode, resultInfo, arguments?.getParcelable("extra"))
                    ?: LogUtil.w(TAG, "mPayFinishCallBack null")
            }
            // Code 0 shows the success toast and 1 the error toast. Code 2 returns early without
            // tracking or dismissal. Any other code gets no toast but is tracked as "F" and
            // dismisses the dialog.
            when (resultCode) {
                0 -> {
                    ToastUtils.showToastMessage(context, resources.getString(R.string.pay_success))
                }
                1 -> {
                    ToastUtils.showToastMessage(context, resources.getString(R.string.pay_error))
                }
                2 -> {
                    // cancelled: nothing is tracked and the dialog stays open
                    return
                }
                else -> {
                    // do nothing
                }
            }
            trackPayResult(resultCode == 0, infoJson)
        }
        // Both the empty-response path and every code other than 2 reach here. The dismissal waits
        // until the fragment is resumed.
        lifecycleScope.launchWhenResumed {
            dismissAllowingStateLoss()
            // that dismiss first clears the dialog's dismiss listener (onStart's), so the host is told here
            dismissListener?.invoke()
        }
    }

    companion object {
        private const val TAG = "SpaceWebViewDialogFragment"
    }

}
