/*
 * Holds a share request's name and optional arrays of MIME types and URI strings. Hashing and
 * printing go by array contents.
 */
package app.share

class ShareExtras(
    val name: String,
    val mimeTypes: Array<String>?,
    val uris: Array<String>?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShareExtras) return false
        return name == other.name &&
                mimeTypes == other.mimeTypes &&
                uris == other.uris
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // Null arrays hash as 0, and content hashing gives arrays with equal elements the same
        // hash.
        result = 31 * result + (mimeTypes?.contentHashCode() ?: 0)
        result = 31 * result + (uris?.contentHashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Extras(name=$name, mime=${mimeTypes.contentToString()}, uris=${uris.contentToString()})"
    }
}
