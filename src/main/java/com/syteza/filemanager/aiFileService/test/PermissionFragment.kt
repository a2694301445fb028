/*
 * Provides a test screen that binds two remote AIDL services when its view is created and wires
 * six buttons to calls on them. The two ServiceConnection objects store the returned proxies in
 * publicMediaSwitch and functionInterface. The companion click handlers read those fields through
 * the fragment passed to them. Until a connection arrives, the fields stay null and every
 * handler's remote call is skipped. Status checks and switch actions report through toasts, the
 * OCR result is shown in a TextView, and the vectorize result only goes to the log.
 */
package com.syteza.filemanager.aiFileService.test

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lenovo.aifileservice.externalInterface.function.IFunctionInterface
import com.lenovo.aifileservice.externalInterface.function.IOcrCallback
import com.lenovo.aifileservice.externalInterface.function.ITextVectorizeCallback
import com.lenovo.aifileservice.externalInterface.function.OcrResult
import com.lenovo.aifileservice.externalInterface.function.VectorizeTextResult
import com.lenovo.aifileservice.externalInterface.publicMediaSwitch.IAiFilePublicMediaSwitchInterface
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.utils.ToastUtils

class PermissionFragment : Fragment() {
    //公共媒体接口
    var publicMediaSwitch: IAiFilePublicMediaSwitchInterface? = null
    //本地功能接口
    var functionInterface: IFunctionInterface? = null
    /**
     * Set in onCreateView and read by the click setup methods and by onOcrClick; reading it before
     * onCreateView has run throws UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View

    //公共媒体接口绑定
    private val publicMediaConnection: ServiceConnection = object : ServiceConnection {
        // asInterface turns the raw binder into a typed proxy that the click handlers call; this
        // runs asynchronously, some time after bindService returns.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            publicMediaSwitch = IAiFilePublicMediaSwitchInterface.Stub.asInterface(service)
            LogUtil.d("jdoe", "connect: ${publicMediaSwitch == null}")
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    //本地功能接口绑定
    private val functionConnection: ServiceConnection = object : ServiceConnection {
        // Fills functionInterface, which onOcrClick and onVectorizeClick need before they can make
        // any call.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            functionInterface = IFunctionInterface.Stub.asInterface(service)
            LogUtil.d("jdoe", "functionInterfaceConnection connect: ${functionInterface == null}")
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_permission, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both bind calls return before their connections arrive, so a button pressed straight
        // away can still find the interface fields null.
        bindPublicMediaService()
        bindFunctionService()
        setupPermissionClicks()
        setupOcrAndVectorizeClicks()
    }

    private fun bindPublicMediaService() {
        // The explicit package makes this an explicit intent, which bindService requires for
        // services on current Android versions.
        val intent = Intent("com.lenovo.aifileservice.PublicMediaSwitchService").apply {
            setPackage("com.lenovo.aifileservice")
        }
        // Binds through the hosting activity's context, so the binding belongs to the activity
        // rather than to this fragment; BIND_AUTO_CREATE starts the service if it is not running.
        requireActivity().bindService(intent, publicMediaConnection, Context.BIND_AUTO_CREATE)
    }

    private fun bindFunctionService() {
        val intent = Intent("com.lenovo.aifileservice.FunctionService").apply {
            setPackage("com.lenovo.aifileservice")
        }
        requireActivity().bindService(intent, functionConnection, Context.BIND_AUTO_CREATE)
    }

    private fun setupPermissionClicks() {
        rootView.findViewById<Button>(R.id.btnPermissionCheck).setOnClickListener { view: View ->
            onPermissionCheckClick(
                this,
                view
            )
        }
        rootView.findViewById<Button>(R.id.btnPublicMediaStatus).setOnClickListener { view: View ->
            onPublicMediaStatusClick(
                this,
                view
            )
        }
        rootView.findViewById<Button>(R.id.btnEnableVector).setOnClickListener { view: View ->
            onEnableVectorClick(
                this,
                view
            )
        }
        rootView.findViewById<Button>(R.id.btnDisableVector).setOnClickListener { view: View ->
            onDisableVectorClick(
                this,
                view
            )
        }
    }

    /**
     * Needs rootView, so it must run after onCreateView, as onViewCreated guarantees.
     */
    private fun setupOcrAndVectorizeClicks() {
        rootView.findViewById<Button>(R.id.btnOCR).setOnClickListener { view: View ->
            onOcrClick(
                this,
                view
            )
        }
        rootView.findViewById<Button>(R.id.btnVectorize).setOnClickListener { view: View ->
            onVectorizeClick(
                this,
                view
            )
        }
    }

    /**
     * The handlers live in the companion object, which has no fragment instance, so each one takes
     * the fragment explicitly to reach its fields and context.
     */
    companion object {

        private fun onPermissionCheckClick(fragment: PermissionFragment, view: View) {
            // A null interface (not yet connected) makes the safe call yield null, and "== true"
            // turns that into false, so the toast then reports that no permission is missing.
            val isMissing = fragment.publicMediaSwitch?.isHavePermissionMissing == true
            val message = if (isMissing) {
                "有权限缺失"
            } else {
                "没有缺失权限"
            }
            ToastUtils.showToastMessage(fragment.requireContext(), message)
        }

        private fun onPublicMediaStatusClick(fragment: PermissionFragment, view: View) {
            // Same null handling as above: with no connection, the toast reports the vector switch
            // as off.
            val isOn = fragment.publicMediaSwitch?.isPublicMediaVectorOn == true
            val message = if (isOn) {
                "已开启"
            } else {
                "未开启"
            }
            ToastUtils.showToastMessage(fragment.requireContext(), message)
        }

        private fun onEnableVectorClick(fragment: PermissionFragment, view: View) {
            // With no connection, the safe call skips the remote call, but the completion toast is
            // still shown.
            fragment.publicMediaSwitch?.turnOnPublicMediaVector()
            ToastUtils.showToastMessage(fragment.requireContext(), "操作完成")
        }

        private fun onDisableVectorClick(fragment: PermissionFragment, view: View) {
            fragment.publicMediaSwitch?.turnOffPublicMediaVector()
            ToastUtils.showToastMessage(fragment.requireContext(), "操作完成")
        }

        private fun onOcrClick(fragment: PermissionFragment, view: View) {
            ToastUtils.showToastMessage(fragment.requireContext(), "开始OCR, 在Logcat 中查看日志")
            // Looked up before the remote call so the callback captures the view directly instead
            // of going back through the fragment.
            val ocrResultTextView: TextView =
                fragment.rootView.findViewById(R.id.tvOCRResult)

            // Asks the remote service to run OCR on a fixed image path on external storage; the
            // result comes back through the Stub callback, not as a return value.
            fragment.functionInterface?.ocr("/storage/emulated/0/ocr_test.jpg",object :
                IOcrCallback.Stub() {
                override fun onResult(result: OcrResult) {
                    LogUtil.d("PermissionTest", "ocr result: $result")
                    // Binder callbacks can arrive on a binder thread, so the TextView update is
                    // posted to the main looper, where views may be changed.
                    Handler(Looper.getMainLooper()).post {
                        setResultText(ocrResultTextView, result)
                    }
                }

                private fun setResultText(ocrResultTextView: TextView, result: OcrResult) {
                    ocrResultTextView.text = "$result"
                }

            })
        }

        private fun onVectorizeClick(fragment: PermissionFragment, view: View) {
            ToastUtils.showToastMessage(fragment.requireContext(), "开始向量化文本, 在Logcat 中查看日志")
            // The method name is used as the interface declares it; the result is only written to
            // the log, not shown on screen.
            fragment.functionInterface?.vertorizeText(
                "孙悟空三大白骨精，猪八戒要回高老庄"
            ,object : ITextVectorizeCallback.Stub() {
                override fun onResult(result: VectorizeTextResult) {
                    LogUtil.d("PermissionTest", "vertorize result: $result")
                }
            })
        }

    }
}
