/*
 * One typed timeline lane holding its clips. The title falls back to the type's label.
 */
package com.example.data.model

data class TimelineTrack(
    val id: String,
    val type: TrackType,
    val titleAr: String = type.labelAr,
    val muted: Boolean = false,
    val clips: List<TimelineClip> = emptyList(),
)
