/*
 * Exercises the SDK's value types and kotlinx.serialization serializers through the shared Json
 * instance. PropertyId accepts exactly 27 characters, and exclusion policies have fixed string
 * forms. Environment matching is decoded from a list of URL regexes, integration script versions
 * are stored percent-encoded, and time intervals round-trip as plain numbers. Invalid values
 * surface as SdkError subtypes, and the UTF-8 and Base64 helpers wrap their results in
 * CodecResult.
 */
package com.lorvemex.sdk

import java.net.URL
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CodecsTest {
    private val json = SerializationHelpers.json
    /**
     * 27 characters, mixing letters with '-' and '_'. Dropping one leaves 26, which fails to
     * parse.
     */
    private val goodId = "abcdefghijklmnopqrstuvwxy-_"

    @Test
    fun propertyIdParseAcceptsOnly27Characters() {
        val parsed = PropertyId.parse(goodId)
        assertEquals(goodId, (parsed as Either.Right).value.value)
        assertTrue((PropertyId.parse(goodId.drop(1)) as Either.Left).value is SdkError.PropertyIdParseFailed)
    }

    @Test
    fun jsonSerializersRoundTrip() {
        assertEquals("\"allow<-exclude<-include\"", json.encodeToString(Exclusion.Policy.AllowExcludeInclude))
        assertEquals(Exclusion.Policy.DisallowIncludeExclude,
            json.decodeFromString<Exclusion.Policy>("\"disallow<-include<-exclude\""))

        val matching = json.decodeFromString<Exclusion.EnvironmentMatching>(
            """{"urlRegexes":["^https://shop\\.example/"],"other":1}""")
        assertTrue(matching.matchesUrl(URL("https://shop.example/cart")))
        assertFalse(matching.matchesUrl(URL("https://blog.example/")))
        // A null URL never matches.
        assertFalse(matching.matchesUrl(null))

        assertEquals(goodId, json.decodeFromString<PropertyId>("\"$goodId\"").value)
        assertEquals("\"$goodId\"", json.encodeToString(PropertyId.fromChecked(goodId)))
        // Space becomes %20 and slash becomes %2F. Encoding and decoding again leaves the value
        // unchanged, so it is not encoded twice.
        val version = json.decodeFromString<IntegrationScriptVersion>("\"1.0 rc/2\"")
        assertEquals("1.0%20rc%2F2", version.value)
        assertEquals("1.0%20rc%2F2", json.decodeFromString<IntegrationScriptVersion>(json.encodeToString(version)).value)
        assertTrue(json.decodeFromString<OneOffScanResult>("""{"isPassed":true}""").isPassed)
        assertEquals(2.5, json.decodeFromString<TimeInterval>("2.5").value, 0.0)
        // A list of TimeInterval values is written as a bare JSON number array.
        assertEquals("[1.5]", json.encodeToString(ListSerializer(TimeInterval.serializer()), listOf(TimeInterval.create(1.5))))
    }

    @Test
    fun jsonSerializersReportInvalidValues() {
        // Invalid values make decoding throw the matching SdkError subtype.
        assertFails<SdkError.InvalidPropertyIdValue> { json.decodeFromString<PropertyId>("\"too-short\"") }
        assertFails<SdkError.InvalidRegexValue> {
            json.decodeFromString<Exclusion.EnvironmentMatching>("""{"urlRegexes":["(unclosed"]}""")
        }
    }

    @Test
    fun base64AndUtf8Helpers() {
        val codec = SerializationHelpers.ResultCodec
        val bytes = (codec.encodeUtf8("héllo") as CodecResult.Success).value
        assertEquals("héllo", (codec.decodeUtf8(bytes) as CodecResult.Success).value)
        val encoded = (codec.encodeBase64String(bytes) as CodecResult.Success).value
        // Base64 output as bytes and as a string gives the same text.
        assertEquals(encoded, String((codec.encodeBase64Bytes(bytes) as CodecResult.Success).value))
        assertEquals("héllo", String((codec.decodeBase64(encoded) as CodecResult.Success).value))
        val failure = codec.decodeBase64("@@not base64@@") as CodecResult.Failure
        assertTrue(failure.error is SdkError.Base64DecodeError)
    }

    /**
     * Runs block and passes only if it throws a T. A throw of another type fails with the error's
     * text, and no throw fails with "nothing was thrown". The reified parameter keeps T available
     * for the runtime is check.
     */
    private inline fun <reified T : SdkError> assertFails(block: () -> Unit) {
        try {
            block()
        } catch (error: Throwable) {
            assertTrue("unexpected $error", error is T)
            return
        }
        throw AssertionError("nothing was thrown")
    }
}
