/*
 * Maps stored media kind codes to enum values, treating null or unrecognized codes as SCENE.
 */
package com.example.data.model

enum class MediaKind(val code: String) {
    VIDEO("video"),
    IMAGE("image"),
    SCENE("scene"),
    TEXT("text"),
    AUDIO("audio");

    companion object {
        fun fromCode(code: String?): MediaKind =
            entries.firstOrNull { it.code == code } ?: SCENE
    }
}
