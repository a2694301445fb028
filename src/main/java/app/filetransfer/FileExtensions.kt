/*
 * Lists lowercase extensions and MIME top-level types used to decide remote opening; APK
 * extensions are listed so they can be refused.
 */
package app.filetransfer

val apkExtensions: List<String> = listOf("apk")
val documentExtensions: List<String> = listOf(
    "doc", "dot", "docx", "dotx", "docm", "dotm",
    "xls", "xlt", "xla", "xlsx", "xltx", "xlsm", "xltm", "xlam", "xlsb",
    "ppt", "pot", "pps", "ppa", "pptx", "potx", "ppsx", "ppam", "pptm", "potm", "ppsm"
)
val pdfExtensions: List<String> = listOf("pdf")
val mediaTypes: List<String> = listOf("image", "video", "audio")
