/*
 * Checks, without Android, that the built-in template catalogue is consistent with its own
 * placeholders and durations. It also checks that instantiating a template fills values and
 * applies the target ratio, and how placeholders are extracted from tracks. The neon intro
 * template serves the instantiation tests.
 */
package com.example.data

import com.example.data.model.AspectRatioPreset
import com.example.data.model.MediaKind
import com.example.data.model.StarterTemplates
import com.example.data.model.TemplatePlaceholder
import com.example.data.model.TimelineClip
import com.example.data.model.TimelineTrack
import com.example.data.model.TrackType
import com.example.data.model.computeTimelineDuration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StarterTemplatesTest {
    private val neon = StarterTemplates.builtInTemplates.first { it.id == "tpl_intro_neon" }
    /**
     * Every helper clip runs from 0 to 2, and its label defaults to its id.
     */
    private fun clip(id: String, kind: MediaKind, text: String = "", label: String = id) =
        TimelineClip(id, label, kind, 0.0, 2.0, textContent = text)

    @Test
    fun tenConsistentBuiltInTemplates() {
        val all = StarterTemplates.builtInTemplates
        assertEquals(10, all.size)
        // Ten templates with ten distinct ids.
        assertEquals(10, all.map { it.id }.toSet().size)
        assertEquals(mapOf("intro" to 3, "social" to 3, "slideshow" to 2, "outro" to 2),
            all.groupingBy { it.category }.eachCount())
        // Captures the key inside a {{key}} token.
        val token = Regex("\\{\\{(\\w+)\\}\\}")
        all.forEach { t ->
            assertTrue(t.id, t.builtIn)
            // Every built-in template has video, text and audio tracks in that order, and a stored
            // duration equal to the one computed from its tracks.
            assertEquals(t.id, listOf(TrackType.VIDEO, TrackType.TEXT, TrackType.AUDIO), t.tracks.map { it.type })
            assertEquals(t.id, t.durationSec, computeTimelineDuration(t.tracks), 1e-9)
            val keys = t.placeholders.map { it.key }.toSet()
            val clips = t.tracks.flatMap { it.clips }
            // Keys used are the explicit clip keys plus tokens found in text and labels. All of
            // them must be declared placeholders.
            val used = clips.map { it.placeholderKey }.filter { it.isNotBlank() } +
                clips.flatMap { c -> token.findAll(c.textContent + c.label).map { it.groupValues[1] }.toList() }
            assertTrue(t.id, keys.containsAll(used))
        }
    }

    @Test
    fun instantiateFillsValuesAndAppliesTargetRatio() {
        val p = StarterTemplates.instantiateProjectFromTemplate(neon, "u1", "مشروعي",
            AspectRatioPreset.LANDSCAPE_16_9, mapOf("title" to "رحلتي", "video_1" to "content://media/7"))
        // The id stays empty because the repository assigns one on save.
        assertEquals(listOf("مشروعي", "16:9", "1920", "1080", "tpl_intro_neon", ""),
            listOf(p.title, p.aspectRatio, "${p.resolutionWidth}", "${p.resolutionHeight}", p.sourceTemplateId, p.id))
        val clips = p.tracks.flatMap { it.clips }
        val video = clips.first { it.placeholderKey == "video_1" }
        // A filled media placeholder sets the clip's URI and label and turns the clip into a
        // video.
        assertEquals(listOf("content://media/7", "الفيديو الرئيسي"), listOf(video.sourceUri, video.label))
        assertEquals(MediaKind.VIDEO, video.mediaKind)
        val texts = p.tracks.first { it.type == TrackType.TEXT }.clips
        assertEquals(listOf("رحلتي", "مونتاج سينمائي سريع"), texts.map { it.textContent })
        // Text sizes depend on the ratio: 45 and 26 at 16:9, against 48 and 28 at 9:16 below.
        assertEquals(listOf(45, 26), texts.map { it.textStyle.sizeSp })
        // Clips get new ids starting with c_.
        assertTrue(clips.all { it.id.startsWith("c_") })
        assertEquals(computeTimelineDuration(p.tracks), p.durationSec, 1e-9)
        assertEquals(neon.placeholders, p.placeholders)
    }

    @Test
    fun instantiateWithoutValuesUsesDefaultsAndTemplateTitle() {
        val p = StarterTemplates.instantiateProjectFromTemplate(neon, "u1", "  ",
            AspectRatioPreset.PORTRAIT_9_16, emptyMap())
        // A blank project title falls back to the template's title.
        assertEquals(neon.title, p.title)
        val video = p.tracks.flatMap { it.clips }.first { it.placeholderKey == "video_1" }
        // With no value, the token stays in the label, the URI stays empty and the clip remains a
        // scene.
        assertEquals(listOf("{{video_1}}", ""), listOf(video.label, video.sourceUri))
        assertEquals(MediaKind.SCENE, video.mediaKind)
        val texts = p.tracks.first { it.type == TrackType.TEXT }.clips
        assertEquals(listOf("عنوان الفيديو", "مونتاج سينمائي سريع"), texts.map { it.textContent })
        assertEquals(listOf(48, 28), texts.map { it.textStyle.sizeSp })
    }

    @Test
    fun extractPlaceholdersFromTextTokensPlainTextAndFirstThreeVideoClips() {
        val tracks = listOf(
            TimelineTrack("t", TrackType.TEXT, clips = listOf(
                clip("t1", MediaKind.TEXT, "{{brand}} و {{brand}}"),
                clip("t2", MediaKind.TEXT, "أهلاً", label = "ترحيب"),
                clip("t3", MediaKind.TEXT, " "))),
            TimelineTrack("v", TrackType.VIDEO, clips = listOf(clip("v1", MediaKind.IMAGE),
                clip("v2", MediaKind.SCENE), clip("v3", MediaKind.VIDEO), clip("v4", MediaKind.VIDEO))),
            TimelineTrack("a", TrackType.AUDIO, clips = listOf(clip("a1", MediaKind.AUDIO))))
        // The repeated {{brand}} token yields one placeholder, and the blank t3 yields none. The
        // plain text becomes title, labelled by its clip. Only the first three video-track clips
        // become media placeholders: an image gives image, and scene or video gives video. v4 and
        // the audio clip are left out.
        assertEquals(listOf(
            TemplatePlaceholder("brand", "text", "نص (brand)", "brand"),
            TemplatePlaceholder("title", "text", "ترحيب", "أهلاً"),
            TemplatePlaceholder("video_1", "image", "وسائط video_1", ""),
            TemplatePlaceholder("video_2", "video", "وسائط video_2", ""),
            TemplatePlaceholder("video_3", "video", "وسائط video_3", "")),
            StarterTemplates.extractPlaceholdersFromTracks(tracks))
    }
}
