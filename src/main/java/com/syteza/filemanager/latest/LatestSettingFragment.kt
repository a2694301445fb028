/*
 * Shows one switch for each file entry passed in through newInstance, under the "pref_setting"
 * category, and writes each switch's state back to that entry's visibility. newInstance stores the
 * list in the arguments, onCreate reads it back and builds the switches, and initPreferences
 * supplies the category they are added to.
 */
package com.syteza.filemanager.latest

import android.os.Bundle
import androidx.preference.Preference
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.AppFile
import com.syteza.filemanager.base.BasePreferenceFragment
import com.syteza.filemanager.utils.AppLogger
import zui.appcompat.preference.PreferenceCategory
import zui.appcompat.preference.SwitchPreference

class LatestSettingFragment : BasePreferenceFragment() {

    private var settingCategory: PreferenceCategory? = null
    private var files: ArrayList<AppFile>? = null

    companion object Factory {
        fun newInstance(list: ArrayList<AppFile>): LatestSettingFragment {
            return LatestSettingFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList("bundle_key_data", list)
                }
            }
        }
    }

    override fun getPreferencesResId(): Int = R.xml.sub_latest_preferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fails if the fragment was created without arguments; newInstance always supplies them
        // under this key.
        files = arguments!!.getParcelableArrayList("bundle_key_data")
        if (files != null) {
            addSettingSwitches(files!!)
        }
    }

    override fun initPreferences() {
        settingCategory = findPreference<Preference>("pref_setting") as PreferenceCategory
    }

    private fun addSettingSwitches(list: ArrayList<AppFile>) {
        if (list.isEmpty()) {
            AppLogger.debug("SyncManageFragment", " addSettingSwitchItem interrupt, list is empty!")
            return
        }

        // Each switch starts from the entry's current visibility and keeps a reference to that
        // entry for its click handler. If settingCategory is still null here, the switches are
        // built but never added.
        for (item in list) {
            val switch = ItemSettingSwitchPreference(mContext, null, R.style.GlobalMaterialSwitch)
            switch.apply {
                icon = item.icon
                title = AppFile.getDisplayName(mContext, item.key)
                isChecked = item.isVisible()
                setOnPreferenceClickListener { preference -> onSwitchClick(switch, item, preference) }
            }
            settingCategory?.addPreference(switch)
        }
    }

    private fun onSwitchClick(
        switch: ItemSettingSwitchPreference, item: AppFile, preference: Preference
    ): Boolean {
        val title = switch.title.toString()
        val checked = switch.isChecked
        val preferenceChecked =(preference as SwitchPreference).isChecked
        AppLogger.debug("SyncManageFragment", " onPreferenceClick title = $title, switch.isChecked = $checked, it.isChecked = $preferenceChecked")
        // Copies the switch state into the entry. Returning false leaves the click not marked as
        // handled.
        item.setVisible(switch.isChecked)
        return false
    }
}
