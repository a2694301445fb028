/*
 * Shows a dialog-style activity that warns about storage space. The integer "action" extra picks
 * the text and buttons. 0, which is also the default when the extra is absent, shows the
 * space-limit message with a cancel button and an upgrade button. Any other value shows the
 * no-local-space message with only an OK button. onCreate fills the action_dialog layout and wires
 * the buttons. onStart then places the window, and a one-shot layout listener aligns the message
 * once its line count is known.
 */
package com.syteza.filemanager

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.R

class SpaceWarningDialog : Activity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val action = intent.getIntExtra("action", 0)

		setContentView(R.layout.action_dialog)

		val positiveButton = findViewById<Button>(android.R.id.button1)
		// button1 is hidden here, but the same view is fetched again below as upgradeButton, and
		// the visibility set there wins.
		positiveButton.visibility = View.GONE

		val customPanel = findViewById<View>(R.id.customPanel)
		customPanel.visibility = View.GONE

		val emptyView = findViewById<View>(android.R.id.empty)
		emptyView.visibility = View.VISIBLE

		val messageView = findViewById<TextView>(R.id.message)
		messageView.setText(if (action == 0) R.string.space_limit_content else R.string.local_no_space_to_do)
		// Alignment has to wait for a layout pass, because lineCount only reflects the real
		// wrapping once the text has been measured.
		adjustGravityOnLayout(messageView)

		val alertTitle = findViewById<TextView>(R.id.alertTitle)
		alertTitle.setText(if (action == 0) R.string.space_limit_title else R.string.local_no_space)


		val neutralButton = findViewById<Button>(android.R.id.button3)
		neutralButton.setText(if (action == 0) android.R.string.cancel else android.R.string.ok)
		// Cancel and OK both just close the dialog without any other action.
		neutralButton.setOnClickListener { finish() }

		val negativeButton = findViewById<Button>(android.R.id.button2)
		negativeButton.visibility = View.GONE

		val upgradeButton = findViewById<Button>(android.R.id.button1)
		upgradeButton.visibility = if (action == 0) View.VISIBLE else View.GONE
		upgradeButton.setText(R.string.space_limit_action_name)
		upgradeButton.setOnClickListener {
			openMemberCenter()
			finish()
		}
	}

	override fun onStart() {
		super.onStart()
		// in tablet, make dialog center, not at buttom
		if (DeviceInfoUtils.isPadByResource(ContextUtil.getContext())) {
			window.setGravity(Gravity.CENTER)
		} else {
			window.setGravity(Gravity.BOTTOM);
		}
	}

	// Multi-line messages are aligned to the start, single-line ones are centered
	private fun adjustGravityOnLayout(view: TextView){
		val viewTreeObserver = view.viewTreeObserver
		val onGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
			override fun onGlobalLayout() {
				if(viewTreeObserver.isAlive){
					// Removing the listener before doing the work makes the alignment run once;
					// otherwise every later layout pass would repeat it.
					viewTreeObserver.removeOnGlobalLayoutListener(this)
				}
				if (view.lineCount > 1) {
					view.gravity = Gravity.START
					view.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
				} else{
					view.gravity = Gravity.CENTER
					view.textAlignment = View.TEXT_ALIGNMENT_CENTER;
				}
			}
		}
		viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
	}

	private fun openMemberCenter() {
		if (canResolveUrl(CLOUD_SERVICE_STORAGE_DETAILS_URL_PRODUCE)) {
			val linkIntent = Intent()
			// Using CLEAR_TASK together with NEW_TASK starts the target in a fresh task and clears
			// any existing task it would have joined.
			linkIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
			linkIntent.setData(Uri.parse(CLOUD_SERVICE_STORAGE_DETAILS_URL_PRODUCE))
			startActivity(linkIntent)
		} else if (canResolveUrl(CLOUD_SERVICE_STORAGE_DETAILS_URL_PRODUCE)) {
			val linkIntent = Intent()
			linkIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
			linkIntent.setData(Uri.parse(CLOUD_SERVICE_STORAGE_DETAILS_URL_PRODUCE))
			startActivity(linkIntent)
		} else {
			AppLogger.debug(TAG, "CLOUD_SERVICE_STORAGE_DETAILS_URL_PRODUCE is invalid")
		}
	}

	private fun canResolveUrl(urlString: String): Boolean {
		val url: Uri = Uri.parse(urlString)
		// Asks the package manager for activities that accept ACTION_VIEW on this URI; an empty
		// list means nothing can open it, so the link is skipped.
		val queryIntent = packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW, url), 0)
		return queryIntent.isNotEmpty()
	}

	companion object {
		private const val TAG = "SpaceWarningDialog"
		private const val CLOUD_SERVICE_STORAGE_DETAILS_URL_PRODUCE =
			"filemanager://ptn/web.do?targetUrl=https%3A%2F%2Fstorage.example%2Fh5%2Fmembercenter&get_lpsust=true&sid=contact.cloud.example&get_privacy=true"
	}
}
