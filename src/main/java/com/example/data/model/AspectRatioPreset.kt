/*
 * Lists the supported canvas sizes with their ratio codes and labels.
 */
package com.example.data.model

enum class AspectRatioPreset(
    val code: String,
    val labelAr: String,
    val width: Int,
    val height: Int
) {
    PORTRAIT_9_16("9:16", "عمودي 9:16 (ريلز)", 1080, 1920),
    LANDSCAPE_16_9("16:9", "أفقي 16:9 (يوتيوب)", 1920, 1080),
    SQUARE_1_1("1:1", "مربع 1:1 (سوشيال)", 1080, 1080);

    companion object {
        /**
         * A null or unknown code, e.g. "4:3", falls back to PORTRAIT_9_16 at 1080 by 1920.
         */
        fun fromCode(code: String?): AspectRatioPreset =
            entries.firstOrNull { it.code == code } ?: PORTRAIT_9_16
    }
}
