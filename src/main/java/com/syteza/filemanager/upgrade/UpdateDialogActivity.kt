/*
 * Shows an update dialog that moves between four panels (new version info, downloading,
 * downloaded, download failed), each held in a ViewStub and inflated the first time it is shown.
 * onCreate sets the layout, finds the stubs, then reads a SelfUpgradeInfo and an int "type" from
 * the launching intent to pick the first panel. Choosing to update calls startDownload, which
 * shows the downloading panel and hands a listener to UpgradeChecker. Progress and the final
 * result are posted to the UI thread, where success closes the activity and failure shows the
 * failed panel with a retry button.
 */
package com.syteza.filemanager.upgrade

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.ViewStub
import android.widget.ProgressBar
import android.widget.TextView

import com.syteza.filemanager.R

import app.upgrade.ApkInstaller
import app.upgrade.UpgradeChecker
import app.upgrade.UpgradeDownloader

import com.lenovo.leos.cloud.lcp.common.util.LogUtil

class UpdateDialogActivity : Activity() {
    val viewCache: MutableMap<Int, View> = mutableMapOf()
    private lateinit var newVersionInfoViewStub: ViewStub
    private lateinit var downloadingViewStub: ViewStub
    private lateinit var downloadedViewStub: ViewStub
    private lateinit var downloadFailedViewStub: ViewStub
    /**
     * Each view stays null until its stub is first inflated by showState, and showState hides
     * whichever of them are non-null.
     */
    private var newVersionInfoView: View? = null
    private var downloadingView: View? = null
    private var downloadedView: View? = null
    private var downloadFailedView: View? = null
    private enum class ShowType {
        NEW_VERSION_INFO,
        DOWNLOADING,
        DOWNLOADED,
        DOWNLOADFAILED,
    }

    /**
     * Assigned only when the downloading panel is bound, and startDownload shows that panel before
     * starting the download, so the progress callbacks find these set.
     */
    private lateinit var installingProgressBar: ProgressBar
    private lateinit var installingProgressTextView: TextView
    /**
     * Null when the intent carries no upgrade info, and the activity then finishes.
     */
    private var upgradeInfo: SelfUpgradeInfo? = null

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViewStubs, because findViewById searches the content
        // view.
        setContentView(R.layout.activity_update_dialog)
        initViewStubs()

        val intent: Intent = getIntent()
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        upgradeInfo = SelfUpgradeInfo.fromIntent(intent)
        // The default 0 matches no case in showStateForUpdateType, so a missing extra shows no
        // panel.
        val type: Int = intent.getIntExtra("type", 0)
        showStateForUpdateType(type)
        // The panel is chosen before this check, so with null info a panel can be inflated without
        // its description or title filled in just before the activity finishes.
        if (upgradeInfo == null) {
            finish()
        }
    }

    /**
     * A ViewStub can be inflated only once and throws on a second inflate(). The catch then sets
     * the stub's visibility, which an inflated stub forwards to the view it produced, so the panel
     * reappears without being bound again.
     */
    private fun showState(type: ShowType) {
        when(type) {
            ShowType.NEW_VERSION_INFO -> {
                // Panels that were never inflated are still null, and the safe calls skip them.
                downloadingView?.visibility = View.INVISIBLE
                downloadedView?.visibility = View.INVISIBLE
                downloadFailedView?.visibility = View.INVISIBLE
                try {
                    val view = newVersionInfoViewStub.inflate()
                    bindNewVersionInfoView(view)
                } catch (e: Exception) {
                    newVersionInfoViewStub.visibility = View.VISIBLE
                }
            }
            ShowType.DOWNLOADING -> {
                newVersionInfoView?.visibility = View.INVISIBLE
                downloadedView?.visibility = View.INVISIBLE
                downloadFailedView?.visibility = View.INVISIBLE
                try {
                    val view = downloadingViewStub.inflate()
                    bindDownloadingView(view)
                } catch (e: Exception) {
                    downloadingViewStub.visibility = View.VISIBLE
                }
            }
            ShowType.DOWNLOADED -> {
                newVersionInfoView?.visibility = View.INVISIBLE
                downloadingView?.visibility = View.INVISIBLE
                downloadFailedView?.visibility = View.INVISIBLE
                try {
                    val view = downloadedViewStub.inflate()
                    bindDownloadedView(view)
                } catch (e: Exception) {
                    downloadedViewStub.visibility = View.VISIBLE
                }
            }
            ShowType.DOWNLOADFAILED -> {
                newVersionInfoView?.visibility = View.INVISIBLE
                downloadingView?.visibility = View.INVISIBLE
                downloadedView?.visibility = View.INVISIBLE

                try {
                    val view = downloadFailedViewStub.inflate()
                    bindDownloadFailedView(view)
                } catch (e: Exception) {
                    downloadFailedViewStub.visibility = View.VISIBLE
                }
            }
        }
    }
    // 1: a new version is available, 2: the update is already downloaded
    private fun showStateForUpdateType(type: Int) {
        // Any value other than 1 or 2 leaves every panel hidden.
        when(type) {
            1 -> {
                showState(ShowType.NEW_VERSION_INFO)
            }
            2 -> {
                showState(ShowType.DOWNLOADED)
            }
        }
    }
    private fun initViewStubs() {
        newVersionInfoViewStub = findViewById(R.id.new_version_view_stub)
        downloadingViewStub = findViewById(R.id.downloading_view_stub)
        downloadedViewStub = findViewById(R.id.downloaded_view_stub)
        downloadFailedViewStub = findViewById(R.id.download_failed_view_stub)
    }
    private fun bindNewVersionInfoView(view: View) {
        newVersionInfoView = view
        val tvUpgradeContent = view.findViewById<TextView>(R.id.updateDescTextView)
        val tvNotUpgrade = view.findViewById<TextView>(R.id.notUpdateTextView)
        val tvUpgrade = view.findViewById<TextView>(R.id.updateTextView)


        upgradeInfo?.let {
            // The description is parsed as HTML so its markup is shown styled rather than as raw
            // tags.
            val upgradeInfoStr: Spanned = Html.fromHtml(it.description,Html.FROM_HTML_MODE_LEGACY)
            tvUpgradeContent.setText(upgradeInfoStr)
        }
        tvNotUpgrade.setOnClickListener{

            finish()
        }
        tvUpgrade.setOnClickListener {
            startDownload()
        }
    }
    private fun bindDownloadingView(view: View) {
        downloadingView = view

        // Binding runs only on first inflation, so the bar and text start at 0% only for the first
        // download attempt.
        val app_update_downloading_tv_title = view.findViewById<TextView>(R.id.upgrade_dialog_downloading_tv_title)
        app_update_downloading_tv_title.setText(getString(R.string.zas_app_update_downloading_message))
        installingProgressBar = view.findViewById(R.id.progressBar)
        installingProgressTextView = view.findViewById(R.id.progressTextView)
        installingProgressBar.setProgress(0)
        installingProgressTextView.setText("0%")
    }
    private fun bindDownloadedView(view: View) {
        downloadedView = view
        val tvTitle = view.findViewById<TextView>(R.id.upgrade_dialog_tv_title)
        val tvNotInstall = view.findViewById<TextView>(R.id.upgrade_dialog_tv_not_install)
        val tvInstall = view.findViewById<TextView>(R.id.upgrade_dialog_tv_install)
        upgradeInfo?.let {
            // The version name fills the placeholder in the string resource.
            tvTitle.text = getString(R.string.zui_app_update_downloaded_message, it.versionName)
        }

        tvNotInstall.setOnClickListener { finish() }
        // The installer is started with this activity as context before it finishes.
        tvInstall.setOnClickListener {
            installUpgrade()
            finish()
        }
    }
    private fun installUpgrade() {
        upgradeInfo?.let {
            ApkInstaller.installUpgrade(this, it)
        }
    }
    private fun bindDownloadFailedView(view: View) {
        downloadFailedView = view
        // The failed panel uses the same ids as the downloaded panel, but here the install button
        // retries the download.
        val tvNotInstall = view.findViewById<TextView>(R.id.upgrade_dialog_tv_not_install)
        val tvInstall = view.findViewById<TextView>(R.id.upgrade_dialog_tv_install)

        tvNotInstall.setOnClickListener { finish() }
        tvInstall.setOnClickListener { startDownload() }
    }
    private fun startDownload() {
        // Showing the panel first binds the progress views before any listener callback can touch
        // them.
        showState(ShowType.DOWNLOADING)

        upgradeInfo?.let {

            // Each callback posts its view work with runOnUiThread, so the views are updated on
            // the main thread whatever thread calls the listener.
            UpgradeChecker.startUpgradeCheck(4, it,
                object : UpgradeDownloader.DownloadListener2 {
                    override fun onProgress(current: Long, total: Long) {
                        runOnUiThread {
                            var progress = 0
                            if (total > 0) {
                                // Multiplying before dividing keeps precision, for example current
                                // 512 and total 2048 give 51200 / 2048 = 25; a total of 0 or less
                                // keeps the progress at 0.
                                progress = (current * 100 / total).toInt()
                            }
                            installingProgressBar.setProgress(progress, true)
                            installingProgressTextView.setText("${progress}%")
                        }
                        // The log call sits outside the posted block, so it runs on the listener's
                        // own thread for every callback.
                        LogUtil.d("UpdateDialogActivity", "current: $current, total: $total")
                    }

                    override fun onFinished(success: Boolean) {
                        runOnUiThread {
                            handleDownloadResult(success)
                        }
                    }
                })
        }
    }
    /**
     * On success the activity only closes; installing is left to whatever code handles the
     * finished download.
     */
    private fun handleDownloadResult(success: Boolean) {
        if (success) {
            finish()
        } else {
            showState(ShowType.DOWNLOADFAILED)
        }
    }
}
