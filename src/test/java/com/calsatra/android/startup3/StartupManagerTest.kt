/*
 * Checks the startup task graph with small fake tasks. Each fake records that it ran and can be
 * made to fail. The tests cover three areas. First, failure policies: SkipDependents stops a
 * failed task's dependents, Continue lets them run, and BlockApp reports the task to the manager's
 * callback. Second, phase gating: a task of a later stage runs only after openPhasesUpTo opens
 * that stage. Third, construction checks: a dependency cycle, or an early-stage task that depends
 * on a later-stage one, makes the StartupManager constructor throw.
 */
package com.calsatra.android.startup3

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicBoolean

/** A2: the startup task graph honours dependencies, failure policies and phase gates. */
@RunWith(RobolectricTestRunner::class)
class StartupManagerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Fake task; when fails is set, run throws after marking that it ran, so a failure is both
     * recorded and raised.
     */
    private class Task(
        override val name: String,
        override val dependencies: List<String> = emptyList(),
        override val stage: StartupStage = StartupStage.PreFirstFrame,
        override val failurePolicy: FailurePolicy = FailurePolicy.Continue,
        private val fails: Boolean = false
    ) : StartupTask {
        // Tasks run on Dispatchers.Default threads while the test reads this flag from another
        // thread, hence the atomic.
        val ran = AtomicBoolean()
        override suspend fun run(context: Context): StartupResult {
            ran.set(true)
            check(!fails) { "$name failed" }
            return StartupResult.Success
        }
    }

    @Test
    fun failurePoliciesDecideWhetherDependentsRun() = runBlocking {
        // Completed with the name of the task that the manager reports through its blocking
        // callback.
        val blocked = CompletableDeferred<String>()
        // core fails under SkipDependents, so vpn, which depends on it, must not run.
        val core = Task("core", failurePolicy = FailurePolicy.SkipDependents, fails = true)
        val vpn = Task("vpn", listOf("core"))
        // log fails under the default Continue policy, so ui, which depends on it, must still run.
        val log = Task("log", fails = true)
        val ui = Task("ui", listOf("log"))
        // billing fails under BlockApp, so the callback must receive it.
        val billing = Task("billing", failurePolicy = FailurePolicy.BlockApp, fails = true)
        val manager = StartupManager(listOf(core, vpn, log, ui, billing), CoroutineScope(Dispatchers.Default)) { t, _ ->
            blocked.complete(t.name)
        }
        manager.startAll(context)
        // Waits for every task to finish or be skipped, and returns the graph as Mermaid text with
        // each node's outcome.
        val graph = manager.awaitAllAndDumpMermaid()
        assertFalse(vpn.ran.get())
        assertTrue(ui.ran.get())
        // The callback may fire on another thread, so the wait is bounded at 5 s instead of
        // hanging the test.
        assertEquals("billing", withTimeout(5000) { blocked.await() })
        // A skipped task appears in the graph labelled Skipped.
        assertTrue(graph.contains("vpn<br/>Skipped"))
    }

    @Test
    fun aLaterPhaseTaskWaitsUntilItsPhaseOpens() = runBlocking {
        val late = Task("late", stage = StartupStage.PostFirstFrame)
        val manager = StartupManager(listOf(late), CoroutineScope(Dispatchers.Default))
        manager.startAll(context)
        // The 200 ms pause gives a wrongly ungated task time to run before the check.
        delay(200)
        assertFalse(late.ran.get())
        // Opening phases up to PostFirstFrame releases the late task, and the awaited graph then
        // includes its run.
        manager.openPhasesUpTo(StartupStage.PostFirstFrame)
        manager.awaitAllAndDumpMermaid()
        assertTrue(late.ran.get())
    }

    @Test
    fun cyclesAndDependenciesOnLaterPhasesAreRejected() {
        val scope = CoroutineScope(Dispatchers.Default)
        val cycle = runCatching { StartupManager(listOf(Task("a", listOf("b")), Task("b", listOf("a"))), scope) }
        // The cycle error message spells the loop out as a path that ends back at its start.
        assertTrue(cycle.exceptionOrNull()!!.message!!.contains("a -> b -> a"))
        val later = runCatching {
            // early has the default PreFirstFrame stage but depends on a UserFirstFrame task,
            // which could not have run in time.
            StartupManager(listOf(Task("early", listOf("late")), Task("late", stage = StartupStage.UserFirstFrame)), scope)
        }
        assertTrue(later.exceptionOrNull() is IllegalArgumentException)
    }
}
