/*
 * Serializable record holding an app's name, an info number and an on/off flag.
 */
package com.syteza.filemanager.latest.sampler

import java.io.Serializable

data class AppsettingInfo (var appname: String, var appinfo: Int, var appturn: Boolean) : Serializable
