/*
 * Hosts a WebViewFragment that shows the device-binding web page in R.id.addDevice, full screen
 * behind transparent system bars. It forwards window focus changes to that fragment.
 */
package com.syteza.filemanager

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.syteza.filemanager.webview.WebViewFragment

class BindDeviceActivity : AppCompatActivity() {
    private var webFragment: WebViewFragment? = null

    /**
     * Builds the fragment with "from" set to 1 and the page URL, then adds it to the addDevice
     * container. It is called only on first creation, because after recreation a second copy would
     * be stacked on the restored one.
     */
    private fun showAddDevicePage() {
        val transaction = supportFragmentManager.beginTransaction()
        val args = Bundle()
        args.putInt("from", 1)
        webFragment = WebViewFragment.createWithBundle(args)
            .setUrl("https://device.example/h5/add-device")
        transaction.add(R.id.addDevice, webFragment!!)
        transaction.commit()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature must run before setContentView. The layout flags let content draw
        // behind the status and navigation bars, which are then made transparent.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_manager)
        // After recreation the FragmentManager restores the fragment itself, so only the reference
        // is looked up. as? yields null if the container holds another fragment type.
        if (savedInstanceState == null) {
            showAddDevicePage()
        } else {
            webFragment = supportFragmentManager.findFragmentById(R.id.addDevice) as? WebViewFragment
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Passes focus changes on to the web fragment; nothing happens if the reference is null.
        webFragment?.onWindowFocusChanged(hasFocus)
    }
}
