/*
 * The timeline track kinds, each with a stored code and a display label.
 */
package com.example.data.model

enum class TrackType(val code: String, val labelAr: String) {
    VIDEO("video", "فيديو"),
    TEXT("text", "نص"),
    AUDIO("audio", "صوت");

    companion object {
        /**
         * A null or unknown code returns VIDEO, so lookup never throws.
         */
        fun fromCode(code: String?): TrackType = entries.find { it.code == code } ?: VIDEO
    }
}
