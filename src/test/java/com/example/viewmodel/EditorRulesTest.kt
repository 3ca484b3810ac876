/*
 * Exercises EditorViewModel's editing rules against a real MontageRepository under Robolectric.
 * The rules covered are snapping, split, trim, copy and paste, reorder, delete, undo history,
 * zoom, frame stepping and audio preview cleanup. Each test builds its own view model with vm,
 * which lays out a 20 s project with one video, one text and one audio track. Tests then drive
 * public actions and read state.value through s. clip sets trimOutSec to trimIn plus duration, so
 * each clip's source range matches its timeline length.
 */
package com.example.viewmodel

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.MontageRepository
import com.example.data.model.MediaKind
import com.example.data.model.TimelineClip
import com.example.data.model.TimelineTrack
import com.example.data.model.TrackType
import com.example.data.model.VideoProject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(AndroidJUnit4::class)
class EditorRulesTest {
    private fun clip(id: String, start: Double, dur: Double, trimIn: Double = 0.0, kind: MediaKind = MediaKind.VIDEO) =
        TimelineClip(id, id, kind, start, dur, trimInSec = trimIn, trimOutSec = trimIn + dur)

    private fun vm(vararg video: TimelineClip, text: List<TimelineClip> = emptyList(), fps: Int = 30) =
        EditorViewModel(MontageRepository(ApplicationProvider.getApplicationContext()),
            VideoProject(durationSec = 20.0, fps = fps, tracks = listOf(
                TimelineTrack("tv", TrackType.VIDEO, clips = video.toList()),
                TimelineTrack("tt", TrackType.TEXT, clips = text),
                TimelineTrack("ta", TrackType.AUDIO))))

    private val EditorViewModel.s get() = state.value
    /**
     * first { } picks the first track of the type; vm creates exactly one track per type.
     */
    private fun EditorViewModel.clips(type: TrackType = TrackType.VIDEO) =
        s.project.tracks.first { it.type == type }.clips

    @Test
    fun audioPreviewThatCannotOpenItsSourceReleasesThePlayer() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // Collects the shadow of each MediaPlayer created during the test, so its final state can
        // be read afterwards.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        val vm = EditorViewModel(MontageRepository(ApplicationProvider.getApplicationContext()), VideoProject(tracks = listOf(
            TimelineTrack("ta", TrackType.AUDIO, clips = listOf(TimelineClip("a", "a", MediaKind.AUDIO, 0.0, 5.0, sourceUri = "content://media/external/audio/media/404"))))))
        // The URI points at no loaded media, so the preview player cannot open it. Playback still
        // reports playing, and the single player created must be in END, the state after release.
        vm.togglePlayback(ApplicationProvider.getApplicationContext())
        assertTrue(vm.s.playing)
        assertEquals(ShadowMediaPlayer.State.END, players.single().state)
        vm.stopPlayback()
    }

    @Test
    fun snapPrefersNearEdgeThenQuarterGridAndIsRawWhenOff() {
        // Snap is on by default. For the clip at 1.0–3.2, seeking to 3.1 moves to the clip end 3.2
        // even though the quarter mark 3.0 is just as close. 5.4 is near no edge, so it rounds to
        // the nearest quarter, 5.5.
        val vm = vm(clip("a", 1.0, 2.2))
        vm.seekTo(3.1)
        assertEquals(3.2, vm.s.playheadSec, 1e-9)
        vm.seekTo(5.4)
        assertEquals(5.5, vm.s.playheadSec, 1e-9)
        // With snap turned off, the playhead stays exactly where it was seeked.
        vm.toggleSnap()
        vm.seekTo(3.1)
        assertEquals(3.1, vm.s.playheadSec, 1e-9)
    }

    @Test
    fun splitRoundsToQuarterAndDividesTrim() {
        val vm = vm(clip("clipA", 2.0, 4.0, trimIn = 1.0))
        // Snap is turned off so 3.6 reaches the split unchanged; the split itself then rounds it
        // to the quarter grid, 3.5.
        vm.toggleSnap()
        vm.seekTo(3.6)
        vm.splitSelectedAtPlayhead()
        val (a, b) = vm.clips()
        assertEquals("clipA", a.id)
        // The clip spans 2.0–6.0 with trim 1.0–5.0 and is split at 3.5. The first part keeps 1.5 s
        // with trim 1.0–2.5, and the second starts at 3.5 with 2.5 s and trim 2.5–5.0. Together
        // the two trims cover the original range.
        assertEquals(listOf(2.0, 1.5, 1.0, 2.5), listOf(a.startSec, a.durationSec, a.trimInSec, a.trimOutSec))
        assertEquals(listOf(3.5, 2.5, 2.5, 5.0), listOf(b.startSec, b.durationSec, b.trimInSec, b.trimOutSec))
        assertTrue(b.id != a.id)
        // The first part keeps the original id, and the new second part becomes the only selected
        // clip.
        assertEquals(setOf(b.id), vm.s.selectedClipIds)
    }

    @Test
    fun splitRefusedWhenPlayheadNearEdge() {
        val vm = vm(clip("a", 2.0, 4.0))
        vm.toggleSnap()
        // Points 0.2 s inside either edge of the clip at 2.0–6.0 are too close to split; each
        // attempt leaves one clip and sets the status message.
        for (at in listOf(2.2, 5.8)) {
            vm.seekTo(at)
            vm.splitSelectedAtPlayhead()
            assertEquals(1, vm.clips().size)
            assertEquals("حرّك المؤشر داخل المقطع للتقسيم", vm.s.statusMessage)
        }
        // Refused splits add nothing to the undo history.
        assertFalse(vm.s.canUndo)
    }

    @Test
    fun trimFollowsCommentExampleAndKeepsMinimumDuration() {
        val vm = vm(clip("c", 2.0, 4.0))
        // Trimming 0.5 s from the start moves start and trim-in forward together (2.0→2.5 and
        // 0→0.5). Taking 1.0 s off the end then leaves 2.5 s, with the trim end at 3.0.
        vm.trimClip("c", trimStartDelta = 0.5, trimEndDelta = -1.0)
        val c = vm.clips().single()
        assertEquals(listOf(2.5, 2.5, 0.5, 3.0), listOf(c.startSec, c.durationSec, c.trimInSec, c.trimOutSec))
        // An end delta far beyond the clip stops at the 0.4 s minimum duration, so the trim end
        // becomes 0.5 + 0.4 = 0.9. Rounding to six decimals absorbs the floating-point error.
        vm.trimClip("c", trimEndDelta = -10.0)
        val min = vm.clips().single()
        assertEquals(listOf(0.4, 0.9), listOf(min.durationSec, min.trimOutSec).map { Math.round(it * 1e6) / 1e6 })
    }

    @Test
    fun pasteKeepsSpacingFromPlayheadWithFreshIds() {
        val vm = vm(clip("v1", 4.0, 1.0), text = listOf(clip("t1", 5.5, 1.0, kind = MediaKind.TEXT)))
        // Pasting with nothing copied only sets a status message and records no undo step.
        vm.pasteClipsAtPlayhead()
        assertEquals("الحافظة فارغة", vm.s.statusMessage)
        assertFalse(vm.s.canUndo)
        vm.toggleMultiSelect()
        vm.selectClip("v1")
        vm.selectClip("t1")
        vm.copySelectedClips()
        vm.seekTo(10.0)
        // Pasted clips keep their offsets from the earliest copied start. v1 at 4.0 and t1 at 5.5,
        // pasted at 10.0, land at 10.0 and 11.5, each on its own track.
        vm.pasteClipsAtPlayhead()
        val pv = vm.clips().last()
        val pt = vm.clips(TrackType.TEXT).last()
        assertEquals(listOf(10.0, 11.5), listOf(pv.startSec, pt.startSec))
        assertTrue(pv.id.startsWith("p_") && pt.id.startsWith("p_") && pv.id != pt.id)
        assertEquals(setOf(pv.id, pt.id), vm.s.selectedClipIds)
        // A second paste at the same spot adds two more clips with new ids, so all six ids across
        // the tracks are distinct.
        vm.pasteClipsAtPlayhead()
        val ids = vm.s.project.tracks.flatMap { it.clips }.map { it.id }
        assertEquals(6, ids.toSet().size)
    }

    @Test
    fun reorderSwapsNeighboursKeepingThemAdjacent() {
        val vm = vm(clip("a", 0.0, 2.0), clip("b", 2.0, 3.0))
        vm.selectClip("a")
        // Moving a forward swaps it with its neighbour and lays the pair out from a's old start,
        // keeping them adjacent. b (3 s) goes to 0.0 and a to 3.0; moving back restores the
        // original layout.
        vm.reorderSelectedClip(moveForward = true)
        assertEquals(listOf("b" to 0.0, "a" to 3.0), vm.clips().map { it.id to it.startSec })
        vm.reorderSelectedClip(moveForward = false)
        assertEquals(listOf("a" to 0.0, "b" to 2.0), vm.clips().map { it.id to it.startSec })
    }

    @Test
    fun deleteRemovesSelectionAndEmptySelectionRecordsNothing() {
        val vm = vm(clip("a", 0.0, 2.0), clip("b", 2.0, 3.0))
        vm.selectClip("a")
        vm.deleteSelectedClips()
        assertEquals(listOf("b"), vm.clips().map { it.id })
        assertTrue(vm.s.selectedClipIds.isEmpty())
        // A delete with an empty selection records nothing, so a single undo restores the state
        // before the first delete.
        vm.deleteSelectedClips()
        vm.undo()
        assertEquals(listOf("a", "b"), vm.clips().map { it.id })
    }

    @Test
    fun undoRedoAndNewEditClearsRedo() {
        val vm = vm()
        vm.updateProjectTitle("1")
        vm.updateProjectTitle("2")
        // Each title change is one snapshot. After an undo, a new edit clears redo, so the final
        // redo changes nothing and the title stays "3".
        vm.undo()
        assertEquals("1", vm.s.project.title)
        assertTrue(vm.s.canRedo)
        vm.redo()
        assertEquals("2", vm.s.project.title)
        vm.undo()
        vm.updateProjectTitle("3")
        assertFalse(vm.s.canRedo)
        vm.redo()
        assertEquals("3", vm.s.project.title)
    }

    @Test
    fun historyKeepsAtMost30Snapshots() {
        val vm = vm()
        // 35 edits against a 30-snapshot cap keep only the states from title "5" onward. Forty
        // undos therefore stop at "5" with undo disabled.
        repeat(35) { vm.updateProjectTitle("${it + 1}") }
        repeat(40) { vm.undo() }
        assertEquals("5", vm.s.project.title)
        assertFalse(vm.s.canUndo)
    }

    @Test
    fun zoomStaysBetween24And180() {
        val vm = vm()
        // One zoomIn from the starting level gives 70 px per second, and repeated steps stop at
        // 180 and at 24.
        vm.zoomIn()
        assertEquals(70f, vm.s.pxPerSec, 1e-3f)
        repeat(20) { vm.zoomIn() }
        assertEquals(180f, vm.s.pxPerSec, 1e-3f)
        repeat(30) { vm.zoomOut() }
        assertEquals(24f, vm.s.pxPerSec, 1e-3f)
    }

    @Test
    fun stepFrameUsesProjectFpsAtLeast24AndClamps() {
        val vm = vm()
        // At 30 fps, 3 frames is 0.1 s, and stepping clamps to 0 and to the 20 s duration. A 12
        // fps project steps as if at 24 fps, one frame being 1/24 s.
        vm.stepFrame(3)
        assertEquals(0.1, vm.s.playheadSec, 1e-9)
        vm.stepFrame(-10)
        assertEquals(0.0, vm.s.playheadSec, 1e-9)
        vm.stepFrame(10_000)
        assertEquals(20.0, vm.s.playheadSec, 1e-9)
        val slow = vm(fps = 12)
        slow.stepFrame(1)
        assertEquals(1.0 / 24, slow.s.playheadSec, 1e-9)
    }
}
