package descriptors

import kotlin.reflect.jvm.internal.impl.descriptors.s0_2
import model.Descriptor

/**
 * Exposes a Descriptor alongside the s0_2 contract.
 */
interface DescriptorProvider : s0_2 {
    val descriptor: Descriptor
}
