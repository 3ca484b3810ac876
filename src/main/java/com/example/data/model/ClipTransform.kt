/*
 * Holds a clip's x and y position, scale and rotation settings.
 */
package com.example.data.model

data class ClipTransform(
    val x: Float = 0.5f,
    val y: Float = 0.5f,
    val scale: Float = 1f,
    val rotation: Float = 0f
)
