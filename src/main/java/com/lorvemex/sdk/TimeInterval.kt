/*
 * Double time value built only through create and serialized by a custom serializer.
 */
package com.lorvemex.sdk

import kotlinx.serialization.Serializable

@Serializable(with = SerializationHelpers.TimeIntervalSerializer::class)
class TimeInterval private constructor(val value: Double) {
    companion object {
        fun create(value: Double) = TimeInterval(value)
    }
}
