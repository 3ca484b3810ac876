/*
 * Holds one editable video project as an immutable data class: output settings, timeline tracks,
 * template placeholders and timestamps, defaulting to 12 seconds at 30 fps, 1080×1920.
 */
package com.example.data.model

/**
 * VideoProject — A single editable video document owned by a user.
 */
data class VideoProject(
    val id: String = "",
    val userId: String = "",
    val title: String = "مشروع جديد",
    val aspectRatio: String = AspectRatioPreset.PORTRAIT_9_16.code,
    val durationSec: Double = 12.0,
    val fps: Int = 30,
    val resolutionWidth: Int = 1080,
    val resolutionHeight: Int = 1920,
    val watermarkEnabled: Boolean = false,
    val watermarkText: String = "Montage Studio",
    val tracks: List<TimelineTrack> = defaultEmptyTracks(),
    val placeholders: List<TemplatePlaceholder> = emptyList(),
    val sourceTemplateId: String? = null,
    val createdAt: LocalTimestamp? = null,
    val updatedAt: LocalTimestamp? = null,
) {
    /**
     * Recomputed from aspectRatio on each access; the resolution fields are stored separately and
     * do not follow it.
     */
    val aspectPreset: AspectRatioPreset get() = AspectRatioPreset.fromCode(aspectRatio)
}
