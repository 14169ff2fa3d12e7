/*
 * The two outcomes an EventFilter's filter method can return.
 */
package com.calsatra.android.v2;

public enum FilterResult {
    ACCEPT,
    DENY
}
