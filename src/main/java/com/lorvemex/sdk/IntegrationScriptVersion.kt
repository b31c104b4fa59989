/*
 * Wraps a version string that can only be built by fromValue, which does no checking, or taken as
 * PLACEHOLDER.
 */
package com.lorvemex.sdk

import kotlinx.serialization.Serializable

@Serializable(with = SerializationHelpers.IntegrationScriptVersionSerializer::class)
class IntegrationScriptVersion private constructor(val value: String) {
    companion object {
        val PLACEHOLDER = IntegrationScriptVersion("000000000000")

        fun fromValue(value: String) = IntegrationScriptVersion(value)
    }
}
