/*
 * Defines the transitions between clips, each pairing a stored code with an Arabic label.
 */
package com.example.data.model

/**
 * Visual transition between visual clips.
 */
enum class TransitionType(val code: String, val labelAr: String) {
    NONE("none", "بدون"),
    FADE("fade", "تلاشي"),
    SLIDE("slide", "انزلاق"),
    ZOOM("zoom", "تكبير");

    companion object {
        /**
         * Null or unmatched codes fall back to NONE.
         */
        fun fromCode(code: String?): TransitionType =
            values().firstOrNull { it.code == code } ?: NONE
    }
}
