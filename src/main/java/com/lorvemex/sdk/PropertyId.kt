/*
 * Builds PropertyId values behind a private constructor: parse checks the string against a
 * 27-character pattern and wraps it, returning an Either.Left error on failure, while fromChecked
 * wraps without checking.
 */
package com.lorvemex.sdk

import kotlinx.serialization.Serializable

@Serializable(with = SerializationHelpers.PropertyIdSerializer::class)
class PropertyId private constructor(val value: String) {
    companion object {
        fun validate(string: String) =
            when (val regex = SerializationHelpers.ResultCodec.validateWithRegex("^[0-9a-zA-Z-_]{27}$")) {
                is Either.Right ->
                    if (regex.value.matcher(string).matches()) Either.Right(Validated)
                    else Either.Left(SdkError.PropertyIdInvalidFormat(string))
                is Either.Left -> Either.Left(SdkError.PropertyIdRegexFailed(string, regex.value.description))
            }

        fun parse(string: String) = when (val validation = this.validate(string)) {
            is Either.Right -> Either.Right(PropertyId(string))
            is Either.Left -> Either.Left(SdkError.PropertyIdParseFailed(string, validation.value.description))
        }

        /**
         * Skips validation, so the caller must pass a string that validate already accepted.
         */
        fun fromChecked(checkedString: String) = PropertyId(checkedString)
    }
}
