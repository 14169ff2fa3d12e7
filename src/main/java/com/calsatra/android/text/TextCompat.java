/*
 * An empty final class that declares no fields or methods.
 */
package com.calsatra.android.text;

public final class TextCompat {
}
