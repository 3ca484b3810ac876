/*
 * Fixed set of template categories, each pairing a lookup code with an Arabic label.
 */
package com.example.data.model

enum class TemplateCategory(val code: String, val labelAr: String) {
    INTRO("intro", "مقدمات"),
    OUTRO("outro", "خواتيم"),
    SLIDESHOW("slideshow", "عروض شرائح"),
    SOCIAL("social", "سوشيال");

    companion object {
        /**
         * Null or unknown codes fall back to SOCIAL instead of failing.
         */
        fun fromCode(code: String?): TemplateCategory =
            entries.firstOrNull { it.code == code } ?: SOCIAL
    }
}
