/*
 * Declares an empty open base class that ArrayStrings extends.
 */
package com.calsatra.android.arrays

open class ArrayHelperBase
