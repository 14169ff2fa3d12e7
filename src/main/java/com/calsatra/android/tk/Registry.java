/*
 * Stores an optional Owner given to the constructor; the no-argument constructor leaves parent
 * null.
 */
package com.calsatra.android.tk;

import java.util.HashMap;
import java.util.Map;

public class Registry<K, V> {
    protected Owner<K, V> parent;
    private final Map<K, V> entries = new HashMap<>();

    public interface Owner<K, V> {
    }

    public Registry(Owner<K, V> owner) {
        this.parent = owner;
    }

    public Registry() {
    }
}
