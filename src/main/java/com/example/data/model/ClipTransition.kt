/*
 * Pairs a transition type with its duration in seconds, default NONE.
 */
package com.example.data.model

data class ClipTransition(
    val type: TransitionType = TransitionType.NONE,
    val durationSec: Float = 0.5f
)
