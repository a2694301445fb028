/*
 * Shows a settings list with one row per file type, where each row holds the app chosen to open
 * that type, and lets the user change that choice. The records are loaded from a preference DAO
 * and first seeded with eight types if storage is empty. Records whose app package is no longer
 * installed are then cleared. Next the fragment asks a shared StorageViewModel for one sample file
 * per type, and each row is enabled only if such a file exists. Tapping an enabled row opens a
 * dialog with that file's path. The dialog's callback replaces the row in the list shared with the
 * adapter, saves it, and logs a tracking event.
 */
package com.syteza.filemanager

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lenovo.leos.cloud.lcp.preference.busi.PreferenceType
import com.lenovo.leos.cloud.lcp.preference.data.dao.PreferenceDao
import com.lenovo.leos.cloud.lcp.preference.data.db.PreferenceDbManager
import com.lenovo.leos.cloud.lcp.preference.data.entry.PreferenceInfo
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.model.StorageViewModel
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.putValue
import com.syteza.filemanager.widget.LoadingView
import org.koin.androidx.viewmodel.koin.getViewModel
import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.parametersOf

class PreferenceSetFragment : BaseFragment() {
    private lateinit var rvList: RecyclerView
    private lateinit var mLoadingBar: LoadingView
    /**
     * This is the same list instance the adapter receives through setData, so edits made here
     * appear on screen after a notify. It stays null until initData runs.
     */
    private var preferenceList: ArrayList<PreferenceInfo>? = null
    /**
     * Keys are PreferenceType values and each value is a sample file of that type. It is null
     * until the view model first delivers a result, and a missing key means no file of that type
     * was found.
     */
    private var fileInfoMap: HashMap<Int, FileInfo>? = null
    private var preferenceDao: PreferenceDao? = null
    private var storageViewModel: StorageViewModel? = null
    private var adapter: PreferenceAdapter? = null

    /**
     * The bare return exits onPreferenceClick itself, because run is inline. If the map has not
     * arrived yet, the click does nothing at all.
     */
    private val clickListener = object : PreferenceClickListener {
        override fun onPreferenceClick(position: Int,activityName: String?, type: Int) {
            fileInfoMap?.run {
                if (this[type] == null) {
                    ToastUtils.showToastMessage(context, getString(R.string.default_open_type_no_install))
                    return
                }
                val filePath: String = this[type]!!.filePath
                showPreferenceDialog(position, activityName, filePath)
            }
        }
    }

    /**
     * Builds the adapter once per view and later only refreshes it, since it already holds a
     * reference to the same list. The first call needs preferenceList to be non-null.
     * onDestroyView clears the adapter, so a recreated view binds a fresh adapter to its new
     * RecyclerView.
     */
    private fun initAdapter() {
        if (adapter == null) {
            adapter = PreferenceAdapter()
            adapter!!.setData(preferenceList!!)
            adapter!!.setClickListener(clickListener)
            rvList.adapter = adapter
        } else {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Receives the view model's result and sets isEnable to true only for types that have an
     * entry. For example, if the map has keys only for VIDEO and PDF, those two rows become
     * clickable and the other six show the not-installed toast. It then hides the loading bar and
     * refreshes the list.
     */
    private fun handlePreferenceFileResult(result: HashMap<Int, FileInfo>) {
        fileInfoMap = result
        Log.e("PreferenceSetFragment", "handlePreferenceFileResult: $result")
        preferenceList?.let { list ->
            fileInfoMap?.let { fileMap ->
                for (i in list.indices) {
                    list[i].isEnable = fileMap[list[i].type] != null
                }
            }
        }
        Log.e("PreferenceSetFragment", "handlePreferenceFileResult: $preferenceList")
        setLoading(false)
        initAdapter()
    }

    /**
     * The order of steps matters here. The observer is registered before the query so the answer
     * reaches handlePreferenceFileResult, and the adapter is attached before loading starts.
     */
    private fun initData() {
        TrackEvents.trackPageEvent(pageName = "Default_Open")
        // View model shared with the hosting activity, bound to the latest-files storage
        storageViewModel = KoinContextHandler.get().getViewModel(requireActivity(), StorageViewModel::class, null) {
            parametersOf(IStorage.Name.LATEST)
        }

        // The observer is tied to viewLifecycleOwner, so results stop arriving after the view is
        // destroyed. A value the LiveData already holds is delivered again once the view starts.
        storageViewModel!!.preferenceMapLiveData.observe(viewLifecycleOwner, ::handlePreferenceFileResult)

        preferenceDao = PreferenceDbManager.getInstance().getPreferenceDao()
        preferenceList = preferenceDao!!.getAllRecord() as ArrayList<PreferenceInfo>
        // Seeds rows that carry only type and title, inserts them, and then reads them back from
        // the DAO. The list therefore holds the stored records, whose ids the dialog callback
        // copies later.
        if (preferenceList == null || preferenceList!!.isEmpty()) {
            // This local list shadows the field, which is why the read-back assigns through this.
            val preferenceList = ArrayList<PreferenceInfo>()
            preferenceList.add(createPreferenceInfo(PreferenceType.VIDEO.value(), PreferenceType.VIDEO.title(requireContext())))
            preferenceList.add(createPreferenceInfo(PreferenceType.AUDIO.value(), PreferenceType.AUDIO.title(requireContext())))
            preferenceList.add(createPreferenceInfo(PreferenceType.PDF.value(), PreferenceType.PDF.title(requireContext())))
            preferenceList.add(createPreferenceInfo(PreferenceType.WORD.value(), PreferenceType.WORD.title(requireContext())))
            preferenceList.add(createPreferenceInfo(PreferenceType.EXCEL.value(), PreferenceType.EXCEL.title(requireContext())))
            preferenceList.add(createPreferenceInfo(PreferenceType.POWERPOINT.value(), PreferenceType.POWERPOINT.title(requireContext())))
            preferenceList.add(createPreferenceInfo(PreferenceType.TEXT.value(), PreferenceType.TEXT.title(requireContext())))
            preferenceList.add(createPreferenceInfo(PreferenceType.ZIP.value(), PreferenceType.ZIP.title(requireContext())))
            preferenceDao!!.insert(preferenceList)
            this.preferenceList = preferenceDao!!.getAllRecord() as ArrayList<PreferenceInfo>
        }

        // Rows whose saved package is no longer installed get their app fields cleared and saved,
        // so they show as not set.
        preferenceList?.run {
            for (i in this.indices) {
                if (this[i].packageName != null) {
                    val isInstalled = FileUtils.isPackageInstalled(context, this[i].packageName)
                    Log.e("PreferenceSetFragment", "initData: ${this[i].packageName},$isInstalled")
                    if (!isInstalled) {
                        this[i].packageName = null
                        this[i].activityName = null
                        this[i].appName = null
                        this[i].activityLabel = null
                        preferenceDao!!.update(this[i])
                    }
                }
            }
            initAdapter()
            // The loading bar is hidden again in handlePreferenceFileResult when the query
            // answers.
            setLoading(true)
            storageViewModel!!.queryPreferenceFileMap()
        }
    }

    private fun createPreferenceInfo(type: Int, typeName: String): PreferenceInfo {
        val preferenceInfo = PreferenceInfo()
        preferenceInfo.type = type
        preferenceInfo.typeName = typeName
        return preferenceInfo
    }

    /**
     * Passes the row position, the current activity name (an empty string when none is set) and
     * the sample file path to the dialog.
     */
    private fun showPreferenceDialog(position: Int, activityName: String?, filePath: String) {
        val bundle = Bundle()
        bundle.putValue("pos", position)
        bundle.putValue("activity_name", activityName ?: "")
        bundle.putValue("file_path", filePath)
        val dialog = PreferenceDialogFragment.newInstance(bundle)
        dialog?.setCallBack(object : PreferenceUpdateListener {
            // The dialog supplies the chosen app. The id, type, typeName and isEnable values come
            // from the existing row, so the update hits the same record and the row keeps its
            // enabled state. The position is the one captured when the row was bound.
            override fun onPreferenceUpdate(position: Int, preferenceInfo: PreferenceInfo) {
                preferenceInfo.id = preferenceList!![position].id
                preferenceInfo.type = preferenceList!![position].type
                preferenceInfo.typeName = preferenceList!![position].typeName
                preferenceInfo.isEnable = preferenceList!![position].isEnable
                preferenceList?.run {
                    this[position] = preferenceInfo
                }
                adapter?.notifyDataSetChanged()
                preferenceDao?.update(preferenceInfo)
                ToastUtils.showToastMessage(context, getString(R.string.settings_save))

                // Turns the type into a tracking label, and any type not listed is reported as
                // "video".
                val typeCategory = if (preferenceInfo.type == PreferenceType.VIDEO.value()) {
                    "video"
                } else if (preferenceInfo.type == PreferenceType.AUDIO.value()) {
                    "audio"
                } else if (preferenceInfo.type == PreferenceType.PDF.value()) {
                    "PDF"
                } else if (preferenceInfo.type == PreferenceType.WORD.value()) {
                    "word"
                } else if (preferenceInfo.type == PreferenceType.EXCEL.value()) {
                    "excel"
                } else if (preferenceInfo.type == PreferenceType.POWERPOINT.value()) {
                    "ppt"
                } else if (preferenceInfo.type == PreferenceType.TEXT.value()) {
                    "txt"
                } else if (preferenceInfo.type == PreferenceType.ZIP.value()) {
                    "zip"
                } else {
                    "video"
                }
                TrackEvents.trackClickEvent(fileType = typeCategory, action = "Reset")
            }
        })
        dialog?.show(requireActivity().supportFragmentManager, "preference_set")
    }

    /**
     * Consumes the menu key on both press and release so nothing else handles it, and returns
     * false for every other key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        AppLogger.info(TAG, "onKeyEvent :: $keyCode ${event!!.action}")
        if (keyCode == KeyEvent.KEYCODE_MENU && (event.action == KeyEvent.ACTION_DOWN || event.action == KeyEvent.ACTION_UP)) {
            return true
        }
        return false
    }

    /**
     * When the host is a live MainActivity, it navigates up in the navigation graph and reports
     * the back press as handled. Otherwise it defers to the base class.
     */
    override fun onBackPressedIntercepted(): Boolean {
        requireActivity().run {
            if (!isFinishing && !isDestroyed && this is MainActivity) {
                findNavController().navigateUp()
                return true
            }
        }
        return super.onBackPressedIntercepted()
    }

    override fun runOperation(networkEnv: Int, vararg extra: Any?) {
    }

    /**
     * Keeps the bar's visibility and its animation in step.
     */
    fun setLoading(isShow: Boolean) {
        mLoadingBar.visibility = if (isShow) View.VISIBLE else View.GONE
        if (isShow) {
            mLoadingBar.startLoading()
        } else {
            mLoadingBar.stopLoading()
        }
    }

    override fun onAttach(context: Context) {
        requireActivity().title = getString(R.string.settings)
        super.onAttach(context)
    }

    @SuppressLint("MissingInflatedId")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.preference_set_fragment, container, false)
        val parentActivity = activity as AppCompatActivity?
        val actionBar = parentActivity!!.supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        rvList = rootView.findViewById(R.id.rv_list)
        rvList.layoutManager = LinearLayoutManager(context)
        mLoadingBar = rootView.findViewById(R.id.loading_bar)
        // initData calls initAdapter and setLoading, so rvList and mLoadingBar must be assigned
        // before it runs.
        initData()
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressedIntercepted()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Restores the toolbar mode and title each time the screen returns to the front inside
     * MainActivity.
     */
    override fun onResume() {
        super.onResume()
        if (activity is MainActivity) {
            (activity as MainActivity).setToolbarMode(false)
            requireActivity().title = getString(R.string.settings)
        }
    }

    /**
     * Binds PreferenceInfo rows to item views and reports taps through PreferenceClickListener.
     * Taps on disabled rows only show a toast.
     */
    class PreferenceAdapter : RecyclerView.Adapter<MyViewHoder>() {
        private var items: List<PreferenceInfo>? = null
        private var clickListener: PreferenceClickListener? = null
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MyViewHoder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.preference_set_item, parent, false)
            return MyViewHoder(view)
        }

        override fun onBindViewHolder(
            holder: MyViewHoder,
            position: Int
        ) {
            val info = items!![position]
            holder.typeView().text = info.typeName
            // When no app is chosen, the row reads "not set" and the subtitle is hidden. Otherwise
            // the subtitle shows the activity label only when the app name does not already
            // contain it. For example, app "Player" with label "Player" hides it, while label
            // "Video viewer" shows it.
            if (info.appName == null) {
                holder.appNameView().text = holder.appNameView().context.getString(R.string.default_open_not_set)
                holder.subView().visibility = View.GONE
            } else {
                holder.appNameView().text = info.appName.toString().trim()
                if (info.appName!!.contains(info.activityLabel!!)) {
                    holder.subView().visibility = View.GONE
                } else {

                    holder.subView().text = info.activityLabel
                    holder.subView().visibility = View.VISIBLE
                }
            }
            // The listener is set again on every bind and captures that bind's position and info.
            holder.itemView.setOnClickListener {
                if(info.isEnable){
                    clickListener?.onPreferenceClick(position, info.activityName, info.type)
                }else{
                    ToastUtils.showToastMessage(holder.typeView().context, holder.typeView().context.getString(R.string.default_open_type_no_install))
                }
            }
        }

        override fun getItemCount(): Int {
            return items!!.size
        }

        /**
         * Stores the caller's list by reference rather than copying it, so later edits to that
         * list show after a notify.
         */
        fun setData(datas: List<PreferenceInfo>) {
            items = datas
            notifyDataSetChanged()
        }

        fun setClickListener(preferenceClick: PreferenceClickListener) {
            clickListener = preferenceClick
        }
    }

    /**
     * Looks up the three text views once per item view and exposes them to onBindViewHolder.
     */
    class MyViewHoder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val tvSub: TextView = itemView.findViewById(R.id.tv_sub)
        private val tvType: TextView = itemView.findViewById(R.id.tv_type)
        private val tvAppName: TextView = itemView.findViewById(R.id.tv_appname)

        fun appNameView(): TextView {
            return tvAppName
        }

        fun subView(): TextView {
            return tvSub
        }

        fun typeView(): TextView {
            return tvType
        }
    }

    /**
     * Reports the tapped row's position, its current activity name (null when none is set) and its
     * PreferenceType value.
     */
    interface PreferenceClickListener {
        fun onPreferenceClick(position: Int, activityName: String?, type: Int)
    }

    companion object {
        private const val TAG = "PreferenceSetFragment"
    }
}
