/*
 * Checks TimelineMapper's conversion between timeline models and loosely typed maps, and its
 * canonical JSON output. Most tests build maps inline, pass them to mapToTracks or
 * mapToPlaceholders and assert on the resulting models. The round-trip test goes from model to map
 * and back to model. The last test parses the string from toCanonicalTimelineJson with org.json.
 * Together the tests pin down that wrong types, blank strings, unknown codes and out-of-range
 * numbers fall back to defaults or are clamped. No state is shared between tests.
 */
package com.example.data

import com.example.data.model.ClipFilters
import com.example.data.model.ClipTransform
import com.example.data.model.ClipTransition
import com.example.data.model.MediaKind
import com.example.data.model.TemplatePlaceholder
import com.example.data.model.TextAnimationType
import com.example.data.model.TextStyleConfig
import com.example.data.model.TimelineClip
import com.example.data.model.TimelineMapper
import com.example.data.model.TimelineTrack
import com.example.data.model.TrackType
import com.example.data.model.TransitionType
import com.example.data.model.VideoProject
import com.example.data.model.defaultEmptyTracks
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TimelineMapperTest {
    /**
     * Wraps one clip map in a single video track and unwraps it again, so a test sees only how one
     * clip's fields parse; single() fails if the mapper drops either the track or the clip.
     */
    private fun clipFrom(m: Map<String, Any?>) =
        TimelineMapper.mapToTracks(listOf(mapOf("type" to "video", "clips" to listOf(m)))).single().clips.single()

    @Test
    fun trackRoundTripKeepsEveryField() {
        // Every field gets a non-default value, so the round trip passes only if trackToMap writes
        // each one and mapToTracks reads it back; a field left at its default would hide a missing
        // key.
        val clip = TimelineClip(
            id = "c9", label = "لقطة", mediaKind = MediaKind.IMAGE, startSec = 1.25, durationSec = 2.5,
            sourceUri = "content://m/1", trimInSec = 0.5, trimOutSec = 3.0,
            transform = ClipTransform(0.3f, 0.7f, 1.2f, 15f), filters = ClipFilters(1.1f, 0.9f, 1.3f),
            transitionIn = ClipTransition(TransitionType.ZOOM, 0.4f), transitionOut = ClipTransition(TransitionType.SLIDE, 0.7f),
            volume = 1.4f, fadeInSec = 0.2f, fadeOutSec = 0.6f, textContent = "مرحبا",
            textStyle = TextStyleConfig("Tajawal", 64, "#FF0000", "#00FF00", 2.5f, "right", "#000000"),
            textAnimation = TextAnimationType.TYPEWRITER, accentColorHex = "#ABCDEF",
            secondaryColorHex = "#123456", placeholderKey = "logo"
        )
        val track = TimelineTrack("tx", TrackType.TEXT, "عنوان", muted = true, clips = listOf(clip))
        // The assertion relies on structural equality, so it covers every clip field as well as
        // the track's muted flag and title.
        assertEquals(listOf(track), TimelineMapper.mapToTracks(listOf(TimelineMapper.trackToMap(track))))
    }

    @Test
    fun nonListOrAllInvalidInputGivesDefaultTracks() {
        // A null, a non-list value and a list holding no maps each give the same default tracks
        // instead of an empty list.
        assertEquals(defaultEmptyTracks(), TimelineMapper.mapToTracks(null))
        assertEquals(defaultEmptyTracks(), TimelineMapper.mapToTracks("tracks"))
        assertEquals(defaultEmptyTracks(), TimelineMapper.mapToTracks(listOf("x", 3)))
    }

    @Test
    fun badEntriesDroppedAndBlankTrackFieldsDefaulted() {
        // The string entry is skipped, so only the audio map yields a track; inside it, the string
        // and number clips are dropped and the map carrying only an id survives.
        val tracks = TimelineMapper.mapToTracks(listOf("x",
            mapOf("type" to "audio", "id" to " ", "clips" to listOf("bad", 7, mapOf("id" to "a1")))))
        val t = tracks.single()
        // A blank id counts as missing: the id becomes "track_" plus the type code, and the title
        // falls back to the audio track's default.
        assertEquals(listOf("track_audio", "صوت"), listOf(t.id, t.titleAr))
        assertEquals(listOf("a1"), t.clips.map { it.id })
        // A clips value that is not a list gives an empty clip list, and the track is still kept.
        assertTrue(TimelineMapper.mapToTracks(listOf(mapOf("type" to "text", "clips" to "no"))).single().clips.isEmpty())
    }

    @Test
    fun clipNumbersAreClamped() {
        // A 0.1 s duration is raised to the 0.4 s minimum, and an absent trim end follows the
        // clamped duration rather than the raw one.
        val short = clipFrom(mapOf("durationSec" to 0.1))
        assertEquals(0.4, short.durationSec, 1e-9)
        assertEquals(0.4, short.trimOutSec, 1e-9)
        // An Int duration is accepted as a number, so 2 gives a trim end of 2.0; with no duration
        // at all the trim end is 3.0.
        assertEquals(2.0, clipFrom(mapOf("durationSec" to 2)).trimOutSec, 1e-9)
        assertEquals(3.0, clipFrom(emptyMap()).trimOutSec, 1e-9)
        // Font size clamps to 16..120, and a Long is read the same way as an Int.
        assertEquals(16, clipFrom(mapOf("fontSize" to 5)).textStyle.sizeSp)
        assertEquals(120, clipFrom(mapOf("fontSize" to 500L)).textStyle.sizeSp)
        // Volume clamps to 0..1.5, from a Double above the range and an Int below it.
        assertEquals(1.5f, clipFrom(mapOf("volume" to 3.0)).volume)
        assertEquals(0f, clipFrom(mapOf("volume" to -1)).volume)
    }

    @Test
    fun unknownCodesFallBackToDefaults() {
        // Unknown strings, and a number where a code string is expected, each fall back to a fixed
        // default instead of throwing.
        val c = clipFrom(mapOf("mediaKind" to "hologram", "transitionInType" to "warp",
            "transitionOutType" to 5, "textAnimation" to "spin"))
        assertEquals(MediaKind.SCENE, c.mediaKind)
        assertEquals(TransitionType.NONE, c.transitionIn.type)
        assertEquals(TransitionType.NONE, c.transitionOut.type)
        assertEquals(TextAnimationType.SLIDE_UP, c.textAnimation)
        assertEquals(TrackType.VIDEO, TimelineMapper.mapToTracks(listOf(mapOf("type" to "3d"))).single().type)
    }

    @Test
    fun placeholdersDropBlankKeysAndLabelFallsBackToKey() {
        // Of the five entries, the blank-key map, the keyless map and the string are dropped,
        // leaving "title" and "logo" in input order.
        val out = TimelineMapper.mapToPlaceholders(listOf(
            mapOf("key" to " ", "labelAr" to "x"), mapOf("labelAr" to "y"), "junk",
            mapOf("key" to "title"),
            mapOf("key" to "logo", "type" to "image", "labelAr" to "الشعار", "defaultValue" to "d")))
        // A missing type becomes "text", a missing label becomes the key itself, and a missing
        // default value becomes an empty string.
        assertEquals(listOf(TemplatePlaceholder("title", "text", "title", ""),
            TemplatePlaceholder("logo", "image", "الشعار", "d")), out)
        // A single map rather than a list yields no placeholders.
        assertTrue(TimelineMapper.mapToPlaceholders(mapOf("key" to "k")).isEmpty())
    }

    @Test
    fun canonicalJsonWritesNullForNoneTransitionAndOmitsNeutralFilters() {
        // graded has one non-neutral filter and only an outgoing transition, while plain keeps
        // every default.
        val graded = TimelineClip("v1", "v", MediaKind.VIDEO, 0.0, 2.0, filters = ClipFilters(contrast = 1.2f),
            transitionOut = ClipTransition(TransitionType.FADE, 0.5f))
        val plain = TimelineClip("v2", "v", MediaKind.VIDEO, 2.0, 2.0)
        val json = JSONObject(TimelineMapper.toCanonicalTimelineJson(VideoProject(
            tracks = listOf(TimelineTrack("tv", TrackType.VIDEO, clips = listOf(graded, plain))))))
        val clips = json.getJSONArray("tracks").getJSONObject(0).getJSONArray("clips")
        val first = clips.getJSONObject(0)
        // A NONE transition is written as an explicit JSON null rather than omitted, so both has()
        // and isNull() hold.
        assertTrue(first.has("transitionIn") && first.isNull("transitionIn"))
        assertEquals("fade", first.getJSONObject("transitionOut").getString("type"))
        // Only filters that differ from neutral are listed: contrast 1.2 gives one entry, and
        // default filters still give an array, just an empty one.
        val filters = first.getJSONArray("filters")
        assertEquals(1, filters.length())
        assertEquals("contrast", filters.getJSONObject(0).getString("type"))
        assertEquals(0, clips.getJSONObject(1).getJSONArray("filters").length())
    }
}
