package instance

import org.koin.core.definition.d
import org.koin.core.scope.b_2

/**
 * Holds default start and override options; createInstance falls back to them when its own
 * arguments are false.
 */
class InstanceHolder(private val createAtStart : Boolean, private val override : Boolean) {
    var isCreated : Boolean = false
    val scope = b_2.e.b()
    val instances = arrayListOf<b_2>()

    fun createInstance(override: Boolean, createdAtStart: Boolean = false): d {
        // Each option is true if either the argument or the stored default is true, so a call can
        // turn an option on but never off.
        val options = d(
            if (createdAtStart) createdAtStart else createAtStart,
            if (override) override else this.override)
        return options
    }
}
