/*
 * Runs small HTTP checks from four buttons: a GET, a form POST, a download that can be paused and
 * resumed, and uploads. onCreate binds the views and routes every click to onClick, which picks a
 * test by view id. Each test builds its request with the OkHttpFacade builder and reports back
 * through callbacks that either rewrite a button label or show a Snackbar. mContainer, mBtnUpload
 * and mBtnDownload are lateinit and are only set in onCreate, so every handler depends on onCreate
 * having run first. Download state is held by DownloadManager under the URL, and toggleDownload
 * reads it back.
 */
package com.syteza.filemanager.httptest

import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.material.snackbar.Snackbar
import com.lenovo.aifileservice.R
import com.syteza.net.cache.CacheMode
import com.syteza.net.model.HttpParams
import com.syteza.net.model.HttpProgress
import com.syteza.net.model.HttpResponse
import com.syteza.net.request.base.Request
import download.DownloadListener2
import com.syteza.net.OkHttpFacade
import manager.BatteryOptimizationUtil
import manager.DownloadManager
import com.syteza.net.server.upload.UploadListener
import com.lenovo.lps.reaper.sdk.util.Logger
import com.syteza.filemanager.httptest.TestCallback as Callback
import java.io.File

/**
 * The activity implements View.OnClickListener itself, so onCreate can pass this to each button's
 * setOnClickListener.
 */
class NetTestActivity: FragmentActivity(), View.OnClickListener {

    /**
     * This is the Snackbar anchor for showMessage.
     */
    private lateinit var mContainer: ConstraintLayout

    /**
     * Unlike the GET and POST buttons, these are kept as fields because their callbacks rewrite
     * the labels to show progress.
     */
    private lateinit var mBtnUpload: Button
    private lateinit var mBtnDownload: Button

    /**
     * Registers a task with DownloadManager under url that wraps a File GET tagged with this
     * activity. It derives the target path with buildFilePath, attaches a listener that mirrors
     * progress onto mBtnDownload, and then starts the task with start2.
     */
    private fun startDownload(url: String) {
        DownloadManager.request(url, OkHttpFacade.get<File>(url).tag(this))
            .buildFilePath()
            .addListener(object: DownloadListener2(url){
                override fun onStart(progress: HttpProgress?) {
                    mBtnDownload.text = "下载中..."
                }

                // Sizes are turned into human-readable strings, and the label is only rewritten
                // while status equals 2. progress must not be null, because the !! throws
                // otherwise.
                override fun onProgress(progress: HttpProgress?) {
                    val currentSize = Formatter.formatFileSize(applicationContext, progress?.currentSize!!)
                    val totalSize = Formatter.formatFileSize(applicationContext, progress.totalSize)
                    if (progress.status == 2) {
                        mBtnDownload.text = String.format("下载中...%s/%s", currentSize, totalSize)
                    }
                }

                override fun onFinish(file: File?, progress: HttpProgress?) {
                    mBtnDownload.text = "下载完成"
                    showMessage("下载成功：" + progress?.filePath)
                }

                // The error message goes only to Logger and is not shown to the user.
                override fun onError(progress: HttpProgress?) {
                    mBtnDownload.text = "下载出错"
                    Logger.log(" mProgress == " + progress?.exception?.message)
                }
            }).start2();
    }


    /**
     * A null view, or an id not listed here, does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btnGet -> testGetRequest()
            R.id.btnPost -> testPostRequest()
            R.id.btnDownload -> toggleDownload()
            R.id.btnUpload -> testUploadRequest()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setContentView must come before the findViewById calls, or they find no views to assign.
        setContentView(R.layout.activity_nettest)
        mContainer = findViewById(R.id.container)
        val btnGet = findViewById<Button>(R.id.btnGet)
        btnGet.setOnClickListener(this)
        val btnPost = findViewById<Button>(R.id.btnPost)
        btnPost.setOnClickListener(this)

        mBtnUpload = findViewById<Button>(R.id.btnUpload)
        mBtnUpload.setOnClickListener(this)
        mBtnDownload = findViewById<Button>(R.id.btnDownload)
        mBtnDownload.setOnClickListener(this)
    }

    /**
     * If url has no existing task, a new download starts. Otherwise the status decides: 0, 3 or 4
     * starts the task, 2 pauses it and relabels the button, 5 restarts it, and any other value
     * does nothing.
     */
    fun toggleDownload() {
        val url = ""
        val task = DownloadManager.getInstance().getTask(url)
        if (task == null) {
            // Thread.run() executes the block on the calling thread, so no new thread is started
            // here.
            Thread {
                startDownload(url)
            }.run()
            return
        }
        when (task.getProgress().status) {
            0, 3, 4 -> Thread {
                task.start2()
            }.run()

            2 -> {
                mBtnDownload.setText("暂停")
                task.pause()
            }

            5 -> Thread {
                task.restart2()
            }.run()
        }

    }


    /**
     * The body is cast to TestResponse and its results to a TestModel list. The first item's desc
     * is shown, or the default text when the list is null or empty.
     */
    fun testGetRequest() {
        OkHttpFacade
            .get<String>("http://gank.io/api/data/Android/20/1")
            .cacheMode(CacheMode.NO_CACHE)
            .execute<Any>(object : Callback<Any>() {
                override fun onSuccess(response: HttpResponse<Any>?) {

                    val testResponse = response?.body() as TestResponse<*>?
                    val result = testResponse?.results as List<TestModel>?
                    Logger.log(" test_get result : $result")
                    var desc: String? = "empty"
                    if (result != null && result.isNotEmpty()) {
                        desc = result[0].desc
                    }
                    showMessage("请求成功 \n desc : $desc")
                }

                // The response must carry an exception with a message, or the !! throws.
                override fun onError(response: HttpResponse<Any>?) {
                    showMessage(response?.exception?.message!!.toString())
                }
            });
    }

    /**
     * Sends a POST with one header and three form params. onError only delegates to Callback's
     * onError, and onSuccess ignores the response.
     */
    fun testPostRequest() {
        val url = "url";
        OkHttpFacade
            .post<String>(url)
            .tag(this)
            .headers("header1", "headerValue1")
            .params("param1", "paramValue1")
            .params("param2", "paramValue2")
            .params("param3", "paramValue3")
            .execute(object : Callback<Any>(){

                override fun onError(response: HttpResponse<Any>?) {
                    super.onError(response)
                }

                override fun onSuccess(response: HttpResponse<Any>?) {

                }
            })
    }

    /**
     * Anchoring on mContainer means this may only be called after onCreate.
     */
    fun showMessage(msg: String) {
        val snackBar: Snackbar = Snackbar.make(mContainer, msg, Snackbar.LENGTH_SHORT)
        snackBar.show()
    }

    /**
     * Two uploads are set up one after the other. The first is a multipart POST whose callbacks
     * drive mBtnUpload's label. The second is built by BatteryOptimizationUtil with extra
     * HttpParams, then saved, given a listener and started.
     */
    fun testUploadRequest() {
        val filePath = "filePath";
        val url = "upload url";
        // The list is passed as is to addFileParams_2 under the key file.
        val fileList = mutableListOf<File?>()


        OkHttpFacade.post<String>(url).tag(this)
            .headers("header1", "headerValue1")
            .headers("header2", "headerValue2")
            .params("param1", "paramValue1")
            .params("param2", "paramValue2")
            .addFileParams_2("file", fileList)  // multiple files
            .execute(object : Callback<TestResponse<TestModel>>(){
                override fun onError(response: HttpResponse<TestResponse<TestModel>>?) {
                    mBtnUpload.text = "上传出错"
                }
                override fun onSuccess(response: HttpResponse<TestResponse<TestModel>>?) {
                    mBtnUpload.text = "上传完成"
                }

                override fun onStart(request: Request<TestResponse<TestModel>, out Request<Any, Request<*, *>>>?) {
                    mBtnUpload.text = "上传中..."
                }

                // progress must not be null for the !! to pass, and sizes are formatted as in the
                // download listener.
                override fun uploadProgress(progress: HttpProgress?) {
                    val currentSize =
                        Formatter.formatFileSize(applicationContext, progress?.currentSize!!)
                    val totalSize =
                        Formatter.formatFileSize(applicationContext, progress.totalSize)
                    mBtnUpload.text = String.format("上传中...%s\$1/%s\$2", currentSize, totalSize)
                }

            })

        // The same filePath serves both as the first argument and as the File to send. params,
        // save and register are chained before start.
        BatteryOptimizationUtil.request(filePath, "url", File(filePath))
            .params(HttpParams().put("param1", "value1").put("param2", "value2"))
            .save()
            .register(object: UploadListener<File>("url"){
                override fun onStart(mProgress: HttpProgress?) {

                }

                override fun onProgress(progress: HttpProgress?) {

                }

                override fun onUpdate(mProgress: HttpProgress?) {

                }

                override fun onFinish(file: File?, mProgress: HttpProgress?) {

                }

                override fun onError(mProgress: HttpProgress?) {
                }

            }).start()
    }
}
