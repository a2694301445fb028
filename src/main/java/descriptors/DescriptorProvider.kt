package descriptors

import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor

/**
 * Exposes a DeclarationDescriptor alongside the SourceElement contract.
 */
interface DescriptorProvider : SourceElement {
    val descriptor: DeclarationDescriptor
}
