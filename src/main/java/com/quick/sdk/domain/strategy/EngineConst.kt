package com.quick.sdk.domain.strategy

/**
 * Shared keys and constants for the domain strategy engine.
 */
object EngineConst {
    /**
     * These strings are lookup keys; changing one breaks reads of data kept under the old key.
     */
    const val KEY_TEST_SWITCHES = "domain_strategy_test_switches"
    const val KEY_STRATEGY_CONFIG = "domain_strategy_config_v2"
    const val KEY_ENGINE_SWITCH = "domain_strategy_engine_switch"
    const val KEY_IP_PROBE_CONFIG = "domain_strategy_ip_probe_config"
    const val KEY_JSON_DNS = "domain_strategy_json_dns"
}
