/*
 * Builds the starting track layout and works out the total timeline length from the clip ends.
 */
package com.example.data.model

fun computeTimelineDuration(tracks: List<TimelineTrack>): Double {
    val maxEnd = tracks.flatMap { it.clips }.maxOfOrNull { it.endSec } ?: 0.0
    // No clips gives 0.0, which is raised to 3.0. A clip ending at 5000 is cut to 3600.
    return maxEnd.coerceIn(3.0, 3600.0)
}

fun defaultEmptyTracks(): List<TimelineTrack> = listOf(
    TimelineTrack(id = "track_v1", type = TrackType.VIDEO, titleAr = "الفيديو"),
    TimelineTrack(id = "track_t1", type = TrackType.TEXT, titleAr = "النصوص"),
    TimelineTrack(id = "track_a1", type = TrackType.AUDIO, titleAr = "الصوت"),
)
