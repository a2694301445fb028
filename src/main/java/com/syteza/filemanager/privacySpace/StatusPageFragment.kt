/*
 * Switches a content area between loading, load-failed, empty and no-message states, and in
 * portrait keeps the message vertically centred on the screen. setStatus records the requested
 * state and applies it only while the fragment is resumed, so onResume replays it. Each state
 * hides the other two views and shows one. The empty and load-failed views come from ViewStubs
 * inflated on first show. Their text, images and listeners are stored in fields beforehand and
 * copied in when the stub is bound. In portrait, every global layout emits the root height into
 * heightFlow, whose collector recomputes the height of the bottom spacer.
 */
package com.syteza.filemanager.privacySpace

import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.widget.LoadingView

import com.syteza.filemanager.utils.net.Networks
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.conflate

/**
 * Status page that shows the loading, load-failed and empty states.
 **/
class StatusPageFragment : Fragment() {
    /**
     * Shown with VISIBLE and hidden with INVISIBLE, so it keeps its layout space even while
     * another state is displayed.
     */
    private lateinit var loadingView: LoadingView

    private lateinit var loadFailedViewStub: ViewStub
    /**
     * Null until the first ERROR state inflates the stub; after that the stub can no longer
     * inflate, so later shows go through the stub's visibility instead.
     */
    private var loadFailedView: View? = null

    private lateinit var emptyViewStub: ViewStub
    /**
     * Null until the first EMPTY state inflates the stub; the empty setters use this null check to
     * tell whether the bound empty views exist yet.
     */
    private var emptyView: View? = null
    /**
     * Pixels reserved at the top. adjustOffsetViews subtracts it from the view height and then
     * adds it back onto the bottom spacer.
     */
    private var topInset = 0
    private var heightListener:((Int) -> Unit)? = null

    /**
     * Runs on every layout pass of the root view. Each pass launches a coroutine that waits until
     * the fragment is resumed, so heights are emitted only in that state.
     */
    private val onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener =
        ViewTreeObserver.OnGlobalLayoutListener {
            lifecycleScope.launchWhenResumed {
                view?.let { heightFlow.emit(it.height) }
            }
        }

    private lateinit var bottomOffsetView:View
    private lateinit var topOffsetView:View
    /**
     * Only portrait needs live height tracking; in landscape, onViewCreated sets the spacers once.
     */
    private fun addLayoutListener() {
        if(!isPortrait()) return
        view?.viewTreeObserver?.addOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    /**
     * Started only from onViewCreated in portrait. conflate lets a burst of layout passes collapse
     * to the latest height, so a backlog is handled with one recomputation.
     */
    private fun addObserverForHeightAndWindowInsetFlow() {
        lifecycleScope.launchWhenStarted {
            heightFlow
                .conflate()
                .collect { len ->
                    LogUtil.d("StatusPageFragment", "change: $len")
                    adjustOffsetViews()
                }

        }
    }
    private fun adjustOffsetViews(){
        // Returns without change when there is no view, for example after the view is destroyed.
        val viewHeight = view?.height?:return
        val select = isPortrait()
        if(select){
            val screenSize = DeviceDisplayUtils.getScreenSize(requireContext())
            val screenContentHeight = screenSize.y
            // Half of the screen height left over after the content (view height minus topInset),
            // plus topInset. For example, screen 2000, view 1600 and inset 100 give (2000 - 1500)
            // / 2 + 100 = 350. A view of 2300 with no inset gives -150, which hides the spacer.
            val dis = (screenContentHeight - (viewHeight - topInset)) / 2 + topInset
            if(dis <= 0){
                bottomOffsetView.visibility = View.GONE
            }else{
                val layoutParams = bottomOffsetView.layoutParams as ConstraintLayout.LayoutParams
                // Skips when nothing changed. Assigning layoutParams requests another layout,
                // which fires the global layout listener again, so this check is what ends the
                // height cycle.
                if (layoutParams.height == dis && bottomOffsetView.visibility == View.VISIBLE) return
                layoutParams.height = dis
                bottomOffsetView.layoutParams = layoutParams
                bottomOffsetView.visibility = View.VISIBLE
                // The listener is told only when a new positive offset is applied, never when the
                // spacer is hidden.
                heightListener?.invoke(dis)
                LogUtil.d("StatusPageFragment","dis: $dis, viewHeight: $viewHeight  screenContentHeight: $screenContentHeight ${emptyView?.height} ")
            }
        }else if(DeviceDisplayUtils.isPadDevice(this.requireContext())) {
            bottomOffsetView.visibility = View.GONE
        }else{
            bottomOffsetView.visibility = View.GONE
            topOffsetView.visibility = View.VISIBLE
        }
    }

    /**
     * Created with no replay, so a height emitted while no collector is active is dropped rather
     * than delivered later.
     */
    private val heightFlow: MutableSharedFlow<Int> = MutableSharedFlow()

    private lateinit var emptyImageView: ImageView
    private lateinit var emptyTitleView: TextView
    private lateinit var emptyDetailTextView: TextView
    private lateinit var emptyReloadButton: AppCompatButton

    private lateinit var errorImageView: ImageView
    private lateinit var errorTitleTextView: TextView
    private lateinit var errorDetailTextView: TextView
    private lateinit var errorActionButton: TextView

    private var errorTitle: String? = null
    private var errorDetail: String? = null
    private var errorAction: String? = null
    private var errorActionListener: (() -> Unit)? = null

    private var emptyImageDrawable: Drawable? = null
    private var emptyTitle: String? = null
    private var emptyDetail: String? = null
    private var emptyActionListener: (() -> Unit)? = null
    private var reloadVisible = false

    /**
     * Kept even when not resumed so onResume can replay the last requested state; starts as NONE,
     * with every view hidden.
     */
    private var status: Status = Status.NONE
    companion object

    /**
     * set the empty action listener
     */
    fun setEmptyActionListener(listener: () -> Unit) {
        this.emptyActionListener = listener
    }

    /**
     * set the empty detail content
     */
    fun setEmptyDetail(detail: String) {
        // Stored for the first inflation, and also applied at once if the empty views are already
        // bound. The other empty setters and setReloadVisible follow the same store-then-apply
        // rule.
        emptyDetail = detail

        if (emptyView != null) {
            emptyDetailTextView.text = detail
        }
    }

    /**
     * set the empty image drawable
     */
    fun setEmptyImage(drawable: Drawable) {
        emptyImageDrawable = drawable

        if (emptyView != null) {
            emptyImageView.setImageDrawable(drawable)
        }
    }

    /**
     * Read only by the portrait branch of adjustOffsetViews, so a new inset takes effect at the
     * next portrait offset computation.
     */
    fun setTopInset(inset:Int){
        topInset = inset
    }
    /**
     * set the empty title content
     */
    fun setEmptyTitle(title: String) {
        emptyTitle = title

        if (emptyView != null) {
            emptyTitleView.text = title
        }
    }

    /**
     * Stored only and read at click time, so it may be set before or after the load-failed view is
     * inflated.
     */
    fun setErrorActionListener(listener: () -> Unit) {
        errorActionListener = listener
    }

    /**
     * Receives each newly applied bottom spacer height, in pixels.
     */
    fun setHeightListener(listener:(Int)->Unit){
        heightListener = listener
    }
    /**
     * set the status for fragment
     */
    fun setStatus(status: Status) {
        this.status = status
        // Before resume, only the field is updated; onResume calls this again with the stored
        // value.
        if(!isResumed)return
        when (status) {
            Status.LOADING -> {
                hideLoadFailedView()
                hideEmptyView()
                showLoading()
            }

            Status.EMPTY -> {
                hideLoadFailedView()
                hideLoading()
                showEmptyView()
            }

            Status.ERROR -> {
                hideLoading()
                hideEmptyView()
                showLoadFailedView()
            }

            Status.NONE -> {
                hideLoading()
                hideEmptyView()
                hideLoadFailedView()
            }

            else -> Unit
        }
    }

    private fun showLoading() {
        loadingView.visibility = View.VISIBLE
        loadingView.startLoading()
    }

    private fun hideLoading() {
        loadingView.visibility = View.INVISIBLE
        loadingView.stopLoading()
    }

    private fun bindViews(view: View) {
        this.loadingView = view.findViewById(R.id.loadingView)

        this.loadFailedViewStub = view.findViewById(R.id.loadFailedViewStub)
        this.emptyViewStub = view.findViewById(R.id.emptyViewStub)
        this.topOffsetView = view.findViewById(R.id.topOffsetView)
        this.bottomOffsetView = view.findViewById(R.id.bottomOffsetView)

    }

    private fun bindEmptyViews(view: View) {
        this.emptyImageView = view.findViewById(R.id.emptyImageView)
        this.emptyTitleView = view.findViewById(R.id.emptyTitleTextView)
        this.emptyDetailTextView = view.findViewById(R.id.emptyDetailTextView)

        this.emptyReloadButton = view.findViewById(R.id.reloadButton)
        this.emptyReloadButton.visibility = if (this.reloadVisible) View.VISIBLE else View.GONE
        this.emptyReloadButton.setOnClickListener { this.emptyActionListener?.invoke() }

        this.emptyImageDrawable?.let { this.emptyImageView.setImageDrawable(it) }
        this.emptyTitle?.let { this.emptyTitleView.text = it }
        this.emptyDetail?.let { this.emptyDetailTextView.text = it }
    }

    private fun showEmptyView() {
        try {
            // The first call inflates the stub and binds the stored content. On later calls,
            // inflate throws because the stub has left its parent, and setting the stub's
            // visibility then shows the view it already inflated.
            this.emptyView = emptyViewStub.inflate()
            bindEmptyViews(this.emptyView!!)
        } catch (e: Exception) {
            emptyViewStub.visibility = View.VISIBLE
        }
    }

    private fun hideEmptyView() {
        emptyView?.visibility = View.INVISIBLE
    }

    private fun bindLoadFailedViews(view: View) {
        this.errorImageView = view.findViewById(R.id.empty_view_hint)
        this.errorTitleTextView = view.findViewById(R.id.empty_view_text_hint)
        (errorImageView.layoutParams as? ConstraintLayout.LayoutParams)?.topMargin = 0
        this.errorTitle?.let { this.errorTitleTextView.text = it }
        this.errorDetail?.let { this.errorDetailTextView.text = it }
        this.errorActionButton = view.findViewById(R.id.btnReload)
        this.errorAction?.let {
            this.errorActionButton.text = it
        }

        // The listener is read at click time, so a later setErrorActionListener still takes
        // effect.
        this.errorActionButton.setOnClickListener { this.errorActionListener?.invoke() }

        val networkSettingsTv = view.findViewById<AppCompatButton>(R.id.tv_network_settings)

        networkSettingsTv.setOnClickListener {
            Networks.opentNetworkSettingActivity(context)
        }
    }

    private fun showLoadFailedView() {
        try {
            this.loadFailedView = loadFailedViewStub.inflate()
            bindLoadFailedViews(this.loadFailedView!!)

            // Setting a click listener makes the view clickable, so taps on it do not reach the
            // views underneath.
            this.loadFailedView!!.setOnClickListener {
                // intentionally empty: consumes clicks on the load-failed view
            }
        } catch (e: Exception) {
            loadFailedViewStub.visibility = View.VISIBLE
        }
    }

    private fun hideLoadFailedView() {
        loadFailedView?.visibility = View.INVISIBLE
    }

    fun setReloadVisible(x: Boolean) {
       reloadVisible = x

        if (emptyView != null) {
            emptyReloadButton.visibility = if (reloadVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * create the view
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Binds the loading view, both stubs and both spacers before onViewCreated can call
        // adjustOffsetViews.
        val view = inflater.inflate(R.layout.layout_content_message, null)
        bindViews(view)
        return view
    }

    private fun removeLayoutListener() {
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(onGlobalLayoutListener)
    }
    private fun isPortrait(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Detaches the layout listener; it is attached again only in onStart.
     */
    override fun onPause() {
        super.onPause()
        removeLayoutListener()
    }
    override fun onResume() {
        super.onResume()

        // refresh the status when the fragment is resumed
        setStatus(status)
    }

    override fun onStart() {
        super.onStart()
        addLayoutListener()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Portrait waits for the collector to size the spacer from real heights. Landscape only
        // toggles spacer visibility, so it is set once here.
        if(isPortrait()) {
            addObserverForHeightAndWindowInsetFlow()
        }else{
            adjustOffsetViews()
        }
    }
}
