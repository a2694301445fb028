/*
 * Holds default createAtStart and override flags and builds Koin Options from them. A true
 * argument to createInstance wins over the stored default, while false falls back to it.
 */
package instance

import org.koin.core.definition.Options
import org.koin.core.scope.ScopeDefinition

class InstanceHolder(private val createAtStart : Boolean, private val override : Boolean) {
    var isCreated : Boolean = false
    val scope = ScopeDefinition.rootDefinition()
    val instances = arrayListOf<ScopeDefinition>()

    fun createInstance(override: Boolean, createdAtStart: Boolean = false): Options {
        val options = Options(
            if (createdAtStart) createdAtStart else createAtStart,
            if (override) override else this.override)
        return options
    }
}
