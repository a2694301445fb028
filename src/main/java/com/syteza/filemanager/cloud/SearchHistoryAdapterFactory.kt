/*
 * Builds a new SearchHistoryAdapter on each call, using the context from ContextUtil.
 */
package com.syteza.filemanager.cloud

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil

internal object SearchHistoryAdapterFactory : Function0<SearchHistoryAdapter> {
    override fun invoke(): SearchHistoryAdapter = SearchHistoryAdapter(ContextUtil.getContext())
}
