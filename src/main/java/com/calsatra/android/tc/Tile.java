/*
 * Empty final class; it declares no fields, constructors or methods.
 */
package com.calsatra.android.tc;

public final class Tile {
}
