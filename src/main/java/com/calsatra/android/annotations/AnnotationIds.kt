/*
 * Builds, once, a set of qo.b values from six a0 names plus a separate one from a0.j, and checks a
 * klass by handing it a visitor that raises a shared flag when c receives a classId equal to
 * z.a.a().
 */
package com.calsatra.android.annotations

import com.calsatra.android.an.k0
import com.calsatra.android.km.s
import com.calsatra.android.zn.a0

object AnnotationIds {
    val annotationClassIds: Set<com.calsatra.android.qo.b>
    val repeatableAnnotationId: com.calsatra.android.qo.b

    init {
        val annotations = s.o(
            a0.a, a0.k, a0.l, a0.d, a0.f, a0.i
        )

        // LinkedHashSet keeps the listed order and collapses any duplicate ids.
        val ids = LinkedHashSet<com.calsatra.android.qo.b>()
        for (fqName in annotations) {
            ids.add(com.calsatra.android.qo.b.m(fqName))
        }
        annotationClassIds = ids

        repeatableAnnotationId = com.calsatra.android.qo.b.m(a0.j)
    }

    fun hasMetadataAnnotation(klass: com.calsatra.android.jo.q): Boolean {
        val flag = k0()
        // The visitor and this method share flag, and flag.b is read only after klass.d returns.
        klass.d(AnnotationPresenceVisitor(flag), null)
        return flag.b
    }

    private class AnnotationPresenceVisitor(private val flag: k0) : com.calsatra.android.jo.q.c {
        override fun a() {}

        override fun c(classId: com.calsatra.android.qo.b, source: com.calsatra.android.qn.a1): com.calsatra.android.jo.q.a? {
            if (classId == com.calsatra.android.zn.z.a.a()) {
                flag.b = true
            }
            return null
        }
    }
}
