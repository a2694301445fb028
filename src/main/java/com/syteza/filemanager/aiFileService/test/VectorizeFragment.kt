/*
 * Provides a test screen that binds to an external vectorize service over AIDL, sends text from
 * input fields to it and shows each call's result or exception in a text view. onViewCreated
 * starts the bind, and the Connection callback stores the service proxy in the shared service
 * field, which every button handler reads. Each handler first checks that the proxy's binder is
 * alive. If it is not, the handler requests a new bind and returns, so the user must press again
 * once connected. A death recipient clears the proxy and schedules a rebind, and a text watcher
 * writes the similarity threshold field into StringSplitter.scale.
 */
package com.syteza.filemanager.aiFileService.test

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.lenovo.aifileservice.externalInterface.vectorize.IAiFileVectorizeServiceInterface
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.ToastUtil
import text.split.StringSplitter
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 测试页面，提供向量化操作的交互界面。
 *
 * 通过AIDL调用外部AI向量化服务，支持两套接口：
 * - 自定义参数接口（vectorize/updateVectorizedText/deleteVectorizedText 等）
 * - 默认参数接口（vectorizeWithDefaults/updateVectorizedTextWithDefaults 等）
 */
class VectorizeFragment : Fragment() {

    companion object

    /**
     * Null until onServiceConnected runs, and reset to null on disconnect or binder death.
     * Handlers call through it with ?., so a null proxy gives a null result rather than an
     * exception.
     */
    private var service: IAiFileVectorizeServiceInterface? = null

    private inner class Connection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // Stub.asInterface wraps the raw binder in a typed proxy. The death recipient is
            // linked to the same binder, so binderDied fires if the service process goes away.
            service = IAiFileVectorizeServiceInterface.Stub.asInterface(binder)
            binder?.linkToDeath(deathRecipient, 0)
            LogUtil.d("devuser","connect")
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Only clears the proxy. Rebinding after this is left to the death recipient or to the
            // next button press.
            service = null
            LogUtil.d("VectorizeTest", "onServiceDisconnected")
        }
    }
    /**
     * The same ServiceConnection instance is passed to every bindService2 call, so repeated binds
     * report to the same callbacks.
     */
    private val serviceConnection = Connection()

    private val deathRecipient = object : IBinder.DeathRecipient {
        // binderDied is called on a binder thread, not the main thread. lifecycleScope.launch
        // moves the rebind onto the main dispatcher. Because that scope belongs to the fragment,
        // the pending rebind is cancelled if the fragment is destroyed within the wait.
        override fun binderDied() {
            LogUtil.d("VectorizeTest", "binderDied")
            // 解除死亡监听并清空失效的服务代理，10秒后重新绑定服务
            service?.asBinder()?.unlinkToDeath(this, 0)
            service = null
            lifecycleScope.launch {
                delay(10000)
                bindService2()
            }
        }
    }

    /**
     * 结果显示文本框，展示最近一次操作的返回结果或异常信息。
     */
    private lateinit var resultTextView: TextView

    /**
     * Fragment的根视图，用于通过ID查找子View。
     */
    private lateinit var rootView: View

    /** 视图缓存。 */
    private val viewCache = mutableMapOf<Int, View>()

    /** TextWatcher实现，将输入解析为相似度阈值写入全局变量，为空或解析失败时取0.7。*/
    class DistanceWatcher() : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {
            // Typing 0.85 one key at a time gives "0" -> 0.0, "0." -> 0.0, "0.8" -> 0.8 and "0.85"
            // -> 0.85, each value overwriting the last. Clearing the field, or text such as "."
            // that toFloat rejects, leaves sim at 0.7.
            var sim = 0.7f
            if (!s.isNullOrEmpty()) {
                try {
                    sim = s.toString().toFloat().also {
                    AppLogger.info("VectorizeTest","sim: $it")
                    }
                } catch (e: Exception) {
                }
            }

            // Set on every text change, including to 0.7 when the field is emptied. The value is
            // held on StringSplitter rather than on this fragment, so it stays after the view is
            // gone.
            StringSplitter.scale = sim
        }

        override fun afterTextChanged(p0: Editable?) {
        }

    }

    /**
     * 相似度距离输入框。
     */
    private lateinit var distanceEditText: EditText

    /**
     * 读取参数C输入框的文本。
     */
    private fun readTextC(): String {
        // Each read helper looks up its field by id on every call. It therefore needs onCreateView
        // to have set rootView first, and it returns the current text, which may be empty.
        return rootView.findViewById<EditText>(R.id.et_param_c).text.toString()
    }
    /**
     * 读取参数B输入框的文本。
     */
    private fun readTextB(): String {
        return rootView.findViewById<EditText>(R.id.et_param_b).text.toString()
    }
    /**
     * 读取参数A输入框的文本。
     */
    private fun readTextA(): String {
        return rootView.findViewById<EditText>(R.id.et_param_a).text.toString()
    }

    /**
     * 从EditText解析整数，解析失败时返回0。
     */
    private fun readIntWithDefault0(): Int {
        // "" or "abc" -> 0, and "-3" -> -3 because toIntOrNull accepts a sign. A number beyond Int
        // range, such as "3000000000", also parses to null and becomes 0.
        return rootView.findViewById<EditText>(R.id.et_int_2).text.toString().toIntOrNull() ?: 0
    }

    /**
     * 清空视图缓存，由onDestroyView调用。
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * 从 TestActivity 获取已生成的数据 token。
     *
     * @return token 字符串，为空时返回空字符串。
     */
    fun getToken() :String{
        // Maps a null token to "", so service calls always get a non-null string. If no token has
        // been stored, calls go out with "".
        return TestActivity.companion.getDataToken() ?: ""
    }

    private fun bindService2() {
        // The action string plus setPackage names the target package, which Android requires for
        // bindService since API 21. BIND_AUTO_CREATE starts the service if it is not running. The
        // proxy arrives later through Connection, not from this call.
        val intent = Intent("com.lenovo.aifileservice.VectorizeService").apply {
            setPackage("com.lenovo.aifileservice")
        }
        requireActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /** 为各操作按钮设置点击监听。*/
    private fun setupButtons() {
        // Each button passes its View to a handler that ignores it. All handlers follow the same
        // pattern: check the binder is alive, otherwise rebind and return.
        rootView.findViewById<Button>(R.id.btn_fetch_token).setOnClickListener { onGenerateClick(it) }

        rootView.findViewById<Button>(R.id.btn_vectorize_defaults).setOnClickListener { onVectorizeDefaultsClick(it) }//点击后执行onVectorizeDefaultsClick()
        rootView.findViewById<Button>(R.id.btn_vectorize).setOnClickListener { onVectorizeClick(it) }//点击后执行onVectorizeClick()
        rootView.findViewById<Button>(R.id.btn_delete).setOnClickListener { onDeleteClick(it) }//点击后执行onDeleteClick()
        rootView.findViewById<Button>(R.id.btn_update_defaults).setOnClickListener { onUpdateDefaultsClick(it) }//点击后执行onUpdateDefaultsClick()
        rootView.findViewById<Button>(R.id.btn_update).setOnClickListener { onUpdateClick(it) }//点击后执行onUpdateClick()
        rootView.findViewById<Button>(R.id.btn_check_vectorized).setOnClickListener { onCheckVectorizedClick(it) }//点击后执行onCheckVectorizedClick()
    }

    private fun onGenerateClick(@Suppress("UNUSED_PARAMETER") v: View) {
        ToastUtil.showToastMessage(requireContext(),"开始执行")
        // isBinderAlive != true covers both a null proxy (null != true) and a dead binder, so
        // either case triggers a rebind and an early return.
        if (service?.asBinder()?.isBinderAlive != true) {
            bindService2()
            ToastUtil.showToastMessage(requireContext(),"服务未连接,请重试")
            LogUtil.d("VectorizeTest", "服务未连接,请重试")
            return
        }
        resultTextView.text = null
        // Catching Throwable also covers RemoteException from the cross-process call. On failure
        // the exception text is shown and the stored token is left unchanged.
        val token = try {
            service?.generateDataToken()
        } catch (e: Throwable) {
            LogUtil.e("VectorizeTest","generateDataToken error: ${e.message}")
            resultTextView.text = e.toString()
            return
        }
        // Stores the token even when it is null or empty; getToken later turns null into "".
        TestActivity.companion.setDataToken(token)

        // The log shows only whether a token exists and masks its value as ***.
        LogUtil.d("VectorizeTest","token: ${if (token.isNullOrEmpty()) "empty" else "***"}")
        ToastUtil.showToastMessage(requireContext(),"生成成功")
    }

    /** 执行向量化操作，使用默认向量化参数。 */
    private fun onVectorizeDefaultsClick(@Suppress("UNUSED_PARAMETER") v: View) {
        if (service?.asBinder()?.isBinderAlive != true) {
            bindService2()
            ToastUtil.showToastMessage(requireContext(),"服务未连接,请重试")
            LogUtil.d("VectorizeTest", "服务未连接,请重试")
            return
        }
        ToastUtil.showToastMessage(requireContext(),"开始执行")
        resultTextView.text = null
        try {
            // Arguments are the token, field C and field B. The result is rendered with a string
            // template, so a null result shows as "null".
            val result = service?.vectorizeWithDefaults(getToken(), readTextC(), readTextB())
            LogUtil.d("VectorizeTest","vectorizeWithDefaults result: $result")
            resultTextView.text = "$result"
        } catch (e: Throwable) {
            LogUtil.e("VectorizeTest","vectorizeWithDefaults error: ${e.message}")
            resultTextView.text = e.toString()
        }
    }

    /** 执行向量化操作，使用自定义参数C、B、A、整数1（默认256）、整数2（默认0）。 */
    private fun onVectorizeClick(@Suppress("UNUSED_PARAMETER") v: View) {
        if (service?.asBinder()?.isBinderAlive != true) {
            bindService2()
            ToastUtil.showToastMessage(requireContext(),"服务未连接,请重试")
            LogUtil.d("VectorizeTest", "服务未连接,请重试")
            return
        }
        ToastUtil.showToastMessage(requireContext(),"开始执行")
        resultTextView.text = null
        try {
            // Argument order is token, C, B, A, then et_int_1 (256 when blank or invalid) and
            // et_int_2 (0 when blank or invalid). updateVectorizedText below uses the same order.
            val rm = service?.vectorize(
            getToken(), readTextC(), readTextB(), readTextA(), readIntWithDefault256(), readIntWithDefault0()
                 )
            LogUtil.d("VectorizeTest","vectorize result: ${rm}")
            resultTextView.text = "$rm"
        } catch (e: Throwable) {
            LogUtil.e("VectorizeTest","vectorize error: ${e.message}")
            resultTextView.text = e.toString()
        }
    }

    /** 删除已向量化的文本。 */
    private fun onDeleteClick(@Suppress("UNUSED_PARAMETER") v: View) {
        if (service?.asBinder()?.isBinderAlive != true) {
            bindService2()
            ToastUtil.showToastMessage(requireContext(),"服务未连接,请重试")
            LogUtil.d("VectorizeTest", "服务未连接,请重试")
            return
        }
        ToastUtil.showToastMessage(requireContext(),"开始执行}")
        resultTextView.text = null
        try {
            // Only the token and field C are sent; fields B and A play no part in deletion.
            val result = service?.deleteVectorizedText(getToken(), readTextC())
            LogUtil.d("VectorizeTest","deleteVectorizedText result: $result")
            resultTextView.text = "$result"
        } catch (e: Throwable) {
            LogUtil.e("VectorizeTest","deleteVectorizedText error: ${e.message}")
            resultTextView.text = e.toString()
        }
    }

    /** 更新已向量化内容，使用默认更新参数。 */
    private fun onUpdateDefaultsClick(@Suppress("UNUSED_PARAMETER") v: View) {
        if (service?.asBinder()?.isBinderAlive != true) {
            bindService2()
            ToastUtil.showToastMessage(requireContext(),"服务未连接,请重试")
            LogUtil.d("VectorizeTest", "服务未连接,请重试")
            return
        }
        ToastUtil.showToastMessage(requireContext(),"开始执行")
        resultTextView.text = null
        try {
            // Takes the same arguments as vectorizeWithDefaults: token, C and B.
            val result = service?.updateVectorizedTextWithDefaults(getToken(),readTextC(), readTextB())
            LogUtil.d("VectorizeTest","updateVectorizedTextWithDefaults result: $result")
            resultTextView.text = "$result"
        } catch (e: Throwable) {
            LogUtil.e("VectorizeTest","updateVectorizedTextWithDefaults error: ${e.message}")
            resultTextView.text = e.toString()
        }
    }

    /** 更新已向量化内容，使用自定义参数。 */
    private fun onUpdateClick(@Suppress("UNUSED_PARAMETER") v: View) {
        if (service?.asBinder()?.isBinderAlive != true) {
            bindService2()
            ToastUtil.showToastMessage(requireContext(),"服务未连接,请重试")
            LogUtil.d("VectorizeTest", "服务未连接,请重试")
            return
        }
        ToastUtil.showToastMessage(requireContext(),"开始执行")
        resultTextView.text = null
        try {
            val result = service?.updateVectorizedText(
                getToken(),readTextC(), readTextB(), readTextA(), readIntWithDefault256(), readIntWithDefault0()
            )
            LogUtil.d("VectorizeTest","updateVectorizedText result: $result")
            resultTextView.text = "$result"
        } catch (e: Throwable) {
            LogUtil.e("VectorizeTest","updateVectorizedText error: ${e.message}")
            resultTextView.text = e.toString()
        }
    }

    /** 检查参数C的文本是否已向量化。 */
    private fun onCheckVectorizedClick(@Suppress("UNUSED_PARAMETER") v: View) {
        if (service?.asBinder()?.isBinderAlive != true) {
            bindService2()
            ToastUtil.showToastMessage(requireContext(),"服务未连接,请重试")
            LogUtil.d("VectorizeTest", "服务未连接,请重试")
            return
        }
        resultTextView.text = null
        try {
            // The isVec == true check makes a null result, such as one from a null proxy, count as
            // not vectorized.
            val isVec = service?.isVectorized(getToken(),readTextC())
            val resultText = if (isVec==true) "已向量化" else "未向量化"
            ToastUtil.showToastMessage(requireContext(),resultText)
            resultTextView.text = resultText
        } catch (e: Throwable) {
            LogUtil.e("VectorizeTest","isVectorized error: ${e.message}")
            resultTextView.text = e.toString()
        }
    }

    /** 从EditText解析整数，解析失败时返回256。 */
    private fun readIntWithDefault256(): Int {
        // "" -> 256, "128" -> 128, "12x" -> 256.
        return rootView.findViewById<EditText>(R.id.et_int_1).text.toString().toIntOrNull() ?: 256
    }

    /** 创建视图，初始化各个UI组件和监听器。 */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // rootView must be set here, because every read helper and setupButtons look up views
        // through it.
        rootView = inflater.inflate(R.layout.fragment_vectorize, container, false)
        resultTextView = rootView.findViewById(R.id.resultTextView)
        distanceEditText = rootView.findViewById<EditText>(R.id.distanceEditText)
        // Shows the current scale before the watcher is attached. This setText therefore does not
        // fire DistanceWatcher and does not overwrite scale.
        distanceEditText.setText(StringSplitter.scale.toString())

        distanceEditText.addTextChangedListener(DistanceWatcher())
        val textView = rootView.findViewById<TextView>(R.id.tokenTextView)
        // Evaluated once per view creation, so generating a token later does not update this label
        // until the view is recreated.
        textView.text = if (getToken().isNotEmpty()) "有token" else "无token"
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding starts before listeners are set. A press that comes before onServiceConnected
        // takes the not-alive branch and requests another bind.
        bindService2()
        setupButtons()
    }
}
