package app.di

import org.koin.core.Koin
import org.koin.core.definition.BeanDefinition
import org.koin.core.instance.InstanceContext
import org.koin.core.instance.InstanceFactory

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
    InstanceFactory<T>(koin, beanDefinition) {

    /*
    **Implements [InstanceFactory.drop]**
    - invokes [BeanDefinition.callbacks.onClose] lambda on release
     */
    override fun drop() {
        // release onClose callback
        beanDefinition.callbacks.onClose?.invoke(null)
    }

    /**
     * Every call builds a new instance through create, so nothing is cached between calls.
     */
    override fun get(
        context: InstanceContext
    ): T = create(context)

    /**
     * Nothing is kept, so there is never a created instance.
     */
    override fun isCreated(): Boolean = false
}
