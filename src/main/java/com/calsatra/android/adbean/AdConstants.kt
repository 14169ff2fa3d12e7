/*
 * Declares an empty class with no members, state or behavior.
 */
package com.calsatra.android.adbean

class AdConstants
