/*
 * Declares an empty final class that has no fields or methods.
 */
package com.calsatra.android.markers;

public final class EmptyMarkerJ {
}
