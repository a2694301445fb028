package app.di

import org.koin.core.Koin
import org.koin.core.scope.Scope
import parameters.DefinitionParameters
import parameters.emptyParameters

/**
 *
 * 简述: 实例创建上下文类
 *
 *
 */
class InstanceContext(
        private val koin: Koin,
        val scope: Scope,
        private val _parameters: (() -> DefinitionParameters)? = null
) {
    /**
     * The parameters lambda runs once, when the context is built. Without a lambda the parameters
     * are empty.
     */
    val parameters: DefinitionParameters = _parameters?.invoke() ?: emptyParameters()
}
