package synthetic.properties

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.d
import kotlin.reflect.jvm.internal.impl.descriptors.n0_2
import kotlin.reflect.jvm.internal.impl.descriptors.r0_2
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.e_2

/**
 * Property descriptor built from a getter method and an optional setter, named after the
 * overridden property; mutable exactly when the setter is present.
 */
class SyntheticPropertyDescriptor(
    ownerDescriptor: d,
    private val getterMethod: r0_2,
    private val setterMethod: r0_2?,
    private val overriddenProperty: n0_2
) : BasePropertyDescriptor(
    ownerDescriptor,
    e_2.c0.b(),
    getterMethod.o(),
    getterMethod.visibility,
    // the property is mutable only when a setter exists
    setterMethod != null,
    overriddenProperty.name,
    getterMethod.source,
    null,
    CallableMemberDescriptor.Kind.DECLARATION,
    false,
    null
)
