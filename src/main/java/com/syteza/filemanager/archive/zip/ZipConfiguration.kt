package com.syteza.filemanager.archive.zip

/**
 * 压缩配置
 *
 * @param name         压缩包名称
 * @param zipLevel     压缩级别
 * @param password     密码
 * @param fileList     文件列表
 */
data class ZipConfiguration(val name: String, val zipLevel: ZipLevel, val password: String?, val fileList: List<String>)
