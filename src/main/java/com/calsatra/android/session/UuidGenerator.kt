/*
 * Abstracts UUID creation behind a single next() call.
 */
package com.calsatra.android.session

import java.util.UUID

interface UuidGenerator {
    fun next(): UUID
}
