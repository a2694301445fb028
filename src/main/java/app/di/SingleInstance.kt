package app.di

import org.koin.core.Koin
import org.koin.core.definition.BeanDefinition
import org.koin.core.instance.InstanceContext
import org.koin.core.instance.InstanceFactory

/**
 *
 * 简述: 单例实例，首次获取时创建并缓存该实例
 *
 *
 */
internal class SingleInstance<T>(
        koin: Koin,
        beanDefinition: BeanDefinition<T>
) :
    InstanceFactory<T>(koin, beanDefinition) {

    /**
     * A null value means "not created yet". drop resets it to null.
     */
    private var instance: T? = null

    /**
     * Locks on this instance. Returns the cached value if one exists and otherwise builds one. A
     * null result throws.
     */
    override fun create(
        context: InstanceContext
    ): T = synchronized(this) {
        (instance ?: super.create(context).also { instance = it }) ?: error("Single instance created couldn't return value")
    }

    /*
    **Implements [InstanceFactory.drop]**
    - release internal single instance value reference
    - invokes [BeanDefinition.callbacks.onClose] lambda on release
     */
    override fun drop() {
        // release onClose callback
        beanDefinition.callbacks.onClose?.invoke(instance)
        // clear instance reference
        instance = null
    }

    override fun get(
        context: InstanceContext
    ): T {
        // The instance is stored under the lock in create, so isCreated becomes true after the first get.
        if (!isCreated()) instance = create(context)
        return instance ?: error("Single instance created couldn't return value")
    }

    override fun isCreated() = instance != null
}
