/*
 * Declares an empty final class that has no members at all.
 */
package com.calsatra.android.misc;

public final class EmptyPlaceholder {
}
