/*
 * Groups a clip's brightness, contrast and saturation, each defaulting to 1.
 */
package com.example.data.model

data class ClipFilters(
    val brightness: Float = 1f,
    val contrast: Float = 1f,
    val saturation: Float = 1f
)
