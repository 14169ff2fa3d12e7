/*
 * Declares an empty final class that has no fields or methods.
 */
package com.calsatra.android.placeholder;

public final class EmptyPlaceholder {
}
