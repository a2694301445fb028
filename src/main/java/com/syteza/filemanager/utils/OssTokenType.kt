/*
 * Captures the FeedbackUtil.OssToken type as a Gson TypeToken for parsing.
 */
package com.syteza.filemanager.utils

import com.google.gson.reflect.TypeToken

private class OssTokenType : TypeToken<FeedbackUtil.OssToken>() {

}
