package app.di

import org.koin.core.Koin
import org.koin.core.definition.BeanDefinition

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
    BaseInstance<T>(koin, beanDefinition) {

    /**
     * A null value means "not created yet". release resets it to null.
     */
    private var instance: T? = null

    /**
     * Locks on this instance. Returns the cached value if one exists and otherwise builds one. A
     * null result throws.
     */
    override fun create(
        context: InstanceContext
    ): T = synchronized(this) {
        (instance ?: super.create(context)) ?: error("Single instance created couldn't return value")
    }

    /*
    **Implements [BaseInstance.release]**
    - release internal single instance value reference
    - invokes [BeanDefinition.callbacks.onRelease] lambda on release
     */
    override fun release() {
        // release onRelease callback
        beanDefinition.callbacks.onRelease?.invoke(instance)
        // clear instance reference
        instance = null
    }

    override fun get(
        context: InstanceContext
    ): T {
        // The instance is stored only here, so isCreated becomes true after the first get.
        if (!isCreated()) instance = create(context)
        return instance ?: error("Single instance created couldn't return value")
    }

    fun isCreated() = instance != null
}
