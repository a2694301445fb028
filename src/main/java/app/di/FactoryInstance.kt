package app.di

import org.koin.core.Koin
import org.koin.core.definition.BeanDefinition

/**
 *
 * 简述: 工厂实例，获取时直接调用 create 创建实例
 *
 *
 */
internal class FactoryInstance<T>(
        koin: Koin,
        beanDefinition: BeanDefinition<T>
) :
    BaseInstance<T>(koin, beanDefinition) {

    /*
    **Implements [BaseInstance.release]**
    - invokes [BeanDefinition.callbacks.onRelease] lambda on release
     */
    override fun release() {
        // release onRelease callback
        beanDefinition.callbacks.onRelease?.invoke(null)
    }

    /**
     * Every call builds a new instance through create, so nothing is cached between calls.
     */
    override fun get(
        context: InstanceContext
    ): T = create(context)
}
