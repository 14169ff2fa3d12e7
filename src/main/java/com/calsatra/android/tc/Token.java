/*
 * Empty final class with no declared members of any kind.
 */
package com.calsatra.android.tc;

public final class Token {
}
