package com.example.data.model

/** Visual style for a text element. */
data class TextStyleConfig(
    val font: String = "Cairo",
    val sizeSp: Int = 42,
    val colorHex: String = "#FFFFFF",
    val strokeColorHex: String = "#000000",
    val strokeWidth: Float = 3f,
    val align: String = "center",
    val bgColorHex: String = ""
)
