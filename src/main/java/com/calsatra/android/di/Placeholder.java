/*
 * Empty final class with no members, state or behavior.
 */
package com.calsatra.android.di;

public final class Placeholder {
}
