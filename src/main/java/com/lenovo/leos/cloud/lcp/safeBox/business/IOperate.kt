/*
 * Declares the three storage paths an implementation must supply.
 */
package com.lenovo.leos.cloud.lcp.safeBox.business

interface IOperate {

    //加密保存路径
    val encodePath: String

    //预览临时存储路径
    val previewTempPath: String

    //封面保存路径
    val coverPath: String

}
