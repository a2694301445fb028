/*
 * Shows a dialog listing the activities that can open a file and lets the user pick one, then
 * reports that choice to a listener. The arguments supply a row position, the currently preferred
 * activity class name and the file path. The list comes from FileUtils.getFileResolveInfos plus a
 * "recommend" entry at index 0, and it is kept across recreation through the saved instance state.
 * Once the user taps a row, PreferenceAdapter keeps only that row checked. The confirm button
 * passes the first checked entry with the position to the PreferenceUpdateListener set by
 * setCallBack; without one, confirming only dismisses.
 */
package com.syteza.filemanager

import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lenovo.leos.cloud.lcp.preference.data.entry.PreferenceInfo
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.getDimenPixelSize

class PreferenceDialogFragment : DialogFragment() {

    private lateinit var rootView: View
    private lateinit var listView: RecyclerView
    private lateinit var tvOpen: TextView
    /**
     * Row position from the "pos" argument, handed back unchanged with the chosen entry so the
     * caller can tell which item the choice belongs to.
     */
    private var position = 0
    /**
     * Null until restored from saved state or built by loadResolvedPreferences; a list built here
     * has the recommend entry at index 0.
     */
    private var preferences: ArrayList<PreferenceInfo>? = null
    private var adapter: PreferenceAdapter? = null
    private var callBack: PreferenceUpdateListener? = null
    private var activityName: String? = null
    private var filePath: String? = null
    private val viewCache: HashMap<Int, View> = HashMap()

    fun clearViewCache() {
        viewCache.clear()
    }

    fun setCallBack(callBack: PreferenceUpdateListener) {
        this.callBack = callBack
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.CustomAlertDialogStyle)
        // A restored list is reused with its check marks, so initViews skips the resolve query
        // because the list is non-empty.
        if(savedInstanceState != null){
            preferences = savedInstanceState?.getParcelableArrayList("preference_list")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("preference_list",preferences)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Pad devices get their own layout; both layouts must contain tv_sure and rv_list, which
        // initViews looks up.
        if (DeviceDisplayUtils.isPadDevice(context)) {
            rootView = inflater.inflate(R.layout.layout_preference_view_for_pad, container, false)
        } else {
            rootView = inflater.inflate(R.layout.layout_preference_view, container, false)
        }
        initViews()
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        configureWindow()
    }

    private fun initViews() {
        arguments?.run {
            position = getInt("pos")
            activityName = getString("activity_name")
            filePath = getString("file_path")
        }
        tvOpen = rootView.findViewById(R.id.tv_sure)
        tvOpen.setOnClickListener {
            // With no checked entry the dialog stays open and only a toast is shown.
            if (adapter!!.checkedInfo == null) {
                ToastUtils.showToastMessage(context, getString(R.string.must_select_an_open_method))
                return@setOnClickListener
            }
            // The dialog is dismissed before the listener runs, and the listener gets the argument
            // position together with the checked PreferenceInfo.
            dismiss()
            val preference = adapter!!.checkedInfo
            if (preference != null && hasCallBack()) {
                callBack!!.onPreferenceUpdate(position, preference)
            }
        }
        listView = rootView.findViewById(R.id.rv_list)
        listView.layoutManager = LinearLayoutManager(context)
        listView.addItemDecoration(SpaceItemDecoration(requireContext().getDimenPixelSize(R.dimen.padding_8)))
        // Resolving runs only when nothing usable was restored, so a restored selection is not
        // overwritten by a fresh query.
        if (preferences == null || preferences!!.isEmpty()) {
            loadResolvedPreferences()
        }
        setupAdapter()
    }

    private fun resolveToPreference(resolveInfo: ResolveInfo): PreferenceInfo {
        val info = PreferenceInfo()
        // activityLabel is the activity's own label and appName is the owning application's label;
        // onBindViewHolder compares the two to decide whether a sub line is shown.
        info.activityLabel = resolveInfo.loadLabel(requireContext().packageManager).toString()
        val appInfo = requireContext().packageManager.getApplicationInfo(resolveInfo.activityInfo.packageName, PackageManager.GET_META_DATA)
        info.appName = requireContext().packageManager.getApplicationLabel(appInfo).toString()
        Log.e("PreferenceDialogFragment", "resolve2Preference: AcitivityName" + info.appName)
        // With no stored activity name every resolved entry keeps its default check state;
        // otherwise the entry whose activity class name equals it is checked.
        if (activityName != null) {
            info.isChecked = resolveInfo.activityInfo.name == activityName
        }
        info.activityName = resolveInfo.activityInfo.name
        info.packageName = resolveInfo.activityInfo.packageName
        return info
    }

    private fun setupAdapter() {
        // The first call creates the adapter and attaches it to the list; later calls only ask the
        // existing adapter to rebind.
        if (adapter == null) {
            adapter = PreferenceAdapter()
            adapter!!.setData(preferences!!)
            listView.adapter = adapter
        } else {
            adapter!!.notifyDataSetChanged()
        }
    }

    private fun loadResolvedPreferences() {
        filePath?.let {file->
            val resolveInfos = FileUtils.getFileResolveInfos(context, file)
            // Each resolved activity becomes one entry, in the order the query returned them.
            preferences = ArrayList<PreferenceInfo>()
            for (resolveInfo in resolveInfos) {
                preferences!!.add(resolveToPreference(resolveInfo))
            }
            // 添加推荐默认项
            val info = PreferenceInfo()

            info.appName = getString(R.string.recommend)
            info.activityLabel = getString(R.string.recommend)
            // The recommend entry is checked exactly when no activity name was given or it is
            // empty; a non-empty name leaves it unchecked and lets the matching resolved entry
            // carry the check.
            info.isChecked = activityName == null || activityName?.isEmpty() == true
            // Inserted at index 0 after the loop so it always heads the list.
            preferences!!.add(0, info)
        }
    }

    private fun configureWindow() {
        val window = dialog!!.window
        // A touch outside the dialog dismisses it without calling the listener.
        dialog!!.setCanceledOnTouchOutside(true)
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        // The window is first sized to the full display. The attributes below then override this
        // with a centered window that wraps its content in height and takes its width from the
        // dialog_width dimension.
        dialog?.window?.setLayout((dm.widthPixels * 1), (dm.heightPixels * 1))
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // 设置背景层的透明度
        window.setDimAmount(0.6f)
        val layoutParams = window.attributes
        layoutParams.gravity = Gravity.CENTER
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        val configuration = resources.configuration
        val orientation = configuration.orientation
        layoutParams.width = resources
            .getDimensionPixelOffset(R.dimen.dialog_width)
        window.attributes = layoutParams
    }

    private fun hasCallBack(): Boolean {
        return callBack != null
    }

    class PreferenceAdapter : RecyclerView.Adapter<MyViewHoder>() {
        private lateinit var items: List<PreferenceInfo>
        /**
         * Scans the items in order and returns the first checked entry, or null when none is
         * checked.
         */
        val checkedInfo: PreferenceInfo?
            get() {
                var info: PreferenceInfo? = null
                for (i in items.indices) {
                    if (items[i].isChecked) {
                        info = items[i]
                        break
                    }
                }
                return info
            }

        fun setData(datas: List<PreferenceInfo>) {
            items = datas
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHoder {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_preference_item,parent,false)
            return MyViewHoder(view)
            //返回一个固定layout的 viewhoder
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: MyViewHoder, position: Int) {
            var info =  items[position]
            holder.getTypeText().setText(info.appName?.trim())
            // The sub line is hidden when the activity label already contains the app name; for
            // example, label "Gallery Viewer" with app name "Gallery" hides it, while label
            // "Viewer" shows it. Both fields are dereferenced with !!, so every entry needs a
            // non-null label and app name.
            if (info.activityLabel!!.contains(info.appName!!)) {
                holder.getSubText().visibility = View.GONE
            } else {
                holder.getSubText().visibility = View.VISIBLE
                holder.getSubText().setText(info.activityLabel?.trim())
            }
            // The checkbox drawable reflects isChecked, so a rebind after any change in the check
            // state redraws the icons.
            holder.getIconView().setBackgroundResource(
                if (info.isChecked) R.drawable.sel_black_checkbox_on_holo_light else R.drawable.sel_black_checkbox_off_holo_light
            )

            // Clicking the already checked row does nothing. Clicking any other row unchecks every
            // entry, checks that row, and rebinds the whole list so the previously checked row's
            // icon updates too.
            holder.itemView.setOnClickListener {
                if(items[position].isChecked){
                    return@setOnClickListener
                }
                for(i in items){
                    i.isChecked=false
                }
                items[position].isChecked = true
                notifyDataSetChanged()
            }
        }
    }

    class MyViewHoder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val subTextView: TextView = itemView.findViewById(R.id.tv_sub)
        private val typeTextView: TextView = itemView.findViewById(R.id.tv_type)
        private val iconView: ImageView = itemView.findViewById(R.id.iconImageView)

        fun getIconView(): ImageView {
            return iconView
        }

        fun getSubText(): TextView {
            return subTextView
        }

        fun getTypeText(): TextView {
            return typeTextView
        }

    }

    companion object {
        /**
         * The bundle becomes the arguments that initViews reads through the keys "pos",
         * "activity_name" and "file_path".
         */
        fun newInstance(bundle: Bundle?): PreferenceDialogFragment {
            val dialog = PreferenceDialogFragment()
            dialog.arguments = bundle
            return dialog
        }
    }
}
