/*
 * Robolectric Compose UI tests that start MainActivity on a seeded project and drive the editor
 * only through taps, swipes, slider actions and text input, then check both the screen and the
 * EditorViewModel state. The seed rule must write PROJECT before the activity rule launches, and
 * each test must call openEditor, which sets vm, before any helper that reads s. Ruler taps and
 * clip drags convert seconds to pixels from the current zoom. snackbar waits clear status messages
 * off the dock before the next tap. Robolectric shadows supply media durations and record players
 * and started intents, and ShadowSurfaceEncoder counts the frames encoded during export.
 */
package com.example

import android.content.ClipboardManager
import android.content.ContentValues
import android.media.MediaMetadataRetriever
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.MontageRepository
import com.example.data.model.ClipFilters
import com.example.data.model.MediaKind
import com.example.data.model.TextAnimationType
import com.example.data.model.TimelineClip
import com.example.data.model.TimelineTrack
import com.example.data.model.TrackType
import com.example.data.model.TransitionType
import com.example.data.model.VideoProject
import com.example.stubs.ShadowSurfaceEncoder
import com.example.viewmodel.EditorViewModel
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Editor jobs 10–19 of PROJECT.md, each driven through the app from MainActivity's start. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class EditorJobsTest {
    private val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    // The app's repository reads montage_store.json once, when the activity first composes, so the
    // project is stored before the activity rule launches it.
    @get:Rule(order = 0)
    val seed = object : ExternalResource() {
        override fun before() {
            // runBlocking makes before() wait until the save has finished, because the activity
            // rule starts as soon as before() returns.
            runBlocking { MontageRepository(context).saveProject(PROJECT) }
        }
    }

    /**
     * Order 1 puts this rule inside the seed rule. It also exposes rule.activity for the shadows
     * and for the ViewModelProvider lookup below.
     */
    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Set only by openEditor; s, clip, clips and px all read it, so each test must open the editor
     * first.
     */
    private lateinit var vm: EditorViewModel
    /**
     * Reads state.value on every access, so a check made right after an action sees the state that
     * action produced.
     */
    private val s get() = vm.state.value
    /**
     * first throws if no track of that type exists; PROJECT has exactly one track of each type.
     */
    private fun clips(type: TrackType) = s.project.tracks.first { it.type == type }.clips
    /**
     * Throws once the id is gone, which is why deleted clips are checked with assertCountEquals on
     * their tag instead.
     */
    private fun clip(id: String) = s.project.tracks.flatMap { it.clips }.first { it.id == id }
    /**
     * A separate repository instance, used only to read back what the app persisted.
     */
    private fun stored() = MontageRepository(context)

    private fun openEditor() {
        // The home screen counts as ready once a scrollable list exists; waitUntil fails after 10
        // s.
        rule.waitUntil(10_000) { rule.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().isNotEmpty() }
        // The project card may lie outside the part of the lazy list that is composed, so the
        // first scrollable node is scrolled until a node with the card's tag exists.
        rule.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasTestTag("project_card_$ID"))
        rule.onNodeWithTag("project_card_$ID").performClick()
        // Waits for navigation to finish, so the editor's ViewModel exists before it is looked up.
        rule.waitForIdle()
        // The key must match the one the editor uses; with any other key the provider would create
        // a fresh ViewModel instead of returning the app's.
        vm = ViewModelProvider(rule.activity)["local_studio_editor_$ID", EditorViewModel::class.java]
        // Confirms the lookup: a fresh ViewModel would not carry the seeded project's id.
        assertEquals(ID, s.project.id)
    }

    /** Taps the ruler at [sec] seconds (56 dp per second at the start, 2 px per dp). */
    private fun tapRuler(sec: Double) {
        // x is measured from the ruler's left edge, and y is its vertical center.
        rule.onNodeWithTag("timeline_ruler").performTouchInput { click(Offset(px(sec), centerY)) }
        rule.waitForIdle()
    }

    /**
     * At the starting zoom, 1.1 s gives 1.1 × 56 × 2 = 123.2 px; because pxPerSec is read on each
     * call, the same time maps to a new x after a zoom change.
     */
    private fun px(sec: Double) = (sec * s.pxPerSec * 2).toFloat()

    private fun slider(i: Int, value: Float) {
        // Picks the i-th node with a SetProgress action in tree order, so the index depends on
        // which sliders the open inspector shows; the value is in the slider's own range, such as
        // 60 for a font size.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[i]
            .performSemanticsAction(SemanticsActions.SetProgress) { it(value) }
        rule.waitForIdle()
    }

    /**
     * Polls until the presence of a matching node equals shown, so shown = false waits for the
     * text to disappear; in both cases it fails after 10 s.
     */
    private fun waitForText(text: String, substring: Boolean = false, shown: Boolean = true) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() == shown }

    /** Waits for a status snackbar and for it to go; it lies over the dock while shown. */
    private fun snackbar(text: String, substring: Boolean = false) {
        waitForText(text, substring)
        // Waiting for the snackbar to go lets the next tap reach the dock rather than the
        // snackbar.
        waitForText(text, substring, shown = false)
    }

    @Test
    fun job10_playPauseStepFramesTimecodeAndAudioPreview() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // Registers a 3000 ms duration with no preparation delay for the audio clip's URI, so the
        // preview player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(AUDIO_URI)), ShadowMediaPlayer.MediaInfo(3000, 0))
        // Records every MediaPlayer the app creates, so the test can check that playback creates
        // exactly one.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        openEditor()
        // The timecode starts at zero against the project's length of 3 s and shows its 1:1 ratio.
        rule.onNodeWithText("00:00.00 / 00:03.00  •  1:1").assertExists()

        rule.onNodeWithTag("play_pause_button").performClick()
        assertTrue(s.playing)
        // Advances the main looper by 500 ms of virtual time; the playhead only has to pass 0.3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(s.playheadSec > 0.3)
        val player = players.single()
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
        assertEquals(DataSource.toDataSource(AUDIO_URI), player.dataSource)

        rule.onNodeWithTag("play_pause_button").performClick()
        assertFalse(s.playing)
        // END is the state a player reaches once released, so pausing releases the player rather
        // than only pausing it.
        assertEquals(ShadowMediaPlayer.State.END, player.state)
        val paused = s.playheadSec
        // Another 300 ms with an exact comparison shows that the playhead stopped moving once
        // paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(paused, s.playheadSec, 0.0)

        // 1.0 s lies on the quarter grid, so snapping leaves it unchanged, and stepping back
        // returns to exactly 1.0.
        tapRuler(1.0)
        rule.onNodeWithContentDescription("تقديم إطارات").performClick()
        rule.onNodeWithText("00:01.04 / 00:03.00  •  1:1").assertExists()
        rule.onNodeWithContentDescription("تراجع إطارات").performClick()
        assertEquals(1.0, s.playheadSec, 1e-6)
    }

    @Test
    fun job11_rulerSeekZoomSnapSelectAndMultiSelect() {
        openEditor()
        tapRuler(1.1)
        assertEquals(1.0, s.playheadSec, 1e-9) // snapped to the quarter grid
        rule.onNodeWithContentDescription("محاذاة للشبكة").performClick()
        assertFalse(s.snapEnabled)
        // With snapping off, 1.1 s stays at 1.1 within the 0.01 tolerance, which allows for pixel
        // rounding.
        tapRuler(1.1)
        assertEquals(1.1, s.playheadSec, 0.01)
        rule.onNodeWithTag("timeline_ruler").performTouchInput {
            swipe(Offset(px(0.5), centerY), Offset(px(2.0), centerY))
        }
        assertTrue("drag scrubs forward: ${s.playheadSec}", s.playheadSec > 2.0)

        // One zoom step in takes the scale from 56 to 70 px per second, and one step out returns
        // it to 56.
        rule.onNodeWithContentDescription("تكبير").performClick()
        assertEquals(70f, s.pxPerSec, 0.01f)
        rule.onNodeWithContentDescription("تصغير").performClick()
        assertEquals(56f, s.pxPerSec, 0.01f)

        rule.onNodeWithTag("timeline_clip_v1").performClick()
        assertEquals(setOf("v1"), s.selectedClipIds)
        // Before multi-select is on, a tap replaces the selection; once it is on, the tap on t1
        // adds to it, and the selection count 2 appears.
        rule.onNodeWithContentDescription("تحديد متعدد").performClick()
        rule.onNodeWithTag("timeline_clip_t1").performClick()
        assertEquals(setOf("v1", "t1"), s.selectedClipIds)
        rule.onNodeWithText("2").assertExists()
    }

    @Test
    fun job12_moveTrimSplitReorderCopyPasteDeleteAndMute() {
        openEditor()
        rule.onNodeWithTag("timeline_clip_v2").performClick()
        // v2 starts at 1.5 s, so a 1 s drag should land near 2.5 s; the range allows for snapping
        // and for rounding of the drag.
        rule.onNodeWithTag("timeline_clip_v2").performTouchInput { swipe(center, center.copy(x = centerX + px(1.0))) }
        rule.waitForIdle()
        val moved = clip("v2").startSec
        assertTrue("moved to $moved", moved in 2.0..2.6)

        rule.onNodeWithTag("timeline_clip_v2").performTouchInput {
            // Starting 10 px inside the right edge grabs the end of the clip, and dragging left by
            // 0.5 s trims the duration from 1.5 s toward 1.0 s.
            swipe(Offset(width - 10f, centerY), Offset(width - 10f - px(0.5), centerY))
        }
        rule.waitForIdle()
        assertTrue("trimmed to ${clip("v2").durationSec}", clip("v2").durationSec in 0.9..1.4)

        rule.onNodeWithTag("timeline_clip_v1").performClick()
        // Splitting v1 at 0.75 s keeps the first 0.75 s as v1 and selects the new second half,
        // which makes three video clips.
        tapRuler(0.75)
        rule.onNodeWithTag("split_clip_button").performClick()
        assertEquals(3, clips(TrackType.VIDEO).size)
        assertEquals(0.75, clip("v1").durationSec, 1e-9)
        val half = s.selectedClipIds.single()

        rule.onNodeWithText("ترتيب").performClick()
        // After reordering, v2 starts right where v1 ends at 0.75 s, and the split half comes
        // after it.
        assertEquals(0.75, clip("v2").startSec, 1e-9)
        assertTrue(clip(half).startSec > clip("v2").startSec)

        rule.onNodeWithText("نسخ").performClick()
        tapRuler(2.25)
        // Paste places the copied half at the playhead, 2.25 s on the grid, as a new clip that
        // becomes the selection.
        rule.onNodeWithText("لصق").performClick()
        val pasted = s.selectedClipIds.single()
        assertEquals(s.playheadSec, clip(pasted).startSec, 1e-9)
        assertTrue(s.playheadSec > 2.0)
        assertEquals(4, clips(TrackType.VIDEO).size)
        rule.onNodeWithTag("delete_clip_button").performClick()
        assertEquals(3, clips(TrackType.VIDEO).size)
        // The pasted id no longer exists, so its absence is checked by counting its tag instead of
        // calling clip().
        rule.onAllNodesWithTag("timeline_clip_$pasted").assertCountEquals(0)

        // The mute buttons follow track order, so index 0 mutes the video track, and the preview
        // then reports no video at the playhead.
        rule.onAllNodesWithContentDescription("كتم الطبقة")[0].performClick()
        assertTrue(s.project.tracks.first { it.type == TrackType.VIDEO }.muted)
        rule.onNodeWithText("لا يوجد مقطع فيديو عند هذا التوقيت").assertExists()
    }

    @Test
    fun job13_addMediaFromPhotoPickerAndPresetAudio() {
        openEditor()
        rule.onNodeWithTag("dock_add_media").performClick()
        val shadowActivity = shadowOf(rule.activity)
        val request = shadowActivity.nextStartedActivityForResult
        // Inserting a row gives a real MediaStore content URI; insert may return null, hence the
        // non-null assertion.
        val picked = context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4") })!!
        // The 7000 ms of metadata becomes the added clip's 7 s duration, and the clip starts at
        // 3.0 s, right after v1 and v2.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, picked), MediaMetadataRetriever.METADATA_KEY_DURATION, "7000")
        shadowActivity.receiveResult(request.intent, android.app.Activity.RESULT_OK, Intent().setData(picked))
        rule.waitForIdle()
        val added = clips(TrackType.VIDEO).last()
        assertEquals(picked.toString(), added.sourceUri)
        assertEquals(listOf(MediaKind.VIDEO, "مقطع فيديو"), listOf(added.mediaKind, added.label))
        assertEquals(listOf(3.0, 7.0), listOf(added.startSec, added.durationSec))
        rule.onNodeWithTag("timeline_clip_${added.id}").assertExists()
        // The snackbar lies over the dock, so the test waits for it to go before tapping the audio
        // entry.
        snackbar("تمت إضافة المقطع للخط الزمني")

        rule.onNodeWithTag("dock_audio").performClick()
        rule.onNodeWithText("موسيقى سينمائية").performClick()
        val audio = clips(TrackType.AUDIO).last()
        assertEquals("موسيقى سينمائية", audio.label)
        assertEquals(8.0, audio.durationSec, 1e-9)
        rule.onNodeWithTag("timeline_clip_${audio.id}").assertExists()
    }

    @Test
    fun job14_addTextLayerAndEditItInTheInspector() {
        openEditor()
        rule.onNodeWithTag("dock_text").performClick()
        // Adding a text layer selects the new clip, and the text track grows from one clip to two.
        val id = s.selectedClipIds.single()
        assertEquals(2, clips(TrackType.TEXT).size)
        rule.onNode(hasSetTextAction()).performTextReplacement("نص الاختبار")
        rule.onNodeWithText("ظهور متدرج").performClick()
        // The colour swatches are the only clickable nodes with neither text nor a content
        // description; the third one sets #FFB020.
        val swatch = SemanticsMatcher("colour swatch") {
            SemanticsActions.OnClick in it.config && SemanticsProperties.Text !in it.config &&
                SemanticsProperties.ContentDescription !in it.config
        }
        rule.onAllNodes(swatch).assertCountEquals(6)
        rule.onAllNodes(swatch)[2].performClick()
        slider(0, 60f)
        // The first slider sets the font size and the second the vertical position, which is read
        // back as transform.y.
        slider(1, 0.8f)
        rule.onNodeWithText("حجم الخط (60)").assertExists()

        val text = clip(id)
        assertEquals("نص الاختبار", text.textContent)
        assertEquals(TextAnimationType.FADE_IN, text.textAnimation)
        assertEquals("#FFB020", text.textStyle.colorHex)
        assertEquals(60, text.textStyle.sizeSp)
        assertEquals(0.8f, text.transform.y, 0.001f)
        // shown in the text field, on the timeline block and on the preview
        rule.onAllNodesWithText("نص الاختبار").assertCountEquals(3)
    }

    @Test
    fun job15_filtersTransitionsAndAudioLevels() {
        openEditor()
        rule.onNodeWithTag("timeline_clip_v1").performClick()
        rule.onNodeWithTag("dock_filters").performClick()
        rule.onNodeWithText("سينمائي").performClick()
        // Choosing the preset fills all three filter values at once; the three sliders then
        // overwrite them in the same order.
        assertEquals(ClipFilters(1.06f, 1.22f, 1.15f), clip("v1").filters)
        slider(0, 1.3f)
        slider(1, 1.5f)
        slider(2, 0.5f)
        assertEquals(ClipFilters(1.3f, 1.5f, 0.5f), clip("v1").filters)

        rule.onNodeWithTag("dock_transitions").performClick()
        // The first match lies in the transition-in section, and the second zoom text below lies
        // in the transition-out section.
        rule.onAllNodesWithText("انزلاق")[0].performClick()
        rule.onAllNodesWithText("تكبير")[1].performClick()
        slider(0, 1.0f)
        assertEquals(TransitionType.SLIDE, clip("v1").transitionIn.type)
        assertEquals(TransitionType.ZOOM, clip("v1").transitionOut.type)
        assertEquals(1.0f, clip("v1").transitionIn.durationSec, 0.001f)
        assertEquals(1.0f, clip("v1").transitionOut.durationSec, 0.001f)

        rule.onNodeWithTag("timeline_clip_a1").performClick()
        rule.onNodeWithTag("dock_audio").performClick()
        slider(0, 0.5f)
        slider(1, 1.0f)
        // The three audio sliders set volume, fade-in and fade-out in that order, and the volume
        // label shows 0.5 as 50%.
        slider(2, 2.0f)
        val a = clip("a1")
        assertEquals(listOf(0.5f, 1.0f, 2.0f), listOf(a.volume, a.fadeInSec, a.fadeOutSec))
        rule.onNodeWithText("مستوى الصوت (50%)").assertExists()
    }

    @Test
    fun job16_aspectRatioWatermarkAndTimelineJson() {
        openEditor()
        rule.onNodeWithTag("dock_settings").performClick()
        // Choosing 16:9 sets a resolution of 1920×1080, and the header shows the new ratio with
        // the project's 30 fps.
        rule.onNodeWithText("16:9").performClick()
        assertEquals(listOf(1920, 1080), listOf(s.project.resolutionWidth, s.project.resolutionHeight))
        rule.onNodeWithText("16:9 • 30fps").assertExists()

        rule.onAllNodesWithText("WM-TEST").assertCountEquals(2) // field and preview
        rule.onNode(hasSetTextAction()).performTextReplacement("قناتي")
        rule.onAllNodesWithText("قناتي").assertCountEquals(2)
        // Turning the watermark off hides both the text field and the preview text, so the count
        // drops to zero.
        rule.onNode(isToggleable()).performClick()
        assertFalse(s.project.watermarkEnabled)
        rule.onAllNodesWithText("قناتي").assertCountEquals(0)
        rule.onNode(isToggleable()).performClick()
        assertTrue(s.project.watermarkEnabled)
        rule.onAllNodesWithText("قناتي").assertCountEquals(2)

        // performScrollTo brings the button into view first, in case it lies below the visible
        // part of the settings sheet.
        rule.onNodeWithText("عرض ونسخ Timeline JSON").performScrollTo().performClick()
        rule.onNodeWithText("Timeline JSON Specification").assertExists()
        rule.onNodeWithText("\"aspectRatio\": \"16:9\"", substring = true).assertExists()
        rule.onNodeWithText("نسخ JSON").performClick()
        rule.onNodeWithText("تم النسخ ✓").assertExists()
        // The system clipboard holds what the copy button wrote; both checked substrings must be
        // in it.
        val copied = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied.contains("\"aspectRatio\": \"16:9\"") && copied.contains("\"id\": \"v1\""))
    }

    @Test
    fun job17_undoAndRedoFromTheToolbar() {
        openEditor()
        // A freshly opened editor has nothing to undo.
        rule.onNodeWithContentDescription("تراجع").assertIsNotEnabled()
        rule.onNodeWithTag("timeline_clip_t1").performClick()
        rule.onNodeWithTag("delete_clip_button").performClick()
        rule.onAllNodesWithTag("timeline_clip_t1").assertCountEquals(0)

        rule.onNodeWithContentDescription("تراجع").assertIsEnabled().performClick()
        rule.onNodeWithTag("timeline_clip_t1").assertExists()
        waitForText("تم التراجع")
        rule.onNodeWithContentDescription("إعادة").assertIsEnabled().performClick()
        rule.onAllNodesWithTag("timeline_clip_t1").assertCountEquals(0)
        // After the single redo nothing is left to redo, so the button is disabled again.
        rule.onNodeWithContentDescription("إعادة").assertIsNotEnabled()
    }

    // 320 dp wide: in a wider Robolectric window a dialog's focused text field never lets Compose
    // get idle (robolectric/robolectric#8460).
    @Test
    @Config(qualifiers = "w320dp-h891dp-xhdpi")
    fun job18_saveProjectAndSaveAsCustomTemplate() {
        openEditor()
        // Index 1 is the text track's mute button; saving must persist that flag.
        rule.onAllNodesWithContentDescription("كتم الطبقة")[1].performClick()
        rule.onNodeWithTag("save_project_button").performClick()
        snackbar("تم حفظ المشروع سحابياً")
        // first() takes the repository's current list, and single picks the seeded project by its
        // id.
        val saved = runBlocking { stored().observeProjects("").first() }.single { it.id == ID }
        assertTrue(saved.tracks.first { it.type == TrackType.TEXT }.muted)

        rule.onNodeWithTag("save_as_template_button").performClick()
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("قالبي الجديد")
        rule.onAllNodes(hasSetTextAction())[1].performTextReplacement("وصف قصير")
        // The chosen category is stored as "intro", and the template keeps all four clips of the
        // project.
        rule.onNodeWithText("مقدمات").performClick()
        rule.onNodeWithText("حفظ في قوالبي").performClick()
        waitForText("تم حفظ المشروع كقالب جديد", substring = true)
        val template = runBlocking { stored().observeCustomTemplates("").first() }.single()
        assertEquals(listOf("قالبي الجديد", "وصف قصير", "intro"), listOf(template.title, template.description, template.category))
        assertEquals(4, template.tracks.sumOf { it.clips.size })
    }

    @Test
    fun job19_exportMp4ToGalleryAndExportsTab() {
        openEditor()
        rule.onAllNodesWithContentDescription("كتم الطبقة")[2].performClick() // an unsaved edit (audio is not rendered)
        // The counter is reset so that it reflects only this export.
        ShadowSurfaceEncoder.framesEncoded = 0
        rule.onNodeWithTag("export_mp4_button").performClick()
        // The export renders on Dispatchers.Default and reports on the main looper, which the rule's
        // waitUntil does not run by itself here.
        rule.waitUntil(60_000) { shadowOf(Looper.getMainLooper()).idle(); !s.exportState.running && (s.exportState.outputUri != null || s.exportState.errorText != null) }
        assertNull(s.exportState.errorText)
        val uri = s.exportState.outputUri!!
        assertTrue(uri, uri.startsWith("content://media/"))
        // The 3 s project at 30 fps makes 90 frames; at least 80 of them must have been encoded.
        assertTrue(ShadowSurfaceEncoder.framesEncoded >= 80)

        val repo = stored()
        // The muted audio track was an unsaved edit, yet the stored project now has it muted after
        // the export.
        assertTrue(runBlocking { repo.observeProjects("").first() }.single().tracks.first { it.type == TrackType.AUDIO }.muted)
        val job = runBlocking { repo.observeRenderJobs("").first() }.single()
        // Exactly one render job is recorded, marked done and pointing at the same URI as the
        // dialog.
        assertEquals(listOf(ID, "done", uri), listOf(job.projectId, job.status, job.outputUri))

        rule.onNodeWithText("اكتمل تصدير MP4").assertExists()
        rule.onNodeWithText("مشاركة").assertExists()
        // Play starts an ACTION_VIEW intent for the exported URI.
        rule.onNodeWithText("تشغيل").performClick()
        val play = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, play.action)
        assertEquals(uri, play.dataString)

        rule.onNodeWithText("تم").performClick()
        rule.onNodeWithTag("editor_back_button").performClick()
        rule.onNodeWithTag("nav_exports").performClick()
        // The exports tab labels the finished job with the text that RenderJobCard maps from
        // "done".
        rule.onNodeWithText("مكتمل").assertExists()
    }

    private companion object {
        const val ID = "p_ed"
        const val AUDIO_URI = "content://media/external/audio/media/7"
        /**
         * Passes the id as both of the first two constructor arguments, with an empty URI and
         * empty text unless they are given.
         */
        fun c(id: String, kind: MediaKind, start: Double, dur: Double, uri: String = "", text: String = "") =
            TimelineClip(id, id, kind, start, dur, sourceUri = uri, textContent = text)

        /**
         * The two 1.5 s image clips fill 0–3 s back to back, the text and audio clips span the
         * same 3 s, and the watermark text is the one job16 counts.
         */
        val PROJECT = VideoProject(
            id = ID, userId = "local_studio", title = "مشروع المحرر", aspectRatio = "1:1", fps = 30,
            watermarkEnabled = true, watermarkText = "WM-TEST",
            tracks = listOf(
                TimelineTrack("tv", TrackType.VIDEO, clips = listOf(c("v1", MediaKind.IMAGE, 0.0, 1.5), c("v2", MediaKind.IMAGE, 1.5, 1.5))),
                TimelineTrack("tt", TrackType.TEXT, clips = listOf(c("t1", MediaKind.TEXT, 0.0, 3.0, text = "عنوان"))),
                TimelineTrack("ta", TrackType.AUDIO, clips = listOf(c("a1", MediaKind.AUDIO, 0.0, 3.0, uri = AUDIO_URI)))
            )
        )
    }
}
