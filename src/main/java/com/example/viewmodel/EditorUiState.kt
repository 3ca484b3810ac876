/*
 * Holds one immutable snapshot of the editor screen: the project, playback, zoom, selection,
 * clipboard, undo availability and export progress. Changes are made by copying the snapshot, and
 * the two derived getters search the project's tracks for the first selected id each time they are
 * read.
 */
package com.example.viewmodel

import com.example.data.model.TimelineClip
import com.example.data.model.TrackType
import com.example.data.model.VideoProject

data class EditorUiState(
    val project: VideoProject,
    val playheadSec: Double = 0.0,
    val playing: Boolean = false,
    val pxPerSec: Float = 56f,
    val snapEnabled: Boolean = true,
    val multiSelectMode: Boolean = false,
    val selectedClipIds: Set<String> = emptySet(),
    val clipboardClips: List<Pair<TrackType, TimelineClip>> = emptyList(),
    val activeInspector: InspectorTab = InspectorTab.NONE,
    val canUndo: Boolean = false,
    val canRedo: Boolean = false,
    val saving: Boolean = false,
    val statusMessage: String? = null,
    val exportState: ExportUiState = ExportUiState()
) {
    /**
     * Returns null when nothing is selected or when the first id, in the set's iteration order,
     * matches no clip in any track.
     */
    val primarySelectedClip: TimelineClip?
        get() = selectedClipIds.firstOrNull()?.let { sid ->
            project.tracks
                .flatMap { it.clips }.find { it.id == sid }
        }
    val primarySelectedTrackType: TrackType?
        get() = selectedClipIds.firstOrNull()?.let { sid ->
            project.tracks.find { track -> track.clips.any { it.id == sid } }?.type
        }
}
