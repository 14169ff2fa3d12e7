/*
 * Empty final class; nothing is declared inside its body.
 */
package com.calsatra.android.tc;

public final class Row {
}
