/*
 * Declares a final class with no members or behavior.
 */
package com.calsatra.android.marker;

public final  class FirstMarker {
}
