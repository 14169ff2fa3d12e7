/*
 * Declares a final class that adds nothing to ArrayStrings.
 */
package com.calsatra.android.arrays

class ArrayUtils : ArrayStrings()
