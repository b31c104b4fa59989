/*
 * Closed set of codec errors. Each subclass keeps the input that failed and builds a readable
 * description, which is also the Throwable's message. Callers can match on the subclass or just
 * log the message.
 */
package com.lorvemex.sdk

import kotlin.reflect.KClass

/**
 * The errors of the codecs; description is also the Throwable's message.
 */
sealed class SdkError(val description: String) : Throwable(description) {
    class PropertyIdInvalidFormat(val string: String) :
        SdkError("property id has an invalid format: $string")

    class PropertyIdRegexFailed(val string: String, val reason: String) :
        SdkError("property id regex failed for $string: $reason")

    class PropertyIdParseFailed(val string: String, val reason: String) :
        SdkError("property id parse failed for $string: $reason")

    /**
     * message is a plain constructor parameter, not a property, so its text survives only inside
     * description.
     */
    class Utf8DecodeError(val bytesUtf8String: String, message: String) :
        SdkError("UTF-8 decode failed for $bytesUtf8String: $message")

    class Utf8EncodeError(val string: String, val reason: String) :
        SdkError("UTF-8 encode failed for $string: $reason")

    /**
     * simpleName is null for anonymous or local classes, and the template then prints "decoding
     * null failed".
     */
    class TypedDecodeError(val reason: String, val type: KClass<*>) :
        SdkError("decoding ${type.simpleName} failed: $reason")

    class TypedEncodeError(val reason: String, val type: KClass<*>) :
        SdkError("encoding ${type.simpleName} failed: $reason")

    class Base64DecodeError(val payload: String, val reason: String) :
        SdkError("Base64 decode failed for $payload: $reason")

    class Base64StringEncodeError(val reason: String) : SdkError("Base64 string encode failed: $reason")

    class Base64EncodeError(val reason: String) : SdkError("Base64 encode failed: $reason")

    class UriEncodeError(val string: String, val reason: String) :
        SdkError("URI encode failed for $string: $reason")

    class RegexCompileError(val pattern: String, val reason: String) :
        SdkError("regex $pattern does not compile: $reason")

    /**
     * reason is nullable; a null reason prints as the word null in the description.
     */
    class InvalidRegexValue(val reason: String?) : SdkError("invalid regex value: $reason")

    class InvalidPropertyIdValue(val reason: String?) : SdkError("invalid property id value: $reason")

    class InvalidIntegrationScriptVersion(val reason: String?) :
        SdkError("invalid integration script version: $reason")

    class InvalidTimeInterval(val reason: String?) : SdkError("invalid time interval: $reason")

    class InvalidUrl(val reason: String?) : SdkError("invalid URL: $reason")
}
