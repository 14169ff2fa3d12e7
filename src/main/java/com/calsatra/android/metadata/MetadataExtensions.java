/*
 * Declares twelve static extension descriptors keyed on the proto message types, plus one method
 * that registers all of them. intExtension is built in its field initializer. The others are built
 * in the static initializer, which Java runs after it in textual order. Each is made from the key
 * type's default instance, a value default and a number.
 */
package com.calsatra.android.metadata;

import com.calsatra.android.proto.b;
import com.calsatra.android.proto.c;
import com.calsatra.android.proto.d;
import com.calsatra.android.proto.g;
import com.calsatra.android.proto.l;
import com.calsatra.android.proto.n;
import com.calsatra.android.proto.q;
import com.calsatra.android.proto.s;
import com.calsatra.android.proto.u;
import com.calsatra.android.so.i;
import com.calsatra.android.so.z;

import java.util.List;

public final class MetadataExtensions {
    public static final i.f<c, List<b>> classAnnotations;
    public static final i.f<d, List<b>> constructorAnnotations;
    public static final i.f<com.calsatra.android.lo.i, List<b>> functionAnnotations;
    public static final i.f<g, List<b>> enumEntryAnnotations;
    public static final i.f<l, Integer> intExtension = i.l(l.H(), 0, null, null, 151, z.b.INT32, Integer.class);
    public static final i.f<u, List<b>> parameterAnnotations;
    public static final i.f<n, List<b>> propertyAnnotations;
    public static final i.f<n, List<b>> propertyGetterAnnotations;
    public static final i.f<n, List<b>> propertySetterAnnotations;
    public static final i.f<n, b.b_2.c> compileTimeValue;
    public static final i.f<q, List<b>> typeAnnotations;
    public static final i.f<s, List<b>> typeParameterAnnotations;

    static {
        c classDefault = c.v0();
        b annotationDefault = b.w();
        z.b messageType = z.b.MESSAGE;
        // Most annotation lists pass 150, while the four descriptors keyed on n pass 150, 151, 152
        // and 153 respectively.
        classAnnotations = i.k(classDefault, annotationDefault, null, 150, messageType, false, b.class);
        constructorAnnotations = i.k(d.E(), b.w(), null, 150, messageType, false, b.class);
        functionAnnotations = i.k(com.calsatra.android.lo.i.X(), b.w(), null, 150, messageType, false, b.class);
        enumEntryAnnotations = i.k(g.A(), b.w(), null, 150, messageType, false, b.class);
        parameterAnnotations = i.k(u.F(), b.w(), null, 150, messageType, false, b.class);
        propertyAnnotations = i.k(n.V(), b.w(), null, 150, messageType, false, b.class);
        propertyGetterAnnotations = i.k(n.V(), b.w(), null, 152, messageType, false, b.class);
        propertySetterAnnotations = i.k(n.V(), b.w(), null, 153, messageType, false, b.class);
        // compileTimeValue passes 151, the same number as intExtension but on a different key
        // type, and passes b.b_2.c.I() twice.
        compileTimeValue = i.l(n.V(), b.b_2.c.I(), b.b_2.c.I(), null, 151, messageType, b.b_2.c.class);
        typeAnnotations = i.k(q.U(), b.w(), null, 150, messageType, false, b.class);
        typeParameterAnnotations = i.k(s.H(), b.w(), null, 150, messageType, false, b.class);
    }

    /**
     * Hands each descriptor to registry.a exactly once, in an order that differs from the
     * declarations; a descriptor added to the class is left out unless it is also added here.
     */
    public static void registerAllExtensions(com.calsatra.android.so.g registry) {
        registry.a(intExtension);
        registry.a(classAnnotations);
        registry.a(constructorAnnotations);
        registry.a(functionAnnotations);
        registry.a(propertyAnnotations);
        registry.a(propertyGetterAnnotations);
        registry.a(propertySetterAnnotations);
        registry.a(compileTimeValue);
        registry.a(enumEntryAnnotations);
        registry.a(parameterAnnotations);
        registry.a(typeAnnotations);
        registry.a(typeParameterAnnotations);
    }
}
