/*
 * Immutable description of one clip on an editing timeline: where it sits, the part of its source
 * it plays, and its visual, transition, audio-level and text settings.
 */
package com.example.data.model

/**
 * Defaults may refer to earlier parameters, so trimOutSec starts equal to durationSec, and an
 * untrimmed clip plays its full length.
 */
data class TimelineClip(
    val id: String,
    val label: String,
    val mediaKind: MediaKind,
    val startSec: Double,
    val durationSec: Double,
    val sourceUri: String = "",
    val trimInSec: Double = 0.0,
    val trimOutSec: Double = durationSec,
    val transform: ClipTransform = ClipTransform(),
    val filters: ClipFilters = ClipFilters(),
    val transitionIn: ClipTransition = ClipTransition(),
    val transitionOut: ClipTransition = ClipTransition(),
    val volume: Float = 1f,
    val fadeInSec: Float = 0f,
    val fadeOutSec: Float = 0f,
    val textContent: String = "",
    val textStyle: TextStyleConfig = TextStyleConfig(),
    val textAnimation: TextAnimationType = TextAnimationType.SLIDE_UP,
    val accentColorHex: String = "#00E5C4",
    val secondaryColorHex: String = "#12263A",
    val placeholderKey: String = "",
) {
    /**
     * Computed on each read, never stored. Example: startSec 2.0 with durationSec 3.5 gives 5.5.
     * Trim values play no part in this sum.
     */
    val endSec: Double get() = startSec + durationSec
}
