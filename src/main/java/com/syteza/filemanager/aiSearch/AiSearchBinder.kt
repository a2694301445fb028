/*
 * Implements the AIDL search service that other processes call to read the privacy and AI-search
 * state, record privacy consent and run searches. search logs a tracking event and answers an
 * empty keyword at once with an empty result when the caller's binder is reachable. Otherwise it
 * hands the keyword and callback to SearchUtil.queryAiSearchResult. Consent is stored in
 * SettingTools under KEY_PRIVACY_DIALOG, so isPrivacyConfirmed returns true only after
 * confirmPrivacy has run.
 */
package com.syteza.filemanager.aiSearch

import aidl.IAiSearchService
import aidl.ISearchCallback
import android.text.TextUtils
import com.lenovo.leos.cloud.lcp.common.util.SettingTools
import com.syteza.filemanager.aiSearch.SearchUtil
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.utils.TrackEvents
import feature.FeatureFlags

internal class AiSearchBinder : IAiSearchService.Stub() {
    override fun reportEvent(
        action: String,
        category: String,
        label: String?,
        value: String?,
        source: String?,
        target: String?,
        extra: String?
    ) {
        //不做处理
    }

    override fun isPrivacyConfirmed(): Boolean {
        return SettingTools.readBoolean(KEY_PRIVACY_DIALOG, false)
    }

    override fun isAiSearchEnabled(): Boolean {
        return RemoteModel.isSearchAiEnabled()
    }

    /**
     * Sets both feature flags and saves two keys, but isPrivacyConfirmed reads only
     * KEY_PRIVACY_DIALOG, which defaults to false if it was never saved.
     */
    override fun confirmPrivacy() {
        FeatureFlags.setCtaConfirmed(true)
        FeatureFlags.setPrivacyConfirmed(true)
        SettingTools.saveBoolean("CTA_CONFIRMED",true)
        SettingTools.saveBoolean(KEY_PRIVACY_DIALOG, true)
    }

    override fun search(keyWord: String, callback: ISearchCallback) {
        val isLogin = LsfWrapper.isLoggedIn()
        val isAiEnable = RemoteModel.isSearchAiEnabled()
        // Runs before the empty-keyword check, so every call is counted, including empty ones,
        // with the login and AI flags as "T"/"F" and the raw keyword.
        TrackEvents.trackEvent(
            "Global_Input",
            value1 = if (isLogin) "T" else "F",
            value2 = if (isAiEnable)  "T" else "F",
            value3 = keyWord
            )
        //空关键词直接返回空结果
        if (TextUtils.isEmpty(keyWord) && callback.asBinder().isBinderAlive && callback.asBinder().pingBinder()) {
            // Reached only when the keyword is empty and the caller's binder is alive and answers
            // a ping, so a dead callback is never written to on this path.
            callback.onSearchResult("")
            // value3 "F" records that this search returned no result.
            TrackEvents.trackResultEvent(
                eventId = "Global_Search_Result",
                value1 = if (isLogin) "T" else "F",
                value2 = if (isAiEnable) "T" else "F",
                value3 = "F"
            )
            return
        }
        SearchUtil.queryAiSearchResult(
            keyWord,
            callback,
        )
    }

}

/**
 * File-private key that confirmPrivacy writes and isPrivacyConfirmed reads.
 */
private const val KEY_PRIVACY_DIALOG = "PRIVACY_DIALOG"
