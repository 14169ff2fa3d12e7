/*
 * Task subclass of h that keeps a Runnable and runs it when invoked, passing the submission time
 * and taskContext flag to h.
 */
package com.calsatra.android.fq

import com.calsatra.android.coroutines2.t0

internal class i(
    @JvmField val block: Runnable,
    submissionTime: Long,
    taskContext: Boolean,
) : h(submissionTime, taskContext) {
    override fun run() {
        block.run()
    }

    override fun toString(): String {
        return "Task[${t0.a(block)}@${t0.b(block)}, $b_4, ${j.a(c)}]"
    }
}
