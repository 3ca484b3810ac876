/*
 * Holds an editor's video project and all UI state in one StateFlow, and changes it through
 * methods the UI calls. Project edits go through pushHistoryAndUpdate, which puts the previous
 * project on an undo stack, clears redo and recomputes durationSec from the tracks. Selection,
 * zoom, playhead and status changes write the state directly and make no undo step. Playback runs
 * a coroutine that moves the playhead in 1/30 s steps and plays the audio clip under the playhead
 * through a MediaPlayer. Export first saves through the repository, then requests a render job and
 * collects the Mp4Exporter flow; onCleared stops both jobs.
 */
package com.example.viewmodel

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.MontageRepository
import com.example.data.model.AspectRatioPreset
import com.example.data.model.ClipFilters
import com.example.data.model.ClipTransition
import com.example.data.model.MediaKind
import com.example.data.model.StarterTemplates
import com.example.data.model.TemplateCategory
import com.example.data.model.TextAnimationType
import com.example.data.model.TextStyleConfig
import com.example.data.model.TimelineClip
import com.example.data.model.TrackType
import com.example.data.model.TransitionType
import com.example.data.model.VideoProject
import com.example.data.model.VideoTemplate
import com.example.data.model.computeTimelineDuration
import com.example.engine.Mp4Exporter
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The repository saves projects and templates and creates render jobs; initialProject seeds the
 * first state.
 */
class EditorViewModel(
    internal val repository: MontageRepository,
    initialProject: VideoProject
) : ViewModel() {

    /**
     * Internal visibility lets other code in the module write the state, while the UI observes
     * only the read-only state below.
     */
    internal val _state = MutableStateFlow(EditorUiState(project = initialProject))
    val state: StateFlow<EditorUiState> = _state.asStateFlow()

    /**
     * Holds the one running playback loop; startPlayback cancels it before replacing it.
     */
    private var playbackJob: Job? = null
    /**
     * Set only after a player has started; otherwise null, which stopAudioPreview treats as
     * nothing to stop.
     */
    private var audioPlayer: MediaPlayer? = null
    /**
     * Holds the one running export; starting a new export cancels the old one.
     */
    private var exportJob: Job? = null

    // History stacks for Undo/Redo
    private val undoStack = ArrayDeque<VideoProject>()
    /**
     * Both stacks store whole VideoProject values, so undo and redo just swap the current project
     * with a stored one.
     */
    private val redoStack = ArrayDeque<VideoProject>()

    /**
     * StateFlow drops equal values, so clearing the message after it is shown lets the same text
     * be shown again later.
     */
    fun consumeStatusMessage() {
        _state.update { it.copy(statusMessage = null) }
    }

    // ─── التراجع وإعادة التنفيذ (Undo / Redo) ─────────────────────────────

    private fun pushHistoryAndUpdate(transform: (VideoProject) -> VideoProject) {
        val current = _state.value.project
        // Caps the stack at 30: with 30 entries the oldest is dropped before the current project
        // is pushed.
        if (undoStack.size >= 30) undoStack.removeFirst()
        undoStack.addLast(current)
        // A new edit starts a new branch, so the old redo entries no longer apply.
        redoStack.clear()

        val updated = transform(current)
        // Recomputing durationSec after every edit keeps seek clamping and the playback end check
        // on the new length.
        val synced = updated.copy(durationSec = computeTimelineDuration(updated.tracks))
        _state.update {
            it.copy(
                project = synced,
                canUndo = undoStack.isNotEmpty(),
                canRedo = false
            )
        }
    }

    fun undo() {
        // An empty stack makes undo do nothing; the current project goes onto redo so redo can
        // bring it back.
        val prev = undoStack.removeLastOrNull() ?: return
        redoStack.addLast(_state.value.project)
        _state.update {
            it.copy(
                project = prev,
                canUndo = undoStack.isNotEmpty(),
                canRedo = redoStack.isNotEmpty(),
                statusMessage = "تم التراجع"
            )
        }
    }

    fun redo() {
        // Mirrors undo: the current project goes back onto the undo stack before the redo entry is
        // shown.
        val next = redoStack.removeLastOrNull() ?: return
        undoStack.addLast(_state.value.project)
        _state.update {
            it.copy(
                project = next,
                canUndo = undoStack.isNotEmpty(),
                canRedo = redoStack.isNotEmpty(),
                statusMessage = "تمت الإعادة"
            )
        }
    }

    // ─── محرك التشغيل الرئيسي (Playback Engine) ───────────────────────────

    fun togglePlayback(context: Context) {
        if (_state.value.playing) {
            stopPlayback()
        } else {
            startPlayback(context)
        }
    }

    private fun startPlayback(context: Context) {
        val total = _state.value.project.durationSec
        // Near the end (for example playhead 9.97 of 10.0) playback restarts from 0 instead of
        // stopping at once.
        if (_state.value.playheadSec >= total - 0.05) {
            _state.update { it.copy(playheadSec = 0.0) }
        }
        _state.update { it.copy(playing = true) }
        // Audio is picked at the playhead just set, so the reset above must come first.
        startAudioPreviewIfAvailable(context)
        // Cancelling first ensures two loops never advance the playhead at once.
        playbackJob?.cancel()
        playbackJob = viewModelScope.launch {
            val fps = 30.0
            val dt = 1.0 / fps
            // Checking playing as well as isActive also ends the loop when playing is cleared
            // elsewhere.
            while (isActive && _state.value.playing) {
                // Waits 33 ms (1000/30 truncated) per tick while the playhead moves by 1/30 s.
                delay((1000.0 * dt).toLong())
                val current = _state.value
                val nextSec = current.playheadSec + dt
                // Example: duration 2.0, playhead 1.98 plus 0.033 gives 2.013, so the playhead
                // goes back to 0 and playback and audio stop.
                if (nextSec >= current.project.durationSec) {
                    _state.update { it.copy(playheadSec = 0.0, playing = false) }
                    stopAudioPreview()
                    break
                }
                _state.update { it.copy(playheadSec = nextSec) }
            }
        }
    }

    fun stopPlayback() {
        playbackJob?.cancel()
        playbackJob = null
        stopAudioPreview()
        _state.update { it.copy(playing = false) }
    }

    private fun startAudioPreviewIfAvailable(context: Context) {
        stopAudioPreview()
        val sec = _state.value.playheadSec
        // The clip is picked once at start: the first clip on an unmuted AUDIO track whose span
        // holds the playhead (start inclusive, end exclusive) and that has a URI. Without one,
        // playback is silent.
        val audioClip = _state.value.project.tracks
            .filter { it.type == TrackType.AUDIO && !it.muted }
            .flatMap { it.clips }
            .firstOrNull { sec >= it.startSec && sec < it.endSec && it.sourceUri.isNotBlank() }
            ?: return

        // A failure in setDataSource or prepare is swallowed, so the preview goes on without
        // sound, and the player is released.
        val player = MediaPlayer()
        runCatching {
            player.setDataSource(context, Uri.parse(audioClip.sourceUri))
            // MediaPlayer volume runs from 0 to 1, while clip volume may reach 1.5 through
            // updateSelectedAudio, so it is clamped.
            player.setVolume(audioClip.volume.coerceIn(0f, 1f), audioClip.volume.coerceIn(0f, 1f))
            player.prepare()
            // Offset into the file in milliseconds: playhead 5.5 on a clip starting at 4.0 gives
            // 1500, clamped to the player's length.
            val offset = ((sec - audioClip.startSec) * 1000).toInt().coerceIn(0, player.duration)
            player.seekTo(offset)
            player.start()
            // Stored only after start succeeds, so a failure leaves audioPlayer null.
            audioPlayer = player
        }.onFailure { player.release() }
    }

    private fun stopAudioPreview() {
        // stop can throw when the player is in a bad state. It is still released and the
        // reference cleared below.
        runCatching { audioPlayer?.stop() }
        runCatching { audioPlayer?.release() }
        // Clearing the reference lets the next start build a fresh player.
        audioPlayer = null
    }

    fun seekTo(sec: Double) {
        // Clamps to the timeline first, then snaps; the current playhead is itself a snap
        // candidate, so a seek within 0.15 s of it stays where it is.
        val next = sec.coerceIn(0.0, _state.value.project.durationSec)
        val snapped = if (_state.value.snapEnabled) snapTime(next) else next
        _state.update { it.copy(playheadSec = snapped) }
    }

    fun stepFrame(deltaFrames: Int) {
        // Uses at least 24 fps: at 30 fps a step of -1 moves back 1/30 s, and a project fps below
        // 24 steps by 1/24 s. No snapping is applied.
        val fps = _state.value.project.fps.coerceAtLeast(24)
        val next = (_state.value.playheadSec + deltaFrames.toDouble() / fps)
            .coerceIn(0.0, _state.value.project.durationSec)
        _state.update { it.copy(playheadSec = next) }
    }

    fun zoomIn() {
        // 1.25 and 0.8 are inverses, so zooming in then out returns the same scale unless the 24
        // to 180 px per second clamp was hit.
        _state.update { it.copy(pxPerSec = (it.pxPerSec * 1.25f).coerceIn(24f, 180f)) }
    }

    fun zoomOut() {
        _state.update { it.copy(pxPerSec = (it.pxPerSec * 0.8f).coerceIn(24f, 180f)) }
    }

    fun toggleSnap() {
        _state.update { it.copy(snapEnabled = !it.snapEnabled) }
    }

    fun toggleMultiSelect() {
        _state.update {
            val newMode = !it.multiSelectMode
            it.copy(
                multiSelectMode = newMode,
                selectedClipIds = if (!newMode) it.selectedClipIds.take(1).toSet() else it.selectedClipIds
            )
        }
    }

    // ─── الاختيار والمجموعات ───────────────────────────────────────────────

    fun selectClip(clipId: String) {
        _state.update { state ->
            if (state.multiSelectMode) {
                val currentSet = state.selectedClipIds.toMutableSet()
                if (currentSet.contains(clipId)) currentSet.remove(clipId) else currentSet.add(clipId)
                state.copy(selectedClipIds = currentSet)
            } else {
                state.copy(selectedClipIds = setOf(clipId))
            }
        }
    }

    fun clearSelection() {
        // Closing the inspector with the selection leaves no panel open for a clip that is no
        // longer selected.
        _state.update { it.copy(selectedClipIds = emptySet(), activeInspector = InspectorTab.NONE) }
    }

    fun setInspectorTab(tab: InspectorTab) {
        // Choosing the tab that is already open closes it.
        _state.update { it.copy(activeInspector = if (it.activeInspector == tab) InspectorTab.NONE else tab) }
    }

    // ─── تحديث مشروع الفيديو ──────────────────────────────────────────────

    fun updateProjectTitle(title: String) {
        // Each call records its own undo step, so calling this on every keystroke makes one step
        // per key.
        pushHistoryAndUpdate { it.copy(title = title.take(100)) }
    }

    fun setAspectRatio(preset: AspectRatioPreset) {
        pushHistoryAndUpdate {
            it.copy(aspectRatio = preset.code, resolutionWidth = preset.width, resolutionHeight = preset.height)
        }
        // Set after the history update, so the message is not part of any undo snapshot.
        _state.update { it.copy(statusMessage = "تم تغيير النسبة إلى ${preset.code}") }
    }

    fun updateWatermark(enabled: Boolean, text: String) {
        pushHistoryAndUpdate {
            // The watermark text is capped at 40 characters and the title above at 100.
            it.copy(watermarkEnabled = enabled, watermarkText = text.take(40))
        }
    }

    fun addMediaClip(uri: String, isVideo: Boolean, label: String, durationSec: Double = 4.5) {
        // The new clip goes after the latest end in the first VIDEO track, or at 0 when that track
        // is empty or missing.
        val start = _state.value.project.tracks.firstOrNull { it.type == TrackType.VIDEO }
            ?.clips?.maxOfOrNull { it.endSec } ?: 0.0
        // Duration is clamped to 1 to 30 s (45 becomes 30, 0.5 becomes 1), and trimOutSec equals
        // it, so the clip uses the source from its start.
        val clip = TimelineClip(
            id = "v_${UUID.randomUUID().toString().take(6)}",
            label = label.ifBlank { if (isVideo) "فيديو" else "صورة" },
            mediaKind = if (isVideo) MediaKind.VIDEO else MediaKind.IMAGE,
            startSec = start,
            durationSec = durationSec.coerceIn(1.0, 30.0),
            sourceUri = uri,
            trimOutSec = durationSec.coerceIn(1.0, 30.0),
            transitionIn = ClipTransition(type = TransitionType.FADE, durationSec = 0.35f)
        )
        // The clip is appended to each VIDEO track; with no VIDEO track the map changes nothing.
        pushHistoryAndUpdate { project ->
            project.copy(tracks = project.tracks.map { track ->
                if (track.type == TrackType.VIDEO) track.copy(clips = track.clips + clip) else track
            })
        }
        // Selecting the new clip happens outside history, so undo removes the clip but does not
        // change the selection.
        _state.update { it.copy(selectedClipIds = setOf(clip.id), statusMessage = "تمت إضافة المقطع للخط الزمني") }
    }

    fun addTextClip(text: String = "نص متحرك جديد", animation: TextAnimationType = TextAnimationType.SLIDE_UP, colorHex: String = "#FFFFFF") {
        // Text layers start at the playhead and last 3 s.
        val start = _state.value.playheadSec
        val clip = TimelineClip(
            id = "t_${UUID.randomUUID().toString().take(6)}",
            label = text.take(16),
            mediaKind = MediaKind.TEXT,
            startSec = start,
            durationSec = 3.0,
            textContent = text,
            textStyle = TextStyleConfig("Cairo", 42, colorHex, "#000000", 3.0f),
            textAnimation = animation
        )
        // Appended to each TEXT track; the inspector then opens on the text tab for the new clip.
        pushHistoryAndUpdate { project ->
            project.copy(tracks = project.tracks.map { track ->
                if (track.type == TrackType.TEXT) track.copy(clips = track.clips + clip) else track
            })
        }
        _state.update { it.copy(selectedClipIds = setOf(clip.id), activeInspector = InspectorTab.TEXT, statusMessage = "تمت إضافة طبقة نصية") }
    }

    fun addAudioClip(uri: String, label: String, durationSec: Double = 8.0) {
        // Audio starts at the playhead, with its duration clamped to 1 to 60 s.
        val start = _state.value.playheadSec
        val clip = TimelineClip(
            id = "a_${UUID.randomUUID().toString().take(6)}",
            label = label.ifBlank { "موسيقى خلفية" },
            mediaKind = MediaKind.AUDIO,
            startSec = start,
            durationSec = durationSec.coerceIn(1.0, 60.0),
            sourceUri = uri,
            volume = 0.8f,
            fadeInSec = 0.5f,
            fadeOutSec = 1.0f
        )
        pushHistoryAndUpdate { project ->
            project.copy(tracks = project.tracks.map { track ->
                if (track.type == TrackType.AUDIO) track.copy(clips = track.clips + clip) else track
            })
        }
        _state.update { it.copy(selectedClipIds = setOf(clip.id), activeInspector = InspectorTab.AUDIO, statusMessage = "تمت إضافة مسار صوتي") }
    }

    // ─── تقسيم، تقطيع، ضبط، وسحب الكليبس ──────────────────────────────────

    fun splitSelectedAtPlayhead() {
        val targetId = _state.value.selectedClipIds.firstOrNull()
        val playhead = _state.value.playheadSec
        // Targets the first selected clip, or any clip when nothing is selected. The playhead must
        // be more than 0.3 s inside both ends: for a clip from 2.0 to 6.0, 2.2 is rejected and 4.1
        // accepted.
        val clipToSplit = _state.value.project.tracks.flatMap { it.clips }.firstOrNull {
            (targetId == null || it.id == targetId) && playhead > it.startSec + 0.3 && playhead < it.endSec - 0.3
        } ?: run {
            _state.update { it.copy(statusMessage = "حرّك المؤشر داخل المقطع للتقسيم") }
            return
        }
        // Example: playhead 4.1, start 2.0 gives 2.1; round(8.4)/4 is 2.0, so the first part is
        // 2.0 s and the second starts at 4.0 with trimInSec moved on by 2.0.
        val splitOffset = roundToQuarter(playhead - clipToSplit.startSec).coerceAtLeast(0.3)
        val remaining = clipToSplit.durationSec - splitOffset
        val first = clipToSplit.copy(
            durationSec = splitOffset,
            trimOutSec = clipToSplit.trimInSec + splitOffset
        )
        val second = clipToSplit.copy(
            id = "${clipToSplit.id.take(4)}_${UUID.randomUUID().toString().take(4)}",
            startSec = clipToSplit.startSec + splitOffset,
            durationSec = remaining.coerceAtLeast(0.3),
            trimInSec = clipToSplit.trimInSec + splitOffset
        )

        pushHistoryAndUpdate { project ->
            project.copy(tracks = project.tracks.map { track ->
                val index = track.clips.indexOfFirst { it.id == clipToSplit.id }
                // Only a track holding the clip changes: the first part replaces it and the second
                // is inserted right after.
                if (index >= 0) {
                    val mutableClips = track.clips.toMutableList()
                    mutableClips[index] = first
                    mutableClips.add(index + 1, second)
                    track.copy(clips = mutableClips)
                } else track
            })
        }
        // Selection moves to the second part, so a further split acts on the rest of the clip.
        _state.update { it.copy(selectedClipIds = setOf(second.id), statusMessage = "تم تقسيم المقطع عند المؤشر") }
    }

    fun moveClipByDelta(clipId: String, deltaSec: Double) {
        // Read once before the transform, so the whole move uses one snap setting.
        val snapEnabled = _state.value.snapEnabled
        pushHistoryAndUpdate { project ->
            project.copy(tracks = project.tracks.map { track ->
                track.copy(clips = track.clips.map { clip ->
                    if (clip.id == clipId) {
                        var nextStart = (clip.startSec + deltaSec).coerceAtLeast(0.0)
                        // Excluding the moved clip stops its own edges from holding it in place.
                        if (snapEnabled) nextStart = snapTime(nextStart, excludeClipId = clipId)
                        clip.copy(startSec = nextStart)
                    } else clip
                }.sortedBy { it.startSec })
            })
        }
    }

    /**
     * Example: start 2.0, duration 4.0, trimIn 0.5 and trimStartDelta 0.5 give start 2.5, cut 0.5,
     * duration 3.5, trimIn 1.0 and trimOut 4.5. A negative delta stops at 0 and lengthens the
     * clip.
     */
    fun trimClip(clipId: String, trimStartDelta: Double = 0.0, trimEndDelta: Double = 0.0) {
        pushHistoryAndUpdate { project ->
            project.copy(tracks = project.tracks.map { track ->
                track.copy(clips = track.clips.map { clip ->
                    if (clip.id == clipId) {
                        val shiftedStart = (clip.startSec + trimStartDelta).coerceAtLeast(0.0)
                        val totalCut = shiftedStart - clip.startSec
                        // The duration stays between 0.4 and 120 s; start and duration are then
                        // rounded to 1/30 s, while trimOutSec uses the unrounded duration.
                        val newDur = (clip.durationSec - totalCut + trimEndDelta).coerceIn(0.4, 120.0)
                        clip.copy(
                            startSec = roundToFrame(shiftedStart),
                            durationSec = roundToFrame(newDur),
                            trimInSec = (clip.trimInSec + totalCut).coerceAtLeast(0.0),
                            trimOutSec = clip.trimInSec + totalCut + newDur
                        )
                    } else clip
                })
            })
        }
    }

    fun reorderSelectedClip(moveForward: Boolean) {
        val targetId = _state.value.selectedClipIds.firstOrNull() ?: return
        pushHistoryAndUpdate { project ->
            project.copy(tracks = project.tracks.map { track ->
                val sorted = track.clips.sortedBy { it.startSec }.toMutableList()
                val idx = sorted.indexOfFirst { it.id == targetId }
                val swapIdx = if (moveForward) idx + 1 else idx - 1
                if (idx >= 0 && swapIdx >= 0 && swapIdx < sorted.size) {
                    val item = sorted[idx]
                    val swapItem = sorted[swapIdx]

                    // Swap the two neighbours; the later one takes the earlier start, the other follows it
                    val updated = mutableListOf<TimelineClip>()
                    // Example: A 0 to 3 and B 3 to 5 with A moving forward gives B at 0 and A at
                    // 2. The earlier slot's start is kept, and the other clip follows after the
                    // first one's duration.
                    if (idx < swapIdx) {
                        updated.add(swapItem.copy(startSec = item.startSec))
                        updated.add(item.copy(startSec = item.startSec + swapItem.durationSec))
                    } else {
                        updated.add(item.copy(startSec = swapItem.startSec))
                        updated.add(swapItem.copy(startSec = swapItem.startSec + item.durationSec))
                    }
                    sorted[minOf(idx, swapIdx)] = updated[0]
                    sorted[minOf(idx, swapIdx) + 1] = updated[1]
                    track.copy(clips = sorted)
                } else track
            })
        }
        _state.update { it.copy(statusMessage = "تم إعادة ترتيب المقطع") }
    }

    // ─── نسخ ولصق وحذف ──────────────────────────────────────────────────

    fun copySelectedClips() {
        val selection = _state.value.selectedClipIds
        if (selection.isEmpty()) return
        // Stores each clip with its track type so paste can put it on a track of the same kind;
        // the clipboard is not part of history.
        val copied = _state.value.project.tracks.flatMap { track ->
            track.clips.filter { it.id in selection }.map { track.type to it }
        }
        _state.update { it.copy(clipboardClips = copied, statusMessage = "تم نسخ ${copied.size} مقطع") }
    }

    fun pasteClipsAtPlayhead() {
        val clipboard = _state.value.clipboardClips
        if (clipboard.isEmpty()) {
            _state.update { it.copy(statusMessage = "الحافظة فارغة") }
            return
        }
        // Offsets are kept relative to the earliest copied clip: copies at 5.0 and 6.5 pasted at
        // playhead 2.0 land at 2.0 and 3.5.
        val minStart = clipboard.minOf { it.second.startSec }
        val globalPlayhead = _state.value.playheadSec
        val newIds = mutableSetOf<String>()

        pushHistoryAndUpdate { project ->
            var currentProject = project
            for ((trackType, clip) in clipboard) {
                // Each paste makes fresh ids, so pasting twice never repeats an id. newIds is
                // filled inside the transform, which runs before the selection update below.
                val nextId = "p_${UUID.randomUUID().toString().take(6)}"
                newIds.add(nextId)
                val offsetInClipboard = clip.startSec - minStart
                val finalStart = globalPlayhead + offsetInClipboard
                val pasted = clip.copy(id = nextId, startSec = finalStart.coerceAtLeast(0.0))
                currentProject = currentProject.copy(tracks = currentProject.tracks.map { t ->
                    if (t.type == trackType) {
                        // Adds the clip to each track of its type and re-sorts that track by
                        // start.
                        t.copy(clips = t.clips + pasted).let { it.copy(clips = it.clips.sortedBy { c -> c.startSec }) }
                    } else t
                })
            }
            currentProject
        }
        _state.update { it.copy(selectedClipIds = newIds, statusMessage = "تم اللصق عند المؤشر") }
    }

    fun deleteSelectedClips() {
        val selection = _state.value.selectedClipIds
        if (selection.isEmpty()) return
        // Removes the selected ids from every track in one undo step.
        pushHistoryAndUpdate { project ->
            project.copy(tracks = project.tracks.map { track ->
                track.copy(clips = track.clips.filter { it.id !in selection })
            })
        }
        _state.update { it.copy(selectedClipIds = emptySet(), activeInspector = InspectorTab.NONE, statusMessage = "تم حذف المقطع") }
    }

    fun toggleTrackMute(trackId: String) {
        // Muted AUDIO tracks are skipped by the audio preview the next time playback starts.
        pushHistoryAndUpdate { project ->
            project.copy(tracks = project.tracks.map { t ->
                if (t.id == trackId) t.copy(muted = !t.muted) else t
            })
        }
    }

    // ─── تخصيص الكليبس (Inspector rows) ─────────────────────────────────

    fun updateSelectedClip(transform: (TimelineClip) -> TimelineClip) {
        // Acts only on the first selected id; with nothing selected no undo step is recorded.
        val targetId = _state.value.selectedClipIds.firstOrNull() ?: return
        pushHistoryAndUpdate { project ->
            project.copy(tracks = project.tracks.map { t ->
                t.copy(clips = t.clips.map { if (it.id == targetId) transform(it) else it })
            })
        }
    }

    fun updateSelectedFilters(filters: ClipFilters) {
        updateSelectedClip { it.copy(filters = filters) }
    }

    fun updateSelectedTransitions(inType: TransitionType, outType: TransitionType, durationSec: Float) {
        updateSelectedClip {
            it.copy(
                transitionIn = ClipTransition(inType, durationSec),
                transitionOut = ClipTransition(outType, durationSec)
            )
        }
    }

    fun updateSelectedAudio(volume: Float, fadeIn: Float, fadeOut: Float) {
        updateSelectedClip {
            // Volume may go up to 1.5 here; the preview player clamps it to 1.
            it.copy(volume = volume.coerceIn(0f, 1.5f), fadeInSec = fadeIn, fadeOutSec = fadeOut)
        }
    }

    fun updateSelectedText(content: String, style: TextStyleConfig, animation: TextAnimationType, posY: Float) {
        updateSelectedClip { clip ->
            clip.copy(
                label = content.take(18).ifBlank { "نص" },
                textContent = content,
                textStyle = style,
                textAnimation = animation,
                transform = clip.transform.copy(y = posY.coerceIn(0.12f, 0.92f))
            )
        }
    }

    fun saveProjectToCloud(onSaved: (VideoProject) -> Unit = {}) {
        viewModelScope.launch {
            _state.update { it.copy(saving = true) }
            // The snapshot is compared with == to the project once the save returns, to tell
            // whether edits were made in the meantime.
            val snapshot = _state.value.project
            repository.saveProject(snapshot).fold(
                onSuccess = { saved ->
                    // Edits made while saving stay; they only take the id and times of the save.
                    _state.update {
                        it.copy(
                            project = if (it.project == snapshot) saved
                                else it.project.copy(id = saved.id, createdAt = saved.createdAt, updatedAt = saved.updatedAt),
                            saving = false, statusMessage = "تم حفظ المشروع سحابياً"
                        )
                    }
                    onSaved(saved)
                },
                onFailure = { e ->
                    _state.update { it.copy(saving = false, statusMessage = e.localizedMessage ?: "تعذر حفظ المشروع") }
                }
            )
        }
    }

    fun saveCurrentProjectAsTemplate(title: String, category: TemplateCategory, description: String) {
        viewModelScope.launch {
            val project = _state.value.project
            // Placeholders come from the project's tracks; the template is stored private and not
            // built-in, with defaults used for a blank title or description.
            val vars = StarterTemplates.extractPlaceholdersFromTracks(project.tracks)
            val customTemplate = VideoTemplate(
                authorId = project.userId,
                title = title.ifBlank { "${project.title} - قالب" },
                category = category.code,
                aspectRatio = project.aspectRatio,
                durationSec = project.durationSec,
                description = description.ifBlank { "قالب مخصص تم إنشاؤه من محرر Montage Studio" },
                accentColorHex = "#00E5C4",
                tracks = project.tracks,
                placeholders = vars,
                publicVisible = false,
                builtIn = false
            )
            repository.saveCustomTemplate(customTemplate).fold(
                onSuccess = {
                    _state.update { it.copy(statusMessage = "تم حفظ المشروع كقالب جديد (${vars.size} متغيرات)") }
                },
                onFailure = { e ->
                    _state.update { it.copy(statusMessage = e.localizedMessage ?: "تعذر حفظ القالب") }
                }
            )
        }
    }

    // ─── محرك التصدير والإخراج (Export Engine) ────────────────────────────

    fun startMp4Export(context: Context) {
        // Stops playback and any earlier export first, so only one export runs.
        stopPlayback()
        exportJob?.cancel()
        exportJob = viewModelScope.launch {
            _state.update {
                it.copy(exportState = ExportUiState(running = true, progress = 1, stageText = "حفظ آخر تعديلات المشروع..."))
            }
            // حفظ المشروع محلياً كشرط أساسي
            val saveRes = repository.saveProject(_state.value.project)
            if (saveRes.isFailure) {
                _state.update {
                    it.copy(
                        exportState = ExportUiState(
                            running = false,
                            errorText = saveRes.exceptionOrNull()?.localizedMessage ?: "تعذر حفظ المشروع قبل التصدير"
                        )
                    )
                }
                return@launch
            }
            val savedProject = saveRes.getOrThrow()
            // The saved project replaces the state outside the undo history.
            _state.update { it.copy(project = savedProject) }

            // إنشاء مهمة رندر محلية
            val jobRes = repository.createRenderJob(savedProject)
            // A failed render job does not stop the export. jobId is then null, every render-job
            // status update is skipped, and the local MP4 export still runs.
            val jobId = jobRes.getOrNull()

            // The application context keeps the flow from holding an Activity. The collector gets
            // this view model, the job id (possibly null) and a fresh IntRef, and cancelling
            // exportJob stops the collection.
            Mp4Exporter.exportProjectToMp4(context.applicationContext, savedProject)
                .collect(Mp4ExportCollector(this@EditorViewModel, jobId, Ref.IntRef()))
        }
    }

    fun dismissExportDialog() {
        // A running export cannot be dismissed; otherwise the dialog state goes back to its
        // defaults.
        if (!_state.value.exportState.running) {
            _state.update { it.copy(exportState = ExportUiState()) }
        }
    }

    // ─── دوال مساعدة للتقريب والتثبيت ─────────────────────────────────────

    private fun snapTime(sec: Double, excludeClipId: String? = null): Double {
        // تجميع الحواف للمقاطع العاملة لتسهيل التثبيت المغناطيسي (Magnetic Snap)
        val candidates = mutableListOf<Double>()
        // 0 and the playhead are always candidates, so the list is never empty and closest is
        // never null in practice.
        candidates.add(0.0)
        candidates.add(_state.value.playheadSec)
        _state.value.project.tracks.flatMap { it.clips }.forEach {
            if (it.id != excludeClipId) {
                candidates.add(it.startSec)
                candidates.add(it.endSec)
            }
        }
        val closest = candidates.minByOrNull { kotlin.math.abs(it - sec) }
        // Example: 3.9 next to a clip ending at 4.0 snaps to 4.0; 3.6 with no edge within 0.15 s
        // rounds to 3.5.
        return if (closest != null && kotlin.math.abs(closest - sec) <= 0.15) {
            closest
        } else {
            roundToQuarter(sec)
        }
    }

    private fun roundToQuarter(sec: Double): Double {
        // kotlin.math.round sends ties to the even integer: 1.125 becomes 4.5 quarters, then 4, so
        // 1.0.
        return kotlin.math.round(sec * 4) / 4.0
    }

    private fun roundToFrame(sec: Double): Double {
        val fps = 30.0
        // Nearest 1/30 s: 2.51 times 30 is 75.3, which rounds to 75, giving 2.5.
        return kotlin.math.round(sec * fps) / fps
    }

    override fun onCleared() {
        super.onCleared()
        // Releases the audio player and stops both coroutines when the view model is cleared.
        stopPlayback()
        exportJob?.cancel()
    }
}
