/*
 * Runs Mp4Exporter end to end under Robolectric, with a MediaMuxer shadow that records each
 * sample's presentation time. SampleTimesMuxer appends each time to a static list, then forwards
 * the call through a Direct reflector so the file is still written. The timing test clears that
 * list before exporting. export builds a 96×96, 30 fps, half-second project with one video track,
 * runs the whole flow and returns its final event.
 */
package com.example.engine

import android.content.Context
import android.media.MediaCodec
import android.media.MediaMuxer
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.model.ClipTransition
import com.example.data.model.MediaKind
import com.example.data.model.TimelineClip
import com.example.data.model.TimelineTrack
import com.example.data.model.TrackType
import com.example.data.model.TransitionType
import com.example.data.model.VideoProject
import java.nio.ByteBuffer
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaMuxer
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/** Notes the presentation time of each sample; Robolectric's muxer shadow still writes it. */
@Implements(MediaMuxer::class)
class SampleTimesMuxer : ShadowMediaMuxer() {
    /**
     * The muxer this shadow is bound to; the reflector needs it to reach the method beneath this
     * override.
     */
    @RealObject private lateinit var muxer: MediaMuxer

    @Implementation
    fun writeSampleData(trackIndex: Int, byteBuf: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        // The time is recorded before forwarding, so the list holds every sample the exporter
        // tried to write.
        timesUs += bufferInfo.presentationTimeUs
        // Calls through the Direct reflector so the write reaches the underlying implementation
        // instead of re-entering this shadow and recursing.
        reflector(MuxerDirect::class.java, muxer).writeSampleData(trackIndex, byteBuf, bufferInfo)
    }

    @ForType(MediaMuxer::class)
    interface MuxerDirect {
        @Direct
        fun writeSampleData(trackIndex: Int, byteBuf: ByteBuffer, bufferInfo: MediaCodec.BufferInfo)
    }

    companion object {
        /**
         * Static, so it is shared by every muxer and every test in the JVM; a test must clear it
         * before relying on its contents.
         */
        val timesUs = mutableListOf<Long>()
    }
}

/** Job 19's export, run straight through Mp4Exporter on a small frame. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [SampleTimesMuxer::class])
class Mp4ExporterTest {
    private fun export(vararg clips: TimelineClip) = runBlocking {
        val project = VideoProject(fps = 30, durationSec = 0.5, resolutionWidth = 96, resolutionHeight = 96,
            tracks = listOf(TimelineTrack("tv", TrackType.VIDEO, clips = clips.toList())))
        // toList collects the entire flow, so this returns only once the export has finished;
        // last() is the final event it emitted.
        Mp4Exporter.exportProjectToMp4(ApplicationProvider.getApplicationContext<Context>(), project).toList().last()
    }

    @Test
    fun samplesCarryTheTimelineTimeOfTheirFrames() {
        SampleTimesMuxer.timesUs.clear()
        assertTrue(export(TimelineClip("v", "v", MediaKind.IMAGE, 0.0, 0.5)) is ExportProgressEvent.Completed)
        // Frames are drawn every 33 ms up to 0.5 s.
        assertEquals((0L until 16L).map { it * 33_000 }, SampleTimesMuxer.timesUs)
    }

    @Test
    fun aClipShorterThanAFifthOfASecondWithATransitionExports() {
        val fade = ClipTransition(TransitionType.FADE, 0.5f)
        // A 0.15 s clip is shorter than either 0.5 s fade alone. The test only checks that the
        // export still completes, and the event's text appears in the failure message.
        val event = export(TimelineClip("v", "v", MediaKind.IMAGE, 0.0, 0.15, transitionIn = fade, transitionOut = fade))
        assertTrue("$event", event is ExportProgressEvent.Completed)
    }
}
