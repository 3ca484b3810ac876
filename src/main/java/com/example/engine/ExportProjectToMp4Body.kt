/*
 * Renders a project's timeline into an H.264 MP4, one frame at a time, and reports progress
 * through the flow collector. It preloads bitmaps and video retrievers for clips on unmuted video
 * tracks. It then draws each frame onto the encoder's input surface and drains encoded samples
 * into a muxer after every frame. The nested drain function shares the started flag, track index,
 * sample counter and buffer info with the body, so the muxer starts only once the encoder reports
 * its format.
 */
package com.example.engine

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.net.Uri
import android.view.Surface
import androidx.core.content.res.ResourcesCompat
import com.example.R
import com.example.data.model.AspectRatioPreset
import com.example.data.model.MediaKind
import com.example.data.model.TrackType
import com.example.data.model.VideoProject
import com.example.data.model.computeTimelineDuration
import java.io.File
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<ExportProgressEvent>.exportProjectToMp4Body(
    project: VideoProject,
    appContext: Context
) {
    emit(ExportProgressEvent.Progress(2, "تجهيز محرك الترميز H.264..."))

    val preset = AspectRatioPreset.fromCode(project.aspectRatio)
    val (width, height) = when (preset) {
        AspectRatioPreset.PORTRAIT_9_16 -> 720 to 1280
        AspectRatioPreset.LANDSCAPE_16_9 -> 1280 to 720
        AspectRatioPreset.SQUARE_1_1 -> 720 to 720
    }

    val fps = 24
    // Clamping to 1–120 s gives 24–2880 frames at 24 fps; for example, 10.5 s gives 252 frames,
    // and a 0 s timeline still renders 24.
    val maxDurationSec = computeTimelineDuration(project.tracks).coerceIn(1.0, 120.0)
    val totalFrames = (maxDurationSec * fps).toInt().coerceAtLeast(fps)

    // The same millisecond-stamped name is used for the cache file and the gallery entry.
    val fileName = "Montage_${System.currentTimeMillis()}.mp4"
    val tempFile = File(appContext.cacheDir, fileName)
    if (tempFile.exists()) tempFile.delete()

    // Falls back to the default bold face if the bundled font is missing or throws.
    val typeface = try {
        ResourcesCompat.getFont(appContext, R.font.cairo) ?: Typeface.DEFAULT_BOLD
    } catch (e: Exception) {
        Typeface.DEFAULT_BOLD
    }

    val imageCache = mutableMapOf<String, Bitmap>()
    val videoRetrievers = mutableMapOf<String, MediaMetadataRetriever>()

    // These are declared outside the try so the finally block can release whatever exists at
    // failure; after a normal shutdown, codec and muxer are nulled so they are not stopped twice.
    var codec: MediaCodec? = null
    var muxer: MediaMuxer? = null
    var inputSurface: Surface? = null
    var started = false
    var trackIndex = -1
    var samplesWritten = 0L
    val bufferInfo = MediaCodec.BufferInfo()

    // Polls until no output is ready (mid-export) or until the end-of-stream buffer arrives. With
    // endOfStream true, it keeps waiting through timeouts instead of returning.
    fun drainEncoder(codec: MediaCodec, muxer: MediaMuxer, endOfStream: Boolean) {
        if (endOfStream) codec.signalEndOfInputStream()
        while (true) {
            val outIndex = codec.dequeueOutputBuffer(bufferInfo, 10_000)
            if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) break
            } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // A muxer accepts a track only before it starts, and it must start before any
                // sample is written, so a repeated format change is ignored.
                if (started) continue
                trackIndex = muxer.addTrack(codec.outputFormat)
                muxer.start()
                started = true
            } else if (outIndex >= 0) {
                val encodedData = codec.getOutputBuffer(outIndex)
                // Codec-config buffers are released without being written.
                if (encodedData != null && bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                    if (bufferInfo.size > 0 && started) {
                        // The surface stamps frames with the render clock; samples take their
                        // frame's timeline time instead.
                        bufferInfo.presentationTimeUs = samplesWritten++ * 1_000_000L / fps
                        // With 24 fps, sample 48 lands at 48 × 1,000,000 / 24 = 2,000,000 µs; the
                        // buffer is then narrowed to this sample's bytes.
                        encodedData.position(bufferInfo.offset)
                        encodedData.limit(bufferInfo.offset + bufferInfo.size)
                        muxer.writeSampleData(trackIndex, encodedData, bufferInfo)
                    }
                }
                // Every dequeued buffer goes back to the codec, whether written or not, so the
                // encoder does not run out of output buffers.
                codec.releaseOutputBuffer(outIndex, false)
                if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
            }
        }
    }

    try {
        // Clips from all unmuted tracks of each type are merged into one list per type.
        val allVideoClips = project.tracks.filter { it.type == TrackType.VIDEO && !it.muted }.flatMap { it.clips }
        val allTextClips = project.tracks.filter { it.type == TrackType.TEXT && !it.muted }.flatMap { it.clips }

        allVideoClips.forEach { clip ->
            if (clip.sourceUri.isBlank()) return@forEach
            // Each distinct URI is loaded only once, even when several clips share it; a bitmap
            // that fails to decode is simply absent from the cache.
            if (clip.mediaKind == MediaKind.IMAGE && !imageCache.containsKey(clip.sourceUri)) {
                Mp4Exporter.decodeSampledBitmap(appContext, clip.sourceUri, width, height)?.let {
                    imageCache[clip.sourceUri] = it
                }
            } else if (clip.mediaKind == MediaKind.VIDEO && !videoRetrievers.containsKey(clip.sourceUri)) {
                // A source that fails to open is left out of the map and released.
                val retriever = MediaMetadataRetriever()
                runCatching {
                    retriever.setDataSource(appContext, Uri.parse(clip.sourceUri))
                    videoRetrievers[clip.sourceUri] = retriever
                }.onFailure { retriever.release() }
            }
        }

        emit(ExportProgressEvent.Progress(8, "بدء تصيير الإطارات ($totalFrames إطار)..."))

        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height)
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        format.setInteger(MediaFormat.KEY_BIT_RATE, 4_000_000)
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps)
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)

        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        val surface = codec.createInputSurface().also { inputSurface = it }
        codec.start()

        // The muxer is created unstarted; drainEncoder starts it on the first format change.
        muxer = MediaMuxer(tempFile.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

        var lastReportedPercent = 8
        for (frameIndex in 0 until totalFrames) {
            // Cancellation surfaces here between frames, and the finally block then cleans up.
            currentCoroutineContext().ensureActive()
            val currentTime = frameIndex.toDouble() / fps

            val canvas = surface.lockHardwareCanvas()
            try {
                Mp4Exporter.drawFrameToCanvas(
                    canvas = canvas,
                    width = width,
                    height = height,
                    timeSec = currentTime,
                    videoClips = allVideoClips,
                    textClips = allTextClips,
                    project = project,
                    cairoTypeface = typeface,
                    imageCache = imageCache,
                    videoRetrievers = videoRetrievers
                )
            } finally {
                // Posting in finally keeps the surface from staying locked if drawing throws.
                surface.unlockCanvasAndPost(canvas)
            }

            drainEncoder(codec, muxer, false)

            // Rendering spans 10–92 percent; for example, with 240 frames, index 119 gives 10 +
            // 120 × 82 / 240 = 51. A report is sent only after a rise of at least 4 points, or on
            // the last frame.
            val progressPercent = 10 + ((frameIndex + 1) * 82 / totalFrames)
            if (progressPercent >= lastReportedPercent + 4 || frameIndex == totalFrames - 1) {
                emit(ExportProgressEvent.Progress(progressPercent.coerceAtMost(92), "جاري تصيير الفيديو MP4 ($progressPercent%)"))
                lastReportedPercent = progressPercent
            }
        }

        emit(ExportProgressEvent.Progress(95, "إغلاق ملف MP4 وحفظه في المعرض..."))
        // Signals end of input and blocks until the end-of-stream buffer has been handled.
        drainEncoder(codec, muxer, true)

        // A muxer that never started cannot be stopped, but it still needs releasing.
        if (started) muxer.stop()
        muxer.release()
        muxer = null

        codec.stop()
        codec.release()
        codec = null

        // The gallery copy is made only after the muxer is closed, so the file is complete.
        val finalSavedPath = Mp4Exporter.saveMp4ToGallery(appContext, tempFile, fileName)
        tempFile.delete()

        emit(ExportProgressEvent.Progress(100, "اكتمل التصدير بنجاح!"))
        emit(ExportProgressEvent.Completed(finalSavedPath, fileName))

    } catch (e: Exception) {
        // Errors become a Failed event rather than being rethrown.
        emit(ExportProgressEvent.Failed(e.localizedMessage ?: "فشل تصدير ملف MP4"))
    } finally {
        // Every release is wrapped separately, so one failure does not skip the rest.
        videoRetrievers.values.forEach { runCatching { it.release() } }
        imageCache.values.forEach { bitmap ->
            runCatching {
                if (!bitmap.isRecycled) bitmap.recycle()
            }
        }
        runCatching { codec?.stop() }
        runCatching { codec?.release() }
        runCatching { if (started) muxer?.stop() }
        runCatching { muxer?.release() }
        runCatching { inputSurface?.release() }
        // A failed or cancelled export leaves no partial MP4 behind.
        if (tempFile.exists()) tempFile.delete()
    }
}
