/*
 * Matches URLs against serializable regex rules: EnvironmentMatching turns a URL into text and
 * reports whether any wrapped Pattern finds a hit in it.
 */
package com.lorvemex.sdk

import java.net.URL
import java.util.regex.Pattern
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class Exclusion {
    @Serializable
    enum class Policy {
        @SerialName("allow<-exclude<-include") AllowExcludeInclude,
        @SerialName("disallow<-include<-exclude") DisallowIncludeExclude
    }

    @Serializable
    class EnvironmentMatching(val urlRegexes: List<URLRegex>) {
        companion object {
            /**
             * Shared instance with no regexes, so matchesUrl returns false for every URL.
             */
            val EMPTY = EnvironmentMatching(emptyList())
        }

        // True when any of the regexes is found in the URL; a missing URL never matches.
        fun matchesUrl(url: URL?): Boolean {
            return url?.toString()?.let { string -> urlRegexes.any { urlRegex -> urlRegex.matches(string) } } ?: false
        }

        @Serializable(with = SerializationHelpers.RegexSerializer::class)
        class URLRegex(val pattern: Pattern) {
            /**
             * find() succeeds on a match anywhere in the string, so only anchors in the pattern
             * force a whole-URL match.
             */
            fun matches(string: String) = pattern.matcher(string).find()
        }
    }
}
