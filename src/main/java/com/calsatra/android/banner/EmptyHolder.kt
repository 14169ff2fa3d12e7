/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.calsatra.android.banner

class EmptyHolder
