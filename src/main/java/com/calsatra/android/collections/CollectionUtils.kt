/*
 * Helpers that merge two collections and filter a scope list.
 */
package com.calsatra.android.collections

import com.calsatra.android.bp.h
import com.calsatra.android.sp.e
import java.util.LinkedHashSet

object CollectionUtils {
    @JvmStatic
    fun <T> plus(collection1: Collection<T>?, collection: Collection<T>): Collection<T>? {
        // An empty second returns the first, even null; a null first returns the second; a
        // LinkedHashSet first is mutated in place; otherwise a new set drops duplicates, e.g.
        // [1,2,2]+[3] gives {1,2,3}.
        return collection.isEmpty().let {
            if (it) collection1
            else if (collection1 == null) collection
            else if (collection1 is LinkedHashSet<T>) {
                collection1.also { it.addAll(collection) }
            } else {
                LinkedHashSet(collection1).also { set -> set.addAll(collection) }
            }
        }
    }

    @JvmStatic
    fun filterScopes(scopes: Iterable<h?>): e<h> =
        scopes.fold(e()) { acc, scope ->
            if (scope != null && scope != h.b.b) acc.add(scope)
            acc
        }
}
