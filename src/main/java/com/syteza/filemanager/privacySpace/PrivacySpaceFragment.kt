package com.syteza.filemanager.privacySpace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import org.koin.androidx.viewmodel.ext.android.getViewModel
import com.syteza.filemanager.R
import com.syteza.filemanager.model.PrivacySpaceViewModel
import com.syteza.filemanager.utils.Tracker

/**
 * The privacy space itself (destination privacySpaceFragment of privacy_space_nav_graph): the auto
 * backup panel on top, a switch between the local and the cloud safe box and the list of the chosen
 * side. The menu (lock, task manager, select) comes from [PrivacySpaceMenuProvider].
 */
class PrivacySpaceFragment : Fragment() {

    enum class TrackOperationType(val option: String) {
        LOCK("lock"),
        TASK("task"),
        SELECT("select")
    }

    /** Shared with the list fragments: they read showType and the selection state from it. */
    val privacySpaceViewModel by lazy {
        requireActivity().getViewModel<PrivacySpaceViewModel>()
    }

    /** The task manager item of the menu; set by the menu provider when the menu is created. */
    lateinit var taskMenuItem: MenuItem

    /** The number of running tasks that the task manager item shows as its badge. */
    var badgeCount: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_privacy_space, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.container, TopFragment(), TAG_TOP)
                .commit()
        }
        val names = arrayListOf(
            getString(R.string.privacy_space_local_title),
            getString(R.string.privacy_space_cloud_title)
        )
        val spinner = view.findViewById<Spinner>(R.id.spinner)
        spinner.adapter = PrivacySpaceNameAdapter(names, this)
        spinner.setSelection(privacySpaceViewModel.showType.ordinal, false)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                showContent(PrivacySpaceViewModel.ShowType.values()[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        showContent(privacySpaceViewModel.showType)
        requireActivity().addMenuProvider(
            PrivacySpaceMenuProvider(this), viewLifecycleOwner, Lifecycle.State.RESUMED
        )
    }

    /**
     * Shows the list of the given side; the list fragment is only replaced when the side changes.
     */
    private fun showContent(showType: PrivacySpaceViewModel.ShowType) {
        val tag = showType.name
        if (privacySpaceViewModel.showType == showType && childFragmentManager.findFragmentByTag(tag) != null) {
            return
        }
        privacySpaceViewModel.showType = showType
        val fragment = if (showType == PrivacySpaceViewModel.ShowType.LOCAL) LocalFragment() else CloudFragment()
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment, tag)
            .commit()
        requireActivity().invalidateOptionsMenu()
    }

    /** Enters the selection mode of the shown list (the bottom bar of the list comes up). */
    fun startSelection() {
        privacySpaceViewModel.beginLoading()
    }

    /** Reports a menu operation of the privacy space, with the side that is shown. */
    fun trackOperation(type: TrackOperationType) {
        val options = hashMapOf("option" to type.option)
        options["pn"] = if (privacySpaceViewModel.showType == PrivacySpaceViewModel.ShowType.LOCAL) "local" else "cloud"
        Tracker.trackMapEvent("C", "Privacy_Space_Option", options)
    }

    companion object {
        private const val TAG_TOP = "privacyTop"
    }
}
