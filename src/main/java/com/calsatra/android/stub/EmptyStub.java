/*
 * Declares a final class with no members or behavior.
 */
package com.calsatra.android.stub;

public final class EmptyStub {
}
