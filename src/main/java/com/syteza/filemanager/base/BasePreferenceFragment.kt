/*
 * Base preference screen that loads its XML from getPreferencesResId in onCreate and stores the
 * application context before it calls initPreferences, so subclasses can already use mContext
 * there. Once the view exists it turns off overscroll on the list. When the view is destroyed it
 * empties viewCache.
 */
package com.syteza.filemanager.base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.XmlRes
import zui.appcompat.preference.PreferenceFragment

abstract class BasePreferenceFragment : PreferenceFragment() {
    val viewCache: MutableMap<Int, View> = mutableMapOf()
    protected lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(getPreferencesResId())
        mContext = activity.applicationContext
        initPreferences()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView?.setOverScrollMode(View.OVER_SCROLL_NEVER)
    }

    @XmlRes
    abstract fun getPreferencesResId(): Int

    abstract fun initPreferences()
}
