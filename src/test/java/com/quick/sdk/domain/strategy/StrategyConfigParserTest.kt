/*
 * Feeds StrategyConfigParser JSON built by config, which places a given target as the default of
 * the "main" step of the single "api" host, next to a fixed untyped "US" override. One test checks
 * that an "ip_host" target parses as IpHostTargetDef and the untyped override as HostTargetDef.
 * The other checks that an unknown type or malformed JSON makes parseStrategyConfig return null.
 */
package com.quick.sdk.domain.strategy

import com.quick.sdk.domain.strategy.v2.model.HostTargetDef
import com.quick.sdk.domain.strategy.v2.model.IpHostTargetDef
import com.quick.sdk.domain.strategy.v2.parser.StrategyConfigParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** H2: the domain failover strategy is read from remote JSON; targets are typed by their "type" field. */
class StrategyConfigParserTest {

    /**
     * target is spliced in raw, so it must already be a JSON object literal.
     */
    private fun config(target: String) = """
        {"version": 2, "global_plan": {"entry": {"mode": "ring", "start_steps": ["main"]}},
         "host_configs": [{"id": "api", "host": "api.service.example",
           "step_targets": {"main": {"default": $target,
                                     "overrides": {"US": {"host": "us.service.example"}}}}}]}
    """

    @Test
    fun targetsAreReadAsTheirSubtypeAndUntypedOnesAsHosts() {
        val parsed = StrategyConfigParser.parseStrategyConfig(config("""{"type": "ip_host", "ip": "10.0.0.1"}"""))!!
        val step = parsed.hostConfigs.single().stepTargets.getValue("main")
        assertEquals(listOf("main"), parsed.globalPlan.entry.startSteps)
        assertEquals("10.0.0.1", (step.default as IpHostTargetDef).ip)
        val override = step.overrides!!.getValue("US")
        // The override has no "type" field, yet it must come back as HostTargetDef.
        assertTrue(override is HostTargetDef)
        assertEquals("us.service.example", (override as HostTargetDef).host)
    }

    @Test
    fun anUnknownTargetTypeOrBrokenJsonRejectsTheWholeConfig() {
        // A single unknown target type rejects the whole config with null, rather than only
        // dropping that target.
        assertNull(StrategyConfigParser.parseStrategyConfig(config("""{"type": "carrier_pigeon"}""")))
        assertNull(StrategyConfigParser.parseStrategyConfig("{not json"))
    }
}
