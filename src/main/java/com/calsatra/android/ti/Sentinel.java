/*
 * Empty final class with no fields, constructors or methods.
 */
package com.calsatra.android.ti;

public final class Sentinel {
}
