/*
 * Empty final class with no fields, constructors or methods declared.
 */
package com.calsatra.android.tc;

public final class Slot {
}
