package synthetic.properties

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotated

/**
 * Marker type adding a boolean flag on top of Annotated.
 */
interface Flagged : Annotated {
    val isFlagged: Boolean
}
