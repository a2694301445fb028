package synthetic.properties

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.c_2

/**
 * Marker type adding a boolean flag on top of c_2.
 */
interface Flagged : c_2 {
    val isFlagged: Boolean
}
