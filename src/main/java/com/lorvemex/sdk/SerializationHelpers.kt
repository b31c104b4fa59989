/*
 * Wraps text, Base64, URI-encoding, regex and kotlinx.serialization primitive calls so that a
 * thrown exception comes back as a CodecResult.Failure holding an SdkError, and builds string- or
 * double-backed KSerializers for SDK value types on top of those wrappers. Each serializer's
 * serialize calls ResultCodec.encodeString or encodeDouble and rethrows the SdkError on failure.
 * Its deserialize decodes a primitive through ResultCodec, optionally converts or validates it,
 * and throws a type-specific SdkError when any step fails. The shared json instance and the empty
 * JsonObject live on the outer object and are handed out through ResultCodec.
 */
package com.lorvemex.sdk

import android.net.Uri
import android.util.Base64
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.regex.Pattern
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Holds the shared Json configuration and the custom serializers that model classes can attach to
 * fields of these types.
 */
internal object SerializationHelpers {

    /**
     * Every method here that can fail catches Throwable and turns it into a Failure. A null
     * exception message becomes an empty string, so an SdkError always carries a non-null message.
     */
    internal object ResultCodec {

        /**
         * Returns the single configured instance rather than building a new Json on each call.
         */
        fun getJson(): Json = json
        fun emptyJsonObject(): JsonObject = emptyJsonObject
        fun toJsonObject(map: Map<String, JsonElement>): JsonObject = JsonObject(map)
        fun toJsonString(string: String): JsonPrimitive = JsonPrimitive(string)
        fun toJsonNumber(number: Int): JsonPrimitive = JsonPrimitive(number)
        /**
         * A null input gives null rather than a JsonPrimitive, so the caller can leave the key
         * out.
         */
        fun toJsonBoolean(boolean: Boolean?): JsonPrimitive? = boolean?.let { JsonPrimitive(it) }

        fun decodeUtf8(bytes: ByteArray): CodecResult<String> =
            try {
                CodecResult.Success(String(bytes, StandardCharsets.UTF_8))
            } catch (error: Throwable) {
                // The undecodable bytes are reported in Base64 form
                val base64Encoded = Base64.encode(bytes, Base64.NO_WRAP)
                CodecResult.Failure(
                    SdkError.Utf8DecodeError(
                        bytesUtf8String = try {
                            // Base64 output is plain ASCII, so this gives the Base64 text of the
                            // bad bytes. If even that throws, that exception's message, or an
                            // empty string, is used instead.
                            String(base64Encoded, StandardCharsets.UTF_8)
                        } catch (base64Failure: Throwable) {
                            base64Failure.message ?: ""
                        },
                        message = error.message ?: ""
                    )
                )
            }

        fun encodeUtf8(string: String): CodecResult<ByteArray> =
            try {
                // Kotlin's toByteArray does not throw for ordinary strings, so the Failure branch
                // here is a guard only.
                CodecResult.Success(string.toByteArray(Charsets.UTF_8))
            } catch (error: Throwable) {
                CodecResult.Failure(
                    SdkError.Utf8EncodeError(string, error.message ?: "")
                )
            }

        fun decodeString(decoder: Decoder): CodecResult<String> =
            try {
                // The expected type is recorded in the error, so a caller can tell which primitive
                // the decoder could not supply.
                CodecResult.Success(decoder.decodeString())
            } catch (error: Throwable) {
                CodecResult.Failure(SdkError.TypedDecodeError(error.message ?: "", kotlin.String::class))
            }

        fun encodeString(encoder: Encoder, string: String): CodecResult<Empty> =
            try {
                // Encoding only writes to the encoder, so success is reported with the Empty
                // marker instead of a value.
                encoder.encodeString(string)
                CodecResult.Success(Empty)
            } catch (error: Throwable) {
                CodecResult.Failure(SdkError.TypedEncodeError(error.message ?: "", kotlin.String::class))
            }

        fun decodeDouble(decoder: Decoder): CodecResult<Double> =
            try {
                CodecResult.Success(decoder.decodeDouble())
            } catch (error: Throwable) {
                CodecResult.Failure(SdkError.TypedDecodeError(error.message ?: "", Double::class))
            }

        fun encodeDouble(
            encoder: Encoder,
            double: Double
        ): CodecResult<Empty> =
            try {
                // Non-finite values such as NaN are left to the encoder, which may reject them;
                // that exception lands in the Failure below.
                encoder.encodeDouble(double)
                CodecResult.Success(Empty)
            } catch (error: Throwable) {
                CodecResult.Failure(SdkError.TypedEncodeError(error.message ?: "", Double::class))
            }

        fun decodeBase64(payload: String): CodecResult<ByteArray> =
            try {
                // NO_WRAP matches the encode methods below. Malformed input, such as bad padding,
                // makes Android's Base64.decode throw IllegalArgumentException, which becomes
                // Base64DecodeError together with the original payload.
                CodecResult.Success(Base64.decode(payload, Base64.NO_WRAP))
            } catch (error: Throwable) {
                CodecResult.Failure(SdkError.Base64DecodeError(payload, error.message ?: ""))
            }

        fun encodeBase64String(data: ByteArray): CodecResult<String> =
            try {
                // NO_WRAP leaves out line breaks, so the output is one line. For example, 3 bytes
                // give 4 characters and 4 bytes give 8 characters, including padding.
                CodecResult.Success(
                    Base64.encodeToString(data, Base64.NO_WRAP)
                )
            } catch (error: Throwable) {
                CodecResult.Failure(SdkError.Base64StringEncodeError(error.message ?: ""))
            }

        fun encodeBase64Bytes(data: ByteArray): CodecResult<ByteArray> =
            try {
                // This gives the same Base64 text as encodeBase64String, but as ASCII bytes rather
                // than a String.
                CodecResult.Success(
                    Base64.encode(data, Base64.NO_WRAP)
                )
            } catch (error: Throwable) {
                CodecResult.Failure(SdkError.Base64EncodeError(error.message ?: ""))
            }

        fun uriEncode(string: String): CodecResult<String> =
            try {
                // Letters, digits and the listed unreserved, sub-delimiter, ':' and '@' characters
                // stay literal, and everything else is percent-encoded. For example, "1.2 beta"
                // becomes "1.2%20beta" and "a/b" becomes "a%2Fb", because '/' is not in the list.
                CodecResult.Success(
                    Uri.encode(
                        string,
                        "-._~!\$&'()*+,;=:@"
                    )
                )
            } catch (error: Throwable) {
                CodecResult.Failure(
                    SdkError.UriEncodeError(string, error.message ?: "")
                )
            }

        fun compileRegex(regexPattern: String): CodecResult<Pattern> =
            try {
                // An invalid pattern makes Pattern.compile throw PatternSyntaxException, which is
                // reported together with the pattern text. Patterns are compiled with no flags.
                CodecResult.Success(Pattern.compile(regexPattern))
            } catch (error: Throwable) {
                CodecResult.Failure(
                    SdkError.RegexCompileError(regexPattern, error.message ?: "")
                )
            }

        /**
         * Only checks that the pattern compiles. It maps a Success to Right with the compiled
         * Pattern and a Failure to Left with the same SdkError.
         */
        fun validateWithRegex(regexPattern: String): Either<SdkError, Pattern> =
            when (val compiled = compileRegex(regexPattern)) {
                is CodecResult.Success -> Either.Right(compiled.value)
                is CodecResult.Failure -> Either.Left(compiled.error)
            }
    }

    internal val json: Json = Json {
        // Keys in the input that the target class does not declare are skipped instead of failing
        // the decode.
        ignoreUnknownKeys = true
    }

    /**
     * Shared because JsonObject is read-only, so one empty instance can serve every caller.
     */
    private val emptyJsonObject = JsonObject(emptyMap())

    /**
     * Writes a URLRegex as its pattern source string and compiles that string again when reading.
     * Flags set on the original Pattern are not written.
     */
    object RegexSerializer : KSerializer<Exclusion.EnvironmentMatching.URLRegex> {
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
            Exclusion.EnvironmentMatching.URLRegex::class.java.name,
            PrimitiveKind.STRING
        )

        override fun serialize(
            encoder: Encoder,
            value: Exclusion.EnvironmentMatching.URLRegex
        ) {
            // The SdkError is thrown as-is, so serialization stops with the codec error rather
            // than a serializer-specific one.
            when (
                val result = ResultCodec.encodeString(
                    encoder,
                    value.pattern.pattern()
                )
            ) {
                is CodecResult.Success -> Unit
                is CodecResult.Failure -> throw result.error
            }
        }

        override fun deserialize(decoder: Decoder): Exclusion.EnvironmentMatching.URLRegex {
            return when (val regexString = ResultCodec.decodeString(decoder)) {
                is CodecResult.Success -> {
                    // A string that decodes but does not compile and a string that cannot be
                    // decoded both surface as InvalidRegexValue, which carries the inner error's
                    // message.
                    when (val compiledRegex = ResultCodec.compileRegex(regexString.value)) {
                        is CodecResult.Success ->
                            Exclusion.EnvironmentMatching.URLRegex(
                                pattern = compiledRegex.value
                            )

                        is CodecResult.Failure ->
                            throw SdkError.InvalidRegexValue(compiledRegex.error.message)
                    }
                }

                is CodecResult.Failure ->
                    throw SdkError.InvalidRegexValue(regexString.error.message)
            }
        }
    }

    internal object PropertyIdSerializer : KSerializer<PropertyId> {
        override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor(
                PropertyId::class.java.name,
                PrimitiveKind.STRING
            )

        override fun serialize(
            encoder: Encoder,
            value: PropertyId
        ) {
            when (
                val result = ResultCodec.encodeString(
                    encoder,
                    value.value
                )
            ) {
                is CodecResult.Success -> Unit
                is CodecResult.Failure -> throw result.error
            }
        }

        /**
         * fromChecked is reached only after validate has returned Right for the same string.
         */
        override fun deserialize(decoder: Decoder): PropertyId {
            // A decode failure and a validation failure both become InvalidPropertyIdValue, so
            // callers see one error type for any bad property id.
            return when (val decoded = ResultCodec.decodeString(decoder)) {
                is CodecResult.Success ->
                    when (val validation = PropertyId.validate(decoded.value)) {
                        is Either.Right -> PropertyId.fromChecked(decoded.value)
                        is Either.Left ->
                            throw SdkError.InvalidPropertyIdValue(validation.value.message)
                    }

                is CodecResult.Failure ->
                    throw SdkError.InvalidPropertyIdValue(decoded.error.message)
            }
        }
    }

    /**
     * Keeps IntegrationScriptVersion percent-encoded in memory but plain in the serialized form.
     */
    internal object IntegrationScriptVersionSerializer :
        KSerializer<IntegrationScriptVersion> {
        override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor(
                IntegrationScriptVersion::class.java.name,
                PrimitiveKind.STRING
            )

        /**
         * For example, a stored value "1.2%20beta" is written as "1.2 beta", and deserialize turns
         * it back into "1.2%20beta".
         */
        override fun serialize(
            encoder: Encoder,
            value: IntegrationScriptVersion
        ) {
            // Written as the raw text, which deserialize percent-encodes again.
            when (
                val result = ResultCodec.encodeString(
                    encoder,
                    Uri.decode(value.value)
                )
            ) {
                is CodecResult.Success -> Unit
                is CodecResult.Failure -> throw result.error
            }
        }

        override fun deserialize(decoder: Decoder): IntegrationScriptVersion {
            return when (val decoded = ResultCodec.decodeString(decoder)) {
                is CodecResult.Success -> {
                    // fromValue always receives the output of uriEncode, so the in-memory value
                    // never contains characters outside uriEncode's literal set.
                    when (val encoded = ResultCodec.uriEncode(decoded.value)) {
                        is CodecResult.Success ->
                            IntegrationScriptVersion.fromValue(encoded.value)

                        is CodecResult.Failure ->
                            throw SdkError.InvalidIntegrationScriptVersion(encoded.error.message)
                    }
                }

                is CodecResult.Failure ->
                    throw SdkError.InvalidIntegrationScriptVersion(decoded.error.message)
            }
        }
    }

    internal object TimeIntervalSerializer : KSerializer<TimeInterval> {
        /**
         * Declared as a DOUBLE primitive, so the interval appears in JSON as a bare number.
         */
        override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor(
                TimeInterval::class.java.name,
                PrimitiveKind.DOUBLE
            )

        override fun serialize(
            encoder: Encoder,
            value: TimeInterval
        ) {
            when (
                val result = ResultCodec.encodeDouble(
                    encoder,
                    value.value
                )
            ) {
                is CodecResult.Success -> Unit
                is CodecResult.Failure -> throw result.error
            }
        }

        override fun deserialize(decoder: Decoder): TimeInterval {
            // The decoded double is passed unchanged to TimeInterval.create. Any range checking is
            // left to that factory.
            return when (val decoded = ResultCodec.decodeDouble(decoder)) {
                is CodecResult.Success -> TimeInterval.create(decoded.value)
                is CodecResult.Failure -> throw SdkError.InvalidTimeInterval(decoded.error.message)
            }
        }
    }

    /**
     * Lets java.net.URL fields be read and written as plain strings.
     */
    internal object UrlSerializer : KSerializer<URL> {
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
            URL::class.java.name,
            PrimitiveKind.STRING
        )

        override fun serialize(encoder: Encoder, value: URL) {
            // Writes the URL's toString form, which deserialize feeds straight back into the URL
            // constructor.
            when (val result = ResultCodec.encodeString(encoder, value.toString())) {
                is CodecResult.Success -> Unit
                is CodecResult.Failure -> throw result.error
            }
        }

        override fun deserialize(decoder: Decoder): URL {
            return when (val urlString = ResultCodec.decodeString(decoder)) {
                is CodecResult.Success ->
                    try {
                        // The URL constructor throws MalformedURLException for an unknown protocol
                        // or malformed text. It is caught here and rethrown as InvalidUrl with its
                        // message, or with an empty message.
                        URL(urlString.value)
                    } catch (error: Throwable) {
                        throw SdkError.InvalidUrl(error.message ?: "")
                    }

                is CodecResult.Failure ->
                    throw SdkError.InvalidUrl(urlString.error.message)
            }
        }
    }
}
