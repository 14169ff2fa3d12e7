/*
 * Holds the built-in default values for five Remote Config parameters of the domain strategy SDK,
 * each a JSON document written as a raw string by its own private builder and gathered into one
 * map by getDefaults. Nothing is parsed or validated here, so a malformed edit only shows up where
 * a consumer parses the string. The documents share vocabulary: step names such as Main, Bake,
 * DirectIp, BestIp and CDN2, the hosts api.service.example and ad.service.example, and the country
 * codes RU, PK and TM, so an edit to one often needs a matching edit in the others.
 */
package com.quick.sdk.domain.strategy.adapter

import com.quick.sdk.domain.strategy.api.IRemoteConfigDefaultsProvider

/**
 * 域名策略 SDK 的远程配置默认值适配器
 * 提供 Firebase Remote Config 的默认值
 *
 * 由 FirebaseConfigAdapter.getDomainStrategyDefaultsProvider() 返回
 */
object DomainStrategyDefaultsAdapter : IRemoteConfigDefaultsProvider {

    /**
     * Engine switch document: use_new_engine is true, both test_force flags are false and
     * min_app_version is 0, which is at or below any non-negative version code, including the 173
     * that AppContextAdapter reports. JSON keys are matched exactly, so disableHttpProbe keeps its
     * camel case while the other keys are snake case.
     */
    private fun getEngineSwitchDefaults(): String {
        // trimIndent removes the common leading indentation and the blank first and last lines, so
        // the stored string begins with "{"; the JSON meaning is unchanged because whitespace
        // between tokens is insignificant.
        return """
            {
              "use_new_engine": true,
              "min_app_version": 0,
              "test_force_old": false,
              "test_force_new": false,
              "disableHttpProbe": false
            }
        """.trimIndent()
    }

    /**
     * Strategy document, version 1. The global plan starts with Main and lists two fallback rings:
     * DNS_EXCEPTION with four steps and OTHER_EXCEPTION with three, the same order minus DirectIp.
     * Worked count: Main plus the DNS ring is five steps, under max_steps_per_request 6 and the
     * hard cap 8. The single country plan, ru_tm_special, covers RU, PK and TM with its own three
     * start steps and no fallback_rings of its own. min_config_version_supported is 154.
     */
    private fun getStrategyConfigDefaults(): String {
        // Each host_configs entry is keyed by an exact host string, and its step_targets map a
        // step name to a default target plus optional per-country overrides keyed by RU, TM and
        // PK. Targets come in three types: host, ip_host with a fixed ip, and ip_from_mem with a
        // mem_key that differs between the two hosts (best_ip versus ad_best_ip).
        // "{original_host}" stays a literal token in the raw string, and CDN2 is the only step
        // with persist_cursor false. Only the api host has skip_rules and an enabled
        // statistics_url_update; its second path_pattern is anchored with ^ and uses |
        // alternation, while the first is a plain path.
        return """
            {
              "version": 1,
              "enabled": true,
              "min_config_version_supported": 154,
              "max_steps_per_request": 6,
              "max_steps_per_request_hard_cap": 8,
              "config_comment": "v1: New domain strategy engine",
              "global_plan": {
                "entry": {
                  "mode": "MAIN_THEN_FALLBACK",
                  "start_steps": [
                    "Main"
                  ],
                  "fallback_rings": {
                    "DNS_EXCEPTION": [
                      "DirectIp",
                      "Bake",
                      "BestIp",
                      "CDN2"
                    ],
                    "OTHER_EXCEPTION": [
                      "Bake",
                      "BestIp",
                      "CDN2"
                    ]
                  }
                }
              },
              "country_plans": [
                {
                  "id": "ru_tm_special",
                  "enabled": true,
                  "countries": [
                    "RU",
                    "PK",
                    "TM"
                  ],
                  "plan": {
                    "entry": {
                      "mode": "CUSTOM_START_RING",
                      "start_steps": [
                        "DirectIp",
                        "BestIp",
                        "CDN2"
                      ]
                    }
                  }
                }
              ],
              "host_configs": [
                {
                  "id": "api_service_example",
                  "enabled": true,
                  "host": "api.service.example",
                  "step_targets": {
                    "Main": {
                      "persist_cursor": true,
                      "default": {
                        "type": "host",
                        "host": "{original_host}"
                      }
                    },
                    "Bake": {
                      "persist_cursor": true,
                      "default": {
                        "type": "host",
                        "host": "api.backup.example"
                      }
                    },
                    "DirectIp": {
                      "persist_cursor": true,
                      "default": {
                        "type": "ip_host",
                        "ip": "203.0.113.1",
                        "host": "api.backup.example"
                      },
                      "overrides": {
                        "RU": {
                          "type": "host",
                          "ip": "203.0.113.3",
                          "host": "apiru.service.example"
                        },
                        "TM": {
                          "type": "host",
                          "ip": "203.0.113.4",
                          "host": "apikz.service.example"
                        },
                        "PK": {
                          "type": "host",
                          "ip": "203.0.113.5",
                          "host": "apipk.backup.example"
                        }
                      }
                    },
                    "BestIp": {
                      "persist_cursor": true,
                      "default": {
                        "type": "ip_from_mem",
                        "mem_key": "best_ip",
                        "use_back_domain": true,
                        "host": "{original_host}"
                      }
                    },
                    "CDN2": {
                      "persist_cursor": false,
                      "default": {
                        "type": "host",
                        "host": "cdn-a.example"
                      },
                      "overrides": {
                        "RU": {
                          "type": "host",
                          "host": "cdn-b.example"
                        },
                        "PK": {
                          "type": "host",
                          "host": "cdn-b.example"
                        },
                        "TM": {
                          "type": "host",
                          "host": "cdn-a.example"
                        }
                      }
                    }
                  },
                  "skip_rules": [
                    {
                      "id": "no_best_ip",
                      "enabled": true,
                      "path_pattern": "/apiservice/devicetee",
                      "skip_steps": [
                        "BestIp"
                      ]
                    },
                    {
                      "id": "filtered_api_skip_cdn",
                      "enabled": true,
                      "path_pattern": "^/(deloydload/specialips|ab/ed|ad/promotion2|switchs|v2/config|ad/promotion|getuserab|ad/questionary|apiservice/devicetee|iploc|gp/insrefer)",
                      "skip_steps": [
                        "CDN1",
                        "CDN2"
                      ],
                      "skip_for_countries": [
                        "RU",
                        "PK",
                        "TM"
                      ]
                    }
                  ],
                  "statistics_url_update": {
                    "enabled": true,
                    "success_steps": [
                      "Main",
                      "Bake"
                    ],
                    "url_template": "https://{target_host}/ad/statis/v2"
                  }
                },
                {
                  "id": "ad_service_example",
                  "enabled": true,
                  "host": "ad.service.example",
                  "step_targets": {
                    "Main": {
                      "persist_cursor": true,
                      "default": {
                        "type": "host",
                        "host": "{original_host}"
                      }
                    },
                    "Bake": {
                      "persist_cursor": true,
                      "default": {
                        "type": "host",
                        "host": "ad.backup.example"
                      }
                    },
                    "DirectIp": {
                      "persist_cursor": true,
                      "default": {
                        "type": "host",
                        "host": "ad.backup.example"
                      },
                      "overrides": {
                        "RU": {
                          "type": "host",
                          "ip": "203.0.113.3",
                          "host": "adru.service.example"
                        },
                        "TM": {
                          "type": "host",
                          "ip": "203.0.113.4",
                          "host": "adkz.service.example"
                        },
                        "PK": {
                          "type": "host",
                          "ip": "203.0.113.5",
                          "host": "adpk.backup.example"
                        }
                      }
                    },
                    "BestIp": {
                      "persist_cursor": true,
                      "default": {
                        "type": "ip_from_mem",
                        "mem_key": "ad_best_ip",
                        "use_back_domain": true,
                        "host": "{original_host}"
                      }
                    },
                    "CDN2": {
                      "persist_cursor": false,
                      "default": {
                        "type": "host",
                        "host": "cdn-c.example"
                      }
                    }
                  },
                  "skip_rules": [],
                  "statistics_url_update": {
                    "enabled": false
                  }
                }
              ]
            }
        """.trimIndent()
    }

    /**
     * Test switches: eight booleans, all false. Six are simulate_*_fail flags named after steps
     * (main, directip, bake, bestip, cdn1, cdn2), and two force an exception kind whose names
     * match the DNS_EXCEPTION and OTHER_EXCEPTION ring keys of the strategy document.
     */
    private fun getTestSwitchesDefaults(): String {
        return """
            {
              "simulate_main_fail": false,
              "simulate_directip_fail": false,
              "simulate_bake_fail": false,
              "simulate_bestip_fail": false,
              "simulate_cdn1_fail": false,
              "simulate_cdn2_fail": false,
              "force_dns_exception": false,
              "force_other_exception": false
            }
        """.trimIndent()
    }

    /**
     * DNS document, version 3: default maps each of the two hosts to one address, and countries
     * holds per-country entries, here only RU and only for api.service.example. The default api
     * address equals the DirectIp default ip, and the RU address equals the RU DirectIp override
     * and the RU probe entry, so changing one address means checking the others.
     */
    private fun getDnsConfigDefaults(): String {
        return """
            {
              "version": 3,
              "default": {
                "api.service.example": "203.0.113.1",
                "ad.service.example": "203.0.113.2"
              },
              "countries": {
                "RU": {
                  "api.service.example": "203.0.113.3"
                }
              }
            }
        """.trimIndent()
    }

    private fun getIpProbeConfigDefaults(): String {
        return """
            {
              "version": 4,
              "probe_ips": [
                {
                  "host": "api.service.example",
                  "ip": "203.0.113.3",
                  "region": "RU",
                  "enabled": true,
                  "dnsIntercept": false,
                  "back_domain": "apiru.service.example"
                },
                {
                  "host": "api.service.example",
                  "ip": "203.0.113.4",
                  "region": "TM",
                  "enabled": true,
                  "back_domain": "apikz.service.example"
                },
                {
                  "host": "api.service.example",
                  "ip": "203.0.113.5",
                  "region": "PK",
                  "enabled": true,
                  "back_domain": "apipk.backup.example"
                },
                {
                  "host": "api.service.example",
                  "ip": "203.0.113.6",
                  "region": "gm",
                  "enabled": true,
                  "back_domain": "apigm.service.example"
                },
                {
                  "host": "api.service.example",
                  "ip": "203.0.113.7",
                  "region": "nga",
                  "enabled": true,
                  "back_domain": "apinga.service.example"
                },
                {
                  "host": "ad.service.example",
                  "ip": "203.0.113.3",
                  "region": "RU",
                  "enabled": true,
                  "back_domain": "adru.service.example"
                },
                {
                  "host": "ad.service.example",
                  "ip": "203.0.113.4",
                  "region": "TM",
                  "enabled": true,
                  "back_domain": "adkz.service.example"
                },
                {
                  "host": "ad.service.example",
                  "ip": "203.0.113.5",
                  "region": "PK",
                  "enabled": true,
                  "back_domain": "adpk.backup.example"
                },
                {
                  "host": "ad.service.example",
                  "ip": "203.0.113.6",
                  "region": "gm",
                  "enabled": true,
                  "back_domain": "adgm.service.example"
                },
                {
                  "host": "ad.service.example",
                  "ip": "203.0.113.7",
                  "region": "nga",
                  "enabled": true,
                  "back_domain": "adnga.service.example"
                }
              ],
              "probe_config": {
                "timeout": 1000,
                "retry_count": 2
              }
            }
        """.trimIndent()
    }

    /**
     * Builds a new read-only map on every call, re-running each builder and its trimIndent; there
     * are five entries, one per builder, with String values typed as Any, and mapOf keeps the
     * listed order.
     */
    override fun getDefaults(): Map<String, Any> {
        return mapOf(
            "domain_strategy_engine_switch" to getEngineSwitchDefaults(),
            "domain_strategy_config_v2" to getStrategyConfigDefaults(),
            "domain_strategy_test_switches" to getTestSwitchesDefaults(),
            "domain_strategy_json_dns" to getDnsConfigDefaults(),
            "domain_strategy_ip_probe_config" to getIpProbeConfigDefaults()
        )
    }
}
