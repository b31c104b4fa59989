/*
 * Outcome of a codec step: Success with its value, or Failure with an SdkError.
 */
package com.lorvemex.sdk

sealed class CodecResult<out T> {
    class Success<out T>(val value: T) : CodecResult<T>()
    class Failure(val error: SdkError) : CodecResult<Nothing>()
}
