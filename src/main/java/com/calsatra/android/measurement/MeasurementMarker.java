/*
 * Declares an empty final class with no fields or methods.
 */
package com.calsatra.android.measurement;

public final class MeasurementMarker {
}
