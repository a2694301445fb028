/*
 * At construction, builds a nullable cache from the given storage manager, keyed by class
 * descriptor with nullable simple-type values, and keeps the given resolvers.
 */
package app.sam

import app.storage.NullableCache
import app.storage.StorageManager
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.types.SimpleType

class SamResolverCache(storageManager: StorageManager, private val samWithReceiverResolvers: Iterable<Any>) : SamResolver {
    private val functionCache: NullableCache<ClassDescriptor, SimpleType?>

    init {
        functionCache = storageManager.createNullableCache()
    }
}
