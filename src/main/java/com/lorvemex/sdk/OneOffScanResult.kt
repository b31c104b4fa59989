/*
 * Serializable value carrying a single pass/fail flag.
 */
package com.lorvemex.sdk

import kotlinx.serialization.Serializable

@Serializable
class OneOffScanResult(val isPassed: Boolean)
