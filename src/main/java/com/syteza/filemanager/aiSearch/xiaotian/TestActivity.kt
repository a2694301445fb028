/*
 * A manual test screen that binds to SearchService and drives its calls from buttons. Binding
 * starts in onCreate, and once onServiceConnected stores the proxy and registers the download
 * callback, each button sends a search phrase or the same sample file JSON and logs the reply.
 * Other buttons open the xiaotianSearch.do deep link with pageType 0 to 4, adding a keywords or
 * fileInfo extra.
 */
package com.syteza.filemanager.aiSearch.xiaotian

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.utils.ToastUtil
import aidl.IDownloadCallback
import aidl.ISearchCallback

class TestActivity : AppCompatActivity() {

    /**
     * Sample record for one file on a device, with ids, path, size, type, modification time in
     * milliseconds, search source and similarity; the file-info, thumbnail, download-state and
     * page 2 to 4 buttons all use it.
     */
    private val fileInfoJson =
        """{"deviceId":"mItQ+0yr+tliRtxBbuvhSw\u003d\u003d","downloadId":"mItQ+0yr+tliRtxBbuvhSw\u003d\u003d/storage/emulated/0/DCIM/Camera/aaaa.jpg","fileId":"mItQ+0yr+tliRtxBbuvhSw\u003d\u003d_/storage/emulated/0/DCIM/Camera/aaaa.jpg","fileName":"aaaa.jpg","filePath":"/storage/emulated/0/DCIM/Camera/aaaa.jpg","fileSize":2444899,"fileType":2,"modifiedTimeMillis":1718419629000,"searchSource":"8","similarity":0.0}
"""

    /**
     * Null until onServiceConnected runs, so each ?. call in the button handlers is skipped before
     * binding completes.
     */
    var service: ISearchService? = null

    private val downloadCallback = object : IDownloadCallback {
        override fun onDownloadProgress(id: String?, progress: Int) {
            LogUtil.d("jdoe", "downloadProgress: id: $id  progress: $progress")
        }

        override fun onDownloadFinished(id: String?, isSuccess: Boolean, errorCode: String?) {
            LogUtil.d(
                "jdoe",
                "downloadComplete: id: $id  isSuccess: $isSuccess  errorCode: $errorCode"
            )
        }

        // Callbacks report the connected service's binder as their own
        override fun asBinder(): IBinder {
            return service as IBinder
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            service = ISearchService.Stub.asInterface(binder)
            LogUtil.d("jdoe", "connect")
            // Registration happens only here, after the proxy exists, so download progress is
            // logged only after connection.
            service?.registerCallback(downloadCallback)
        }

        override fun onServiceDisconnected(name: ComponentName) {

        }

    }

    /**
     * Created as a field because activity-result launchers must be registered before the activity
     * starts; only the pageType=1 button launches through it.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val resultCode = it.resultCode

        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.test_activity)
        // BIND_AUTO_CREATE starts SearchService if needed; the connection arrives later, not
        // within onCreate.
        bindService(Intent(this, SearchService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)

        findViewById<Button>(R.id.search).setOnClickListener {
            // Sends a natural-language query; the result string comes back through this callback
            // and is only logged.
            service?.searchKey("名称为aaa的文件", object : ISearchCallback {
                override fun onSearchResult(result: String) {
                    LogUtil.d("jdoe", "search result: $result")
                }

                override fun asBinder(): IBinder {
                    return service as IBinder
                }
            })
        }

        findViewById<Button>(R.id.showFileInfo).setOnClickListener {
            // Parses the JSON locally just to log it, then passes the raw string rather than the
            // parsed model to the service.
            LogUtil.d("jdoe", "file: ${SearchResponseFileModel.fromJson(fileInfoJson)}")
            service?.showFileInfo(fileInfoJson)
        }

        findViewById<Button>(R.id.thumbnail).setOnClickListener {
            service?.getRemoteThumbnail(fileInfoJson, object : IThumbnailCallback {
                override fun onThumbnailResult(path: String?, json: String?, isSuccess: Boolean) {
                    LogUtil.d("jdoe", "thumbnail: $path $json  $isSuccess")
                }

                override fun asBinder(): IBinder {
                    return service as IBinder
                }
            })
        }

        findViewById<Button>(R.id.downloadState).setOnClickListener {
            // Comparing with true makes an unconnected service count the same as not downloaded.
            ToastUtil.showToastMessage(
                this,
                if (service?.isDownloaded(fileInfoJson) == true) "已下载" else "未下载"
            )
        }

        // The pageType query value selects the page; this one carries no extra, and its result
        // returns to resultLauncher.
        findViewById<Button>(R.id.page1).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(
                "filemanager://ptn/xiaotianSearch.do?pageType=1"
            )
            resultLauncher.launch(intent)
        }

        findViewById<Button>(R.id.page2).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(
                "filemanager://ptn/xiaotianSearch.do?pageType=2"
            )
            // Pages 2, 3 and 4 each receive the same sample file JSON under the fileInfo extra.
            intent.putExtra("fileInfo", fileInfoJson)
            startActivity(intent)
        }

        findViewById<Button>(R.id.page3).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(
                "filemanager://ptn/xiaotianSearch.do?pageType=3"
            )
            intent.putExtra("fileInfo", fileInfoJson)
            startActivity(intent)
        }

        findViewById<Button>(R.id.page0).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(
                "filemanager://ptn/xiaotianSearch.do?pageType=0"
            )
            // The keywords JSON filters by registration ids, device ids including CLOUD_DISK and
            // LOCAL, and device type, with aaa as the keyword.
            intent.putExtra("keywords","{\"deRegIds\":[\"ALL\"],\"deviceIds\":[\"X3ac9ssQuwPK8ErIWic0tQ\\u003d\\u003d\",\"CLOUD_DISK\",\"LOCAL\"],\"deviceType\":[\"ALL\"],\"keyword\":\"aaa\"}")
            startActivity(intent)
        }

        findViewById<Button>(R.id.page4).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(
                "filemanager://ptn/xiaotianSearch.do?pageType=4"
            )
            intent.putExtra("fileInfo", fileInfoJson)
            startActivity(intent)
        }
    }
}
