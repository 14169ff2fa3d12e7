/*
 * Empty interface that declares no methods for implementers to provide.
 */
package com.calsatra.android.ta;

public interface Marker {
}
