/*
 * Enumerates text animation styles, each pairing a stored code with an Arabic label.
 */
package com.example.data.model

enum class TextAnimationType(val code: String, val labelAr: String) {
    NONE("none", "ثابت"),
    SLIDE_UP("slideUp", "صعود سلس"),
    FADE_IN("fadeIn", "ظهور متدرج"),
    SCALE_POP("scalePop", "تكبير ديناميكي"),
    TYPEWRITER("typewriter", "آلة كاتبة");

    companion object {
        /**
         * The code must match exactly, case included, so null or unmatched codes such as "slideup"
         * yield SLIDE_UP, not NONE.
         */
        fun fromCode(code: String?): TextAnimationType =
            entries.firstOrNull { it.code == code } ?: SLIDE_UP
    }
}
