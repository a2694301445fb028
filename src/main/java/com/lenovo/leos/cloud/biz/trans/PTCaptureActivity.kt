package com.lenovo.leos.cloud.biz.trans

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout
import camera.CameraManager
import com.google.zxing.Result
import com.lenovo.leos.cloud.biz.trans.view.ScannerView
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.trans.scan.CaptureActivityHandler
import com.syteza.filemanager.utils.EventBusTag
import org.greenrobot.eventbus.EventBus
import java.io.IOException

/**
 * QR capture screen: camera preview with the scanner frame on top. The first decoded text is
 * posted on the EventBus, as a PC code for the web page when BUNDLE_SCAN_PC_CODE is set and as a
 * phone transfer code otherwise, and the screen closes. Without camera permission or a usable
 * camera it opens the scan-fail screen instead.
 */
class PTCaptureActivity : Activity(), SurfaceHolder.Callback {

    var cameraManager: CameraManager? = null
        private set

    var handler: CaptureActivityHandler? = null
        private set

    private lateinit var surfaceView: SurfaceView
    private lateinit var scannerView: ScannerView
    private var hasSurface = false
    private var scanPcCode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scanPcCode = intent.getBooleanExtra(BUNDLE_SCAN_PC_CODE, false)
        val layout = FrameLayout(this)
        layout.id = R.id.capture_layout
        surfaceView = SurfaceView(this)
        surfaceView.id = R.id.preview_view
        scannerView = ScannerView(this, null)
        scannerView.id = R.id.viewfinder_view
        layout.addView(surfaceView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layout.addView(scannerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setContentView(layout)
    }

    override fun onResume() {
        super.onResume()
        if (isFinishing) {
            return
        }
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
            return
        }
        if (cameraManager == null) {
            cameraManager = CameraManager(application)
            scannerView.setCameraManager(cameraManager)
        }
        if (hasSurface) {
            initCamera(surfaceView.holder)
        } else {
            surfaceView.holder.addCallback(this)
        }
    }

    override fun onPause() {
        handler?.quitSynchronously()
        handler = null
        cameraManager?.closeDriver()
        if (!hasSurface) {
            surfaceView.holder.removeCallback(this)
        }
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A grant is picked up by the onResume that follows the permission dialog.
        if (requestCode == REQUEST_CAMERA
            && (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED)
        ) {
            scanFailed()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        if (!hasSurface) {
            hasSurface = true
            initCamera(holder)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        hasSurface = false
    }

    /**
     * Called by the capture handler with the decoded result; an empty text resumes scanning.
     */
    fun handleDecode(rawResult: Result, barcode: Bitmap?, scaleFactor: Float) {
        val text = rawResult.text
        LogUtil.d(TAG, "handleDecode format:${rawResult.barcodeFormat} scale:$scaleFactor")
        if (text.isNullOrEmpty()) {
            handler?.restartPreviewAndDecode()
            return
        }
        if (barcode != null) {
            scannerView.drawResultBitmap(barcode)
        }
        val tag = if (scanPcCode) EventBusTag.EVENT_PC_SCAN_RESULT_WEB else EventBusTag.EVENT_PHONE_SCAN_RESULT
        EventBus.getDefault().post(EventBusTag.create(tag, text))
        finish()
    }

    fun drawViewfinder() {
        scannerView.drawViewfinder()
    }

    private fun initCamera(holder: SurfaceHolder) {
        val manager = cameraManager ?: return
        if (manager.isOpen) {
            return
        }
        try {
            manager.openDriver(holder)
            if (handler == null) {
                handler = CaptureActivityHandler(this, manager) { point -> scannerView.addPossibleResultPoint(point) }
            }
        } catch (e: IOException) {
            LogUtil.w(TAG, "camera unavailable", e)
            scanFailed()
        } catch (e: RuntimeException) {
            LogUtil.w(TAG, "camera failed to start", e)
            scanFailed()
        }
    }

    private fun scanFailed() {
        startActivity(Intent(this, PTScanFailActivity::class.java))
        finish()
    }

    companion object {
        private const val TAG = "PTCaptureActivity"
        private const val REQUEST_CAMERA = 1001
        const val BUNDLE_SCAN_PC_CODE = "bundle_scan_pc_code"
    }
}
