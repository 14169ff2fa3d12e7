/*
 * Holds an immutable record of how a Java type is used, together with its flexibility,
 * annotation-parameter flag, visited type parameters and default type. Each with-method returns a
 * modified copy and leaves the receiver unchanged.
 */
package com.calsatra.android.typeattr

import com.calsatra.android.descriptors.TypeParameterDescriptor
import com.calsatra.android.model2.DefaultTypeHolder
import com.calsatra.android.typeusage.TypeUsage

data class JavaTypeAttributes(
    val howThisTypeIsUsed: TypeUsage,
    val flexibility: TypeFlexibility = TypeFlexibility.INFLEXIBLE,
    val isForAnnotationParameter: Boolean = false,
    val visitedTypeParameters: Set<TypeParameterDescriptor>? = null,
    val defaultType: DefaultTypeHolder? = null
) {
    fun withFlexibility(flexibility: TypeFlexibility) = copy(flexibility = flexibility)

    fun withDefaultType(defaultType: DefaultTypeHolder?) = copy(defaultType = defaultType)

    /**
     * A null set is treated as empty, so the first visit gives a one-element set. Adding a
     * parameter that is already present leaves the set's size unchanged.
     */
    fun withVisitedTypeParameter(typeParameter: TypeParameterDescriptor): JavaTypeAttributes {
        val newVisitedTypeParameters =
            visitedTypeParameters?.let { visited -> visited + typeParameter }
                ?: setOf(typeParameter)

        return copy(
            visitedTypeParameters = newVisitedTypeParameters
        )
    }
}
