/*
 * Runs a set of named startup tasks as coroutines in the given scope and reports their progress as
 * a Mermaid flowchart. Each task first waits for its dependencies' results. It then waits for the
 * gate of its stage and runs on the main or default dispatcher under a timeout. Its state and
 * result go into shared concurrent maps, and the result completes a per-task deferred that its
 * dependents await. Callers must run startAll and then open stages with openPhasesUpTo; only the
 * first stage is open at construction.
 */
package com.calsatra.android.startup3

import android.content.Context
import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

/**
 * Tasks under the BlockApp policy call onBlockApp when they fail; by default it only logs the
 * error.
 */
class StartupManager(
    tasks: List<StartupTask>,
    private val scope: CoroutineScope,
    private val onBlockApp: (task: StartupTask, cause: Throwable) -> Unit = { t, e ->
        Log.e("StartupManager", "CRITICAL task '${t.name}' failed (policy=BlockApp)", e)
    }
) {
    private val logTag = "StartupManager"
    // associateBy keeps the last task for a repeated name, so validateTasks detects duplicates by
    // comparing sizes.
    private val tasksByName = tasks.associateBy { it.name }
    private val states = ConcurrentHashMap<String, TaskState>().apply {
        tasks.forEach { put(it.name, TaskState.Pending) }
    }
    // runTask or markSkipped completes each task's deferred, and dependents and
    // awaitAllAndDumpMermaid wait on it.
    private val deferreds = ConcurrentHashMap<String, CompletableDeferred<StartupResult>>().apply {
        tasks.forEach { put(it.name, CompletableDeferred()) }
    }
    private val phaseGates: Map<StartupStage, CompletableDeferred<Unit>> =
        StartupStage.values().associateWith { CompletableDeferred<Unit>() }

    // Property initializers above run before this block, so the gates and maps already exist here.
    init {
        // The first phase is open from the start.
        phaseGates[StartupStage.values().first()]?.complete(Unit)
        validateTasks(tasks)
    }

    fun startAll(context: Context) {
        tasksByName.values.forEach { task -> scheduleTask(task, context) }
    }

    // Opening is cumulative and never closes a gate: passing the third stage opens the first
    // three.
    fun openPhasesUpTo(phase: StartupStage) {
        phaseGates.forEach { (p, gate) ->
            if (p.ordinal <= phase.ordinal && !gate.isCompleted) gate.complete(Unit)
        }
    }

    // Suspends until every task has a result, so it never returns while a stage holding unfinished
    // tasks stays unopened.
    suspend fun awaitAllAndDumpMermaid(tag: String = logTag): String {
        deferreds.values.forEach { it.await() }
        return buildMermaid()
    }

    private fun scheduleTask(task: StartupTask, ctx: Context) {
        scope.launch {
            // A skipped dependency, or a failed one with SkipDependents, skips this task.
            var skipBecauseDependency = false
            // Dependencies are awaited one after another. A failure under any policy other than
            // SkipDependents still lets this task run.
            task.dependencies.forEach { depName ->
                val depDef = deferreds[depName] ?: return@forEach
                when (val depResult = depDef.await()) {
                    StartupResult.Success -> Unit
                    StartupResult.Skipped -> skipBecauseDependency = true
                    is StartupResult.Failure -> {
                        val depTask = tasksByName[depName]
                        if (depTask?.failurePolicy == FailurePolicy.SkipDependents) {
                            skipBecauseDependency = true
                        }
                    }
                }
            }

            // A skipped task returns before awaiting its gate, so its deferred completes even if
            // its stage never opens, and its own dependents are skipped in turn.
            if (skipBecauseDependency) {
                markSkipped(task)
                return@launch
            }

            phaseGates[task.stage]?.await()
            runTask(task, ctx)
        }
    }

    private suspend fun runTask(task: StartupTask, ctx: Context) {
        states[task.name] = TaskState.Running
        var enterNs = SystemClock.elapsedRealtime()

        val dispatcher = if (task.runOnMainThread) Dispatchers.Main else Dispatchers.Default

        // withContext suspends until the task returns, throws or times out, so the result is final
        // here.
        val result: StartupResult = withContext(dispatcher) {
            enterNs = SystemClock.elapsedRealtime()
            try {
                withTimeout(task.timeoutMillis) { task.run(ctx) }
            } catch (e: TimeoutCancellationException) {
                Log.w(logTag, "timeout: ${task.name} (${task.timeoutMillis}ms)")
                StartupResult.Failure(e)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Log.e(logTag, "error: ${task.name}", e)
                StartupResult.Failure(e)
            }
        }

        states[task.name] = when (result) {
            StartupResult.Success -> TaskState.Success
            StartupResult.Skipped -> TaskState.Skipped
            is StartupResult.Failure -> TaskState.Failed
        }
        // The state is written before the deferred completes, so a dependent resumed by this call
        // sees the final state. onBlockApp runs only after dependents have been released.
        deferreds[task.name]?.complete(result)

        if (result is StartupResult.Failure && task.failurePolicy == FailurePolicy.BlockApp) {
            onBlockApp(task, result.cause)
        }
    }

    private fun markSkipped(task: StartupTask) {
        states[task.name] = TaskState.Skipped
        deferreds[task.name]?.complete(StartupResult.Skipped)
    }

    private fun validateTasks(tasks: List<StartupTask>) {
        // For names a, b, a the list has 3 entries but the map has 2, and the message lists [a].
        require(tasks.size == tasksByName.size) {
            val duplicates = tasks.groupingBy { it.name }.eachCount().filterValues { it > 1 }.keys
            "Duplicate startup task name(s): $duplicates"
        }

        tasksByName.values.forEach { task ->
            task.dependencies.forEach { depName ->
                require(depName in tasksByName) {
                    "Task '${task.name}' depends on unknown task '$depName'"
                }
            }
        }

        tasksByName.values.forEach { task ->
            task.dependencies.forEach { depName ->
                val depStage = tasksByName[depName]?.stage ?: return@forEach
                // A dependency in the same stage is allowed; one in a later stage would leave this
                // task waiting on a gate that cannot open first.
                require(depStage.ordinal <= task.stage.ordinal) {
                    "Task '${task.name}' (phase=${task.stage}) depends on later-phase task '$depName' (phase=$depStage); this would deadlock the earlier phase."
                }
            }
        }

        val done = HashSet<String>()
        val visiting = HashSet<String>()
        val path = ArrayList<String>()

        // Depth-first walk; reaching a task still being visited means a cycle.
        fun visit(name: String) {
            if (name in done) return
            if (name in visiting) {
                // For a visit order a, b, a, the path is [a, b], so the reported cycle is "a -> b
                // -> a".
                val cycle = path.subList(path.indexOf(name), path.size) + name
                error("Startup task dependency cycle detected: ${cycle.joinToString(" -> ")}")
            }
            visiting.add(name)
            path.add(name)

            tasksByName[name]?.dependencies?.forEach(::visit)

            path.removeAt(path.lastIndex)
            visiting.remove(name)
            done.add(name)
        }

        tasksByName.keys.forEach(::visit)
    }

    private fun phaseGateId(stage: StartupStage): String = "gate_${stage.name}"

    private fun taskNodeId(name: String): String {
        // Converting the hash code to unsigned hex gives a node id made only of letters and
        // digits, whatever characters the name contains.
        return "n" + name.hashCode().toUInt().toString(16)
    }

    fun buildMermaid(): String = buildString {
        appendLine("flowchart TD")

        StartupStage.values().forEach { phase ->
            val gate = phaseGates[phase]
            // A gate is shown as Opened once its deferred is complete, so the diagram can be built
            // at any point during startup.
            val suffix = if (gate?.isCompleted == true) "<br/>Opened" else "<br/>Waiting"
            appendLine("    ${phaseGateId(phase)}([\"${phase}${suffix}\"]):::phaseGate")
        }

        StartupStage.values().toList().zipWithNext().forEach { (from, to) ->
            appendLine("    ${phaseGateId(from)} --> ${phaseGateId(to)}")
        }

        tasksByName.keys.toList().forEach { name ->
            val state = states[name] ?: TaskState.Pending
            // The lowercased state name selects the matching classDef below, for example the
            // failed style for the Failed state.
            appendLine("    ${taskNodeId(name)}[\"" + name + "<br/>" + state + "\"]:::" + state.name.lowercase())
        }

        tasksByName.values.forEach { t ->
            appendLine("    ${phaseGateId(t.stage)} --> ${taskNodeId(t.name)}")
        }

        // Each edge points from a dependency to the task that waits on it.
        tasksByName.values.forEach { t ->
            t.dependencies.forEach { d ->
                appendLine("    ${taskNodeId(d)} --> ${taskNodeId(t.name)}")
            }
        }

        appendLine("    classDef phaseGate fill:#e8eaf6,stroke:#3f51b5,color:#1a237e,stroke-width:2px;")
        appendLine("    classDef pending fill:#eeeeee,stroke:#999999,color:#333333;")
        appendLine("    classDef running fill:#cce5ff,stroke:#3399ff,color:#003366;")
        appendLine("    classDef success fill:#d4edda,stroke:#28a745,color:#155724;")
        appendLine("    classDef failed fill:#f8d7da,stroke:#dc3545,color:#721c24;")
        appendLine("    classDef skipped fill:#fff3cd,stroke:#ffc107,color:#856404;")
    }
}
