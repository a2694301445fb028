/*
 * Supplies ViewPager pages for a list of FileInfo entries copied in at construction.
 * instantiateItem inflates a page and wraps its views in an ItemPhotoView. That object is stored
 * as the tag on the root, cover and play-icon views, so listeners and getItemPosition can find it.
 * It then attaches click handlers, binds, and adds the page. Binding loads each file with Glide
 * into a PhotoView; for video files it also shows a play icon and a default cover. A cover tap
 * toggles the fragment's full-screen mode, and a play-icon tap opens the video through the
 * fragment.
 */
package com.syteza.filemanager.adapter

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.syteza.filemanager.R
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.GalleryFragment
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.widget.PhotoView

internal class GalleryPagerAdapter(
    context: Context,
    fragment: GalleryFragment,
    files: ArrayList<FileInfo>?
) : PagerAdapter() {

    private val context: Context
    private val fragment: GalleryFragment
    private var files: ArrayList<FileInfo> = ArrayList()
    private var pendingRefresh = false
    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * reach the pager. A null list gives zero pages.
     */
    init {
        this.context = context
        this.fragment = fragment
        if (files != null) this.files.addAll(files)
    }


    // 结果未被使用，始终返回false
    private fun containsFile(file: FileInfo?): Boolean {
        if (file != null) this.files!!.contains(file)
        return false
    }

    fun getFileAt(position: Int): FileInfo? {
        return if (files != null && files!!.size >= position) files!![position] else null
    }

    fun loadImage(photoView: PhotoView, file: FileInfo) {
        // Returns early once the hosting activity is finishing or destroyed, because Glide refuses
        // to start a load for a destroyed activity.
        if ((context is Activity) && ((context as Activity).isFinishing || (context as Activity).isDestroyed)) return
        Glide.with(context).asBitmap().load(file.filePath).format(DecodeFormat.PREFER_ARGB_8888).into(photoView)
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Each page object is its inflated root view, which is also why isViewFromObject compares
        // by identity.
        container.removeView(obj as View)
    }


    override fun finishUpdate(container: ViewGroup) {
        super.finishUpdate(container)
        // Cleared at the end of every update pass. While it is true, getItemPosition returns
        // POSITION_NONE for every page.
        pendingRefresh = false
    }

    override fun getCount(): Int {
        return files!!.size
    }

    override fun getItemPosition(obj: Any): Int {
        // A view stays in place only if its tag is an ItemPhotoView with a non-null file that
        // containsFile does not report. Every other view gets POSITION_NONE, so ViewPager destroys
        // and recreates it on notifyDataSetChanged.
        if (!pendingRefresh && obj is View) {
            val tag: Any? = obj.tag
            if (tag is ItemPhotoView) {
                val view: Any? = obj.tag
                if (((view as ItemPhotoView).file != null)
                    && (!containsFile((obj.tag as ItemPhotoView).file))
                ) {
                    return PagerAdapter.POSITION_UNCHANGED
                }
            }
        }
        return PagerAdapter.POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val rootView: View = LayoutInflater.from(context).inflate(R.layout.homepage_gallery_view, container, false)
        val file = this.getFileAt(position)
        val itemGallery = ItemPhotoView.create(this, rootView, position, file)

        val coverView = itemGallery?.coverView
        if(coverView != null){
            // Each listener keeps its own lastClickTime. The time is updated even when a click is
            // ignored, so a rapid series blocks itself. With a 300 ms timeout, clicks at 0, 200
            // and 400 ms toggle only once, at 0.
            coverView.setOnClickListener(object : View.OnClickListener {
                private var lastClickTime: Long = 0;
                private val tapTimeout = ViewConfiguration.getDoubleTapTimeout()

                override fun onClick(v: View?) {
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - lastClickTime > tapTimeout) {
                        val tag = v?.tag
                        var just = if (tag is ItemPhotoView) (tag as ItemPhotoView?) else null
                        // Only a view tagged by ItemPhotoView.create toggles full screen; create
                        // tags coverView.
                        if (just != null) {
                            AppLogger.debug("GalleryPagerAdapter","photoView click")
                            fragment.toggleFullscreen()
                        }
                    }else{
                        AppLogger.debug("GalleryPagerAdapter","photoView click TapTimeout")
                    }
                    lastClickTime = currentTime
                }
            })
        }

        val playIcon = itemGallery?.playIcon
        if(playIcon != null){
            playIcon.setOnClickListener(object : View.OnClickListener {
                private var lastClickTime: Long = 0;
                private val tapTimeout = ViewConfiguration.getDoubleTapTimeout()

                override fun onClick(v: View?) {
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - lastClickTime > tapTimeout) {
                        // Acts only when the clicked view is an ImageView carrying an
                        // ItemPhotoView tag and the item's path is a video. Any other click is
                        // ignored silently.
                        if (v is ImageView && v.tag is ItemPhotoView) {
                            AppLogger.debug("GalleryPagerAdapter","videoCover click")
                            if(FileUtils.isVideoFile(itemGallery.file!!.filePath)) {
                                fragment.openVideoFile(itemGallery.file!!.filePath)
                            }
                        }
                    }else{
                        AppLogger.debug("GalleryPagerAdapter","videoCover click TapTimeout")
                    }
                    lastClickTime = currentTime
                }
            })
        }

        // Binding runs after both listeners are attached and before the page is added to the
        // container.
        itemGallery?.bind()

        container.addView(rootView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        // getItemPosition reads this tag to reach the page's ItemPhotoView.
        rootView.tag = itemGallery
        return rootView
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    /**
     * Holds one page's views and its file. create fills the fields and must run before bind, which
     * sets visibility and starts the load.
     */
    internal class ItemPhotoView(
        private val adapter: GalleryPagerAdapter,
        private val position: Int
    ) {
        private var progressView: View? = null
        var photoView: PhotoView? = null
        var coverView: View? = null
        var file: FileInfo? = null
        var playIcon: View? = null

        private fun hideViews() {
            photoView?.visibility = View.GONE
            coverView?.visibility = View.GONE
            playIcon?.visibility = View.GONE
        }


        fun bind() {
            progressView?.visibility = View.GONE
            if (file != null) {
                // A video page disables zoom, shows the play icon and sets the default video
                // cover. An image page enables zoom and clears the cover. Both paths then pass the
                // file to adapter.loadImage.
                if (FileUtils.isVideoFile(file!!.filePath)) {
                    playIcon?.visibility = View.VISIBLE
                    photoView?.setZoomEnabled(false)
                    photoView?.setCoverBitmap(BitmapFactory
                        .decodeResource(ContextUtil.getContext().getResources(), R.mipmap.videopre_default))
                }else {
                    playIcon?.visibility = View.GONE
                    photoView?.setZoomEnabled(true)
                    photoView?.setCoverBitmap(null)
                }
                adapter.loadImage(photoView!!, file!!)
            } else {
                AppLogger.debug("GalleryPagerAdapter", "startLoading imageinfo null")
                // With no file there is nothing to load, so the photo, cover and play icon are
                // hidden and the page stays blank.
                this.hideViews()
            }
        }

        override fun toString(): String {
            return "position $position image $file"
        }

        companion object {
            /**
             * Every !! here throws if the layout lacks R.id.image, R.id.cover or R.id.playIcon.
             * The root, cover and play-icon tags all point to the same ItemPhotoView, and
             * setMaxScale(6f) caps zoom at six times.
             */
            fun create(adapter: GalleryPagerAdapter, rootView: View, position: Int, file: FileInfo?): ItemPhotoView {
                val itemPhotoView = ItemPhotoView(adapter, position)
                rootView.tag = itemPhotoView
                itemPhotoView.photoView = rootView.findViewById<PhotoView?>(R.id.image)
                itemPhotoView.coverView = rootView.findViewById<View?>(R.id.cover)
                itemPhotoView.coverView!!.tag = itemPhotoView
                itemPhotoView.photoView!!.setMaxScale(6f)
                itemPhotoView.playIcon = rootView.findViewById<View?>(R.id.playIcon)
                itemPhotoView.playIcon!!.tag = itemPhotoView
                itemPhotoView.file = file
                return itemPhotoView
            }
        }
    }
}
