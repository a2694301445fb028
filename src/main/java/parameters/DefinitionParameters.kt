/*
 * Wraps a vararg list of injection values and returns them with an unchecked cast to the caller's
 * type.
 */
package parameters

import org.koin.core.error.NoParameterFoundException

/**
 * DefinitionParameters - injection parameters for definition creation
 *
 */
class DefinitionParameters(vararg val values: Any?) {
    private fun <T : Any> valueAtOrThrow(index: Int): T {
        if (values.size <= index) throw NoParameterFoundException("Can't get parameter value #$index from $this")
        return values[index] as T
    }

    fun <T : Any> firstValue(): T = valueAtOrThrow(0)

    /**
     * Unlike firstValue there is no bounds check here, so a bad index throws the array's own
     * exception rather than NoParameterFoundException.
     */
    fun <T : Any> valueAt(indice: Int): T {
        return values[indice] as T

    }

    companion object
}
