/*
 * Mutable holder for user and device session values; every parameter defaults to null, so it can
 * be built with no arguments.
 */
package com.syteza.filemanager.entry

class H5InfoEntry(var userId: String? = null,
                  var deRegId: String? = null,
                  var xToken: String? = null,
                  var deviceToken: String? = null,  //deviceToken
                  var isUserLogin: Boolean? = null,
                  var isNeedBind: Boolean? = null,
                  var userName: String? = null) {

}
