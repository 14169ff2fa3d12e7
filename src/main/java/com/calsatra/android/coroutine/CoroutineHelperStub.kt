/*
 * Declares an empty internal class with no members or behaviour.
 */
package com.calsatra.android.coroutine

internal class CoroutineHelperStub
