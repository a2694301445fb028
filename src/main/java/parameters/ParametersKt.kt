/*
 * Factory functions for DefinitionParameters: parametersOf rejects more than five values with
 * DefinitionParameterException, and emptyParameters returns a new empty holder on each call.
 */
package parameters

import org.koin.core.error.DefinitionParameterException

/**
 * Parameters holder empty object
 */
fun emptyParameters(): DefinitionParameters {
    return DefinitionParameters()
}

/**
 * <Parameters generator>
 *
 */
fun parametersOf(vararg parameters :Any?): DefinitionParameters {
    if (parameters.size > 5) throw DefinitionParameterException("Can't build DefinitionParameters for more than 5 arguments")
    return DefinitionParameters(*parameters)
}
