/*
 * Contract for target definitions, exposing only a string type property.
 */
package com.quick.sdk.domain.strategy.v2.model

interface TargetDef {
    val type: String
}
