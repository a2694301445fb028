/*
 * Holds the name, MIME types and URIs passed to the send screen.
 */
package com.syteza.lenovoone.ui.tool

data class Extras(val name: String, val mime: Array<String>?, val uris: Array<String>?)
