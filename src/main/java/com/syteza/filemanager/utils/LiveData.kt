/*
 * Clears the task history when the user is offline or the account changed, and rewinds LiveData by
 * reflection. Both launchers run the check on GlobalScope's Default dispatcher; every check
 * overwrites last_account_info, which the next check compares against.
 */
@file:JvmName("LiveDataKt")

package com.syteza.filemanager.utils

import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

import com.lenovo.leos.cloud.lcp.common.TaskUtils
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.common.util.SettingTools
import com.syteza.filemanager.resources.LsfWrapper

import java.lang.reflect.Field

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Observers go first; the rewound version then keeps a later observer from receiving the held
 * value until it is set again.
 */
fun LiveData<*>.resetLiveData(owner: LifecycleOwner) {
    removeObservers(owner)
    resetLiveDataVersion()
}

fun restartDropTasksByAccident(context: Context) {
    GlobalScope.launch(Dispatchers.Default) {
        val realContext = context.applicationContext
        // Restarting is skipped when history was just cleared.
        if (!clearHistoryIfNeed(realContext)) {
            TaskUtils.restartDropTasksByAccident(context.applicationContext)
        }
    }
}

fun tryClearHistory(context: Context) {
    GlobalScope.launch(Dispatchers.Default) {
        val realContext = context.applicationContext
        clearHistoryIfNeed(realContext)
    }
}

// Returns true when the task history was cleared; always records the current user as the last account.
private fun clearHistoryIfNeed(context: Context): Boolean {
    var shouldClear = false
    var currentUser = ""
    try {
        val isLogin = LsfWrapper.isOnline(context)
        // Offline leaves currentUser empty, so an empty last account is stored and the next login
        // is not treated as a switch.
        if (!isLogin) {
            shouldClear = true
            TaskUtils.clearHistory()
            return shouldClear
        }
        currentUser = LsfWrapper.getCachedUserId()
        val lastUser = SettingTools.readString("last_account_info", "")
        // Example: stored a with current b clears; an empty stored value never clears.
        if (!TextUtils.isEmpty(lastUser) && currentUser != lastUser) {
            TaskUtils.clearHistory()
            shouldClear = true
            return shouldClear
        }
    } finally {
        LogUtil.d("clearHistoryIfNeed", "currentUser $currentUser")
        SettingTools.saveString("last_account_info", currentUser)
    }
    return shouldClear
}

// Sets LiveData's private version back to -1 via reflection.
fun LiveData<*>.resetLiveDataVersion() {
    try {
        var liveDataSuper: Class<*>? = this.javaClass
        // getDeclaredField sees only the exact class, so subclasses are walked up to LiveData.
        while (liveDataSuper !== LiveData::class.java && liveDataSuper != null) {
            liveDataSuper = liveDataSuper.superclass
        }
        if (liveDataSuper != null) {
            val mVersionField: Field = liveDataSuper.getDeclaredField("mVersion")
            mVersionField.isAccessible = true
            mVersionField.set(this, -1)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        LogUtil.d("BaseEntryViewModel", "reset " + e)
    }
}
