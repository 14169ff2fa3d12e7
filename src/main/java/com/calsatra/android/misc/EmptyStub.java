/*
 * Defines a final class whose body is completely empty.
 */
package com.calsatra.android.misc;

public final class EmptyStub {
}
