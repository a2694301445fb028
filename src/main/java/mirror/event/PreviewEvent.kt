/*
 * Mutable holder for one preview result: type, key, value, result code and message; key must be
 * set before it is read.
 */
package mirror.event

class PreviewEvent {
    var uuid: String? = null
    var previewType: Int = 0
    lateinit var key: String
    var previewValue: String? = null
    var resultCode: Int? = null
    var resultMsg: String? = null


    constructor(previewType: Int, key: String, value: String?) {
        this.previewType = previewType
        this.key = key
        this.previewValue = value
    }

    constructor()
}
