/*
 * Source with no overrides, so every slot takes the interface defaults.
 */
package com.calsatra.android.ads

class DefaultAdUnits internal constructor() : AdUnitSource
