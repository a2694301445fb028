/*
 * Shows an app-upgrade dialog that lets the user download or install a new version, and mirrors
 * the download state held by the activity-scoped MainViewModel. onCreate reads the "evt" argument
 * and fetches the shared view model. onCreateView then sets up the window, inflates the layout,
 * binds views and subscribes to the show-type and progress LiveData. The action button either
 * installs an already-downloaded package or asks the view model to start a download. Because the
 * view model outlives the dialog, reopening it restores the last show type instead of starting
 * over.
 */
package com.syteza.filemanager.upgrade

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.syteza.filemanager.R
import app.upgrade.ApkInstaller
import app.upgrade.UpgradeChecker
import com.syteza.filemanager.model.MainViewModel
import com.syteza.filemanager.utils.ReportHelper
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.net.Networks
import org.koin.androidx.viewmodel.koin.getViewModel
import org.koin.core.context.KoinContextHandler

class UpdateDialogFragment: DialogFragment() {
    /**
     * Dialog states; each one selects a combination of title, button, progress bar and status icon
     * in updateStateViews.
     */
    enum class ShowType {
        NEW_VERSION_INFO, DOWNLOADING, DOWNLOADED, DOWNLOADFAILED
    }
    private var viewModel: MainViewModel? = null
    private lateinit var mRootView: View
    private lateinit var updateDescTextView:TextView
    private lateinit var titleView:TextView
    private  var upgradeReady = false
    private  var upgradeInfo : SelfUpgradeInfo? = null
    private lateinit var installingProgressBar: ProgressBar
    private lateinit var installingProgressTextView: TextView
    /**
     * Defaults to 1 but is replaced in onCreate by the "evt" argument, then forwarded to
     * startDownloadApk.
     */
    private var eventType = 1
    private lateinit var updateTextView: TextView
    private lateinit var iv_state: ImageView

    companion object Factory {
        /**
         * The bundle should carry "evt", because onCreate calls requireArguments and throws when
         * no arguments were set.
         */
        fun newInstance(bundle: Bundle?) = UpdateDialogFragment().apply {
            arguments = bundle
        }
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed while the
     * view model keeps its values.
     */
    private fun observeViewModel() {
        viewModel?.showTypeLiveData?.observe(viewLifecycleOwner){
            // A null show type posted to the LiveData would throw here.
            updateStateViews(it!!)
        }
        viewModel?.progressLiveData?.observe(viewLifecycleOwner){
            updateProgress(it!!)
        }
        // Draws the stored state at once while the view is still being created; if nothing is
        // stored yet, NEW_VERSION_INFO is posted as the starting state.
        if (viewModel?.showTypeLiveData?.getValue()!=null){
            val showType = viewModel?.showTypeLiveData?.getValue()!!
            updateStateViews(showType)
        }else{
            viewModel?.postShowType(ShowType.NEW_VERSION_INFO)
        }

    }

    private fun initViews(){
        // Both values are read once when the view is built, so upgradeReady reflects whether the
        // package was already downloaded at that moment.
        upgradeInfo = viewModel?.upgradeInfoLiveData?.value
        upgradeReady = UpgradeChecker.isDownloaded(upgradeInfo)
        TrackEvents.reportShow(page = "upgrade_window")
        updateDescTextView = mRootView.findViewById(R.id.updateDescTextView)
        titleView = mRootView.findViewById(R.id.newVersionTextView)
        installingProgressBar = mRootView.findViewById(R.id.progressBar)
        installingProgressTextView = mRootView.findViewById(R.id.progressTextView)
        updateTextView =  mRootView.findViewById(R.id.updateTextView)
        iv_state = mRootView.findViewById(R.id.iv_state)
        updateTextView.setOnClickListener {
            if (upgradeReady) {
                TrackEvents.reportClick(entrance = "upgrade")
                installUpgrade()
            } else {
                // The network is checked only before a download; installing a downloaded package
                // needs no connection.
                if (Networks.isNetworkAvailable(context)) {
                    TrackEvents.reportClick(entrance = "upgrade")
                    startDownload()
                } else {
                    ToastUtils.showToast(context, R.string.network_disconnected)
                }
            }
        }

    }

    /**
     * Runs before inflation and relies on the dialog already existing; the MATCH_PARENT height set
     * here is replaced in onResume.
     */
    private fun configureWindow() {
        val window = dialog!!.window
        dialog!!.setCanceledOnTouchOutside(true)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val wlp = window.attributes
        wlp.dimAmount = 0.0f
        wlp.gravity = Gravity.CENTER
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = wlp
    }

    private fun installUpgrade(){
        upgradeInfo?.let {
            ApkInstaller.installUpgrade(context, it)
        }
    }


    /**
     * Each branch sets visibility and text locally; title, button text and description are applied
     * after the when block.
     */
    private fun updateStateViews(showType: ShowType) {
        var infoTitle = ""
        var updateText = ""

        when (showType) {
            ShowType.DOWNLOADING -> {
                infoTitle = getString(R.string.update_downloading_title)
                installingProgressBar.visibility = View.VISIBLE
                installingProgressTextView.visibility = View.VISIBLE
                // Resets the bar to 0% so a retry does not show progress left from the previous
                // attempt.
                installingProgressBar.progress = 0
                installingProgressTextView.text = "0%"
                updateTextView.visibility = View.GONE
                iv_state.visibility = View.GONE
            }

            // With the view model's loading flag set, a finished download closes the dialog and
            // starts installation immediately; otherwise the initial prompt is shown again.
            ShowType.DOWNLOADED -> if (viewModel!!.loading) {
                dismiss()
                installUpgrade()
            } else {
                infoTitle = getString(R.string.new_version, upgradeInfo?.versionName)
                updateText = getString(R.string.update_title)
                installingProgressBar.visibility = View.GONE
                installingProgressTextView.visibility = View.GONE
                iv_state.visibility = View.GONE
                updateTextView.visibility = View.VISIBLE
            }

            // The retry text and the status icon appear only when loading is set; otherwise the
            // dialog falls back to the new-version prompt.
            ShowType.DOWNLOADFAILED -> if (viewModel!!.loading) {
                infoTitle = getString(R.string.update_download_failed_title)
                updateText = getString(R.string.update_retry_title)
                installingProgressBar.visibility = View.GONE
                installingProgressTextView.visibility = View.GONE
                updateTextView.visibility = View.VISIBLE
                iv_state.visibility = View.VISIBLE
            } else {
                infoTitle = getString(R.string.new_version, upgradeInfo?.versionName)
                updateText = getString(R.string.update_title)
                installingProgressBar.visibility = View.GONE
                installingProgressTextView.visibility = View.GONE
                iv_state.visibility = View.GONE
                updateTextView.visibility = View.VISIBLE
            }

            ShowType.NEW_VERSION_INFO -> {
                infoTitle = getString(R.string.new_version, upgradeInfo?.versionName)
                updateText = getString(R.string.update_title)
                installingProgressBar.visibility = View.GONE
                installingProgressTextView.visibility = View.GONE
                iv_state.visibility = View.GONE
                updateTextView.visibility = View.VISIBLE
            }


        }
        // In the DOWNLOADING branch the button text stays empty, but the button is hidden there.
        titleView.text = infoTitle
        updateTextView.text = updateText
        upgradeInfo?.let {
            updateDescTextView.text = it.description
        }
    }


    private fun startDownload(){
        upgradeInfo?.let {
            viewModel?.startDownloadApk(eventType, it)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInt returns 0 when the bundle has no "evt" key.
        eventType = requireArguments().getInt("evt")
        viewModel = KoinContextHandler.get().getViewModel(requireActivity(),
            MainViewModel::class,null,null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        configureWindow()
        mRootView = inflater.inflate(
            R.layout.fragment_update_dialog, container, false)
        initViews()
        observeViewModel()
        return mRootView
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume and fixes the width from a dimension resource with a wrap-content
        // height, overriding the full-height layout set in configureWindow.
        val window = dialog?.window!!
        val width = resources.getDimension(R.dimen.app_upgrade_layout_width).toInt()
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("FirShow", false)
    }

    /**
     * Converts byte counts into a percentage; for example, current 512 and total 2048 give
     * 512*100/2048 = 25, shown as "25%".
     */
    fun updateProgress(progressInfo: MainViewModel.Progress) {
        // A total of zero or less yields 0, which avoids a division by zero before the size is
        // known.
        val currentProgress = if (progressInfo.total > 0) {
            (progressInfo.current * 100 / progressInfo.total).toInt()
        } else {
            0
        }
        // The second argument animates the change instead of jumping straight to the new value.
        installingProgressBar.setProgress(currentProgress, true)
        installingProgressTextView.text = "$currentProgress%"
    }


}
