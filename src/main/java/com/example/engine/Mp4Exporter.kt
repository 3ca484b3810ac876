/*
 * Turns a project into an H.264 MP4 by drawing each frame in software onto an encoder input
 * surface and muxing the encoded output, reporting progress through a cold flow that runs on the
 * default dispatcher. exportProjectToMp4 gathers clips from unmuted tracks, opens one retriever
 * per video source and decodes one downsampled bitmap per image. It then steps a timeline clock by
 * a fixed frame interval, calling drawFrameToCanvas for each step and draining the encoder between
 * frames. The drawing helpers layer a single visual clip with its transition and color filter,
 * then all active text overlays, then the watermark. The finished temp file is copied into the
 * media store or an app folder and deleted, and a caught exception ends the flow with a Failed
 * event.
 */
package com.example.engine

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.Surface
import com.example.R
import com.example.data.model.ClipFilters
import com.example.data.model.MediaKind
import com.example.data.model.TextAnimationType
import com.example.data.model.TimelineClip
import com.example.data.model.TransitionType
import com.example.data.model.VideoProject
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.math.sin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Renders a [VideoProject] to MP4: every frame (video/image clips, text overlays and the
 * watermark) is drawn on a Canvas, encoded to H.264 and the result is saved to the gallery.
 */
object Mp4Exporter {

    /**
     * Nothing runs until the flow is collected, and each collection performs a full export;
     * collectors get Progress events, then a Completed event, or a Failed event when an exception
     * is caught.
     */
    fun exportProjectToMp4(context: Context, project: VideoProject): Flow<ExportProgressEvent> = flow {
        emit(ExportProgressEvent.Progress(2, "Preparing export…"))

        val appContext = context.applicationContext
        val durationSec = project.durationSec
        // Truncates to whole milliseconds, e.g. 2.5 s gives 2500 ms, the bound the render loop
        // checks the clock against.
        val durationMs = (durationSec * 1000).toLong()
        // fps is floored at 1 so the next division can't be by zero; integer division means 30 fps
        // gives a 33 ms step, not 33.33, and both the timeline clock and the sample timestamps
        // advance by that step.
        val fps = project.fps.coerceAtLeast(1)
        val frameIntervalMs = 1000L / fps
        // Each dequeueOutputBuffer wait is bounded to 10 ms, so draining never holds up the render
        // loop for long.
        val timeoutUs = 10_000L

        // Temp output goes in the app cache; mkdirs does nothing when the folder already exists.
        val exportDir = File(appContext.cacheDir, "exports").apply { mkdirs() }
        // Only one video track is ever added, so this file holds picture without sound until it is
        // copied out and deleted.
        val silentFile = File(exportDir, "silent_${System.currentTimeMillis()}.mp4")

        // Muted tracks are dropped entirely, text clips included; flatMap keeps track order, and
        // that order decides which visual clip wins when clips overlap.
        val clips = project.tracks.filter { !it.muted }.flatMap { it.clips }
        val videoClips = clips.filter { it.mediaKind == MediaKind.VIDEO || it.mediaKind == MediaKind.IMAGE }
        val textClips = clips.filter { it.mediaKind == MediaKind.TEXT }

        // If loading the bundled font throws, the bold default typeface is used for text and
        // watermark.
        val cairoTypeface = runCatching {
            appContext.resources.getFont(R.font.cairo)
        }.getOrElse { Typeface.DEFAULT_BOLD }

        // Keyed by source URI so each distinct file is opened or decoded once however many clips
        // use it; renderMuxerPipeline fills and empties these maps, and the outer catch empties
        // them again.
        val videoRetrievers = mutableMapOf<String, MediaMetadataRetriever>()
        val imageCache = mutableMapOf<String, Bitmap>()
        // Counts samples written to the muxer across all drain calls and sets their timestamps.
        var framesMuxed = 0L

        /** Pulls available encoded buffers into [muxer]. @return `true` if more polling may follow. */
        fun drainEncodedMp4Buffers(
            encoder: MediaCodec,
            muxer: MediaMuxer,
            bufferInfo: MediaCodec.BufferInfo,
            videoTrackIndex: Int,
            muxerStarted: Boolean,
            onTrackChanged: (trackId: Int, started: Boolean) -> Unit,
        ): Boolean {
            // Parameters are read-only, so the updated track index and started flag go back to the
            // caller through onTrackChanged after each handled status; the TRY_AGAIN and
            // end-of-stream returns skip that callback.
            var trackId = videoTrackIndex
            var started = muxerStarted
            while (true) {
                val out = encoder.dequeueOutputBuffer(bufferInfo, timeoutUs)
                when {
                    // No output ready within the timeout: true tells the caller to go on rendering
                    // or keep draining.
                    out == MediaCodec.INFO_TRY_AGAIN_LATER -> return true
                    // The muxer can only start once the encoder reports its actual output format;
                    // the started guard keeps a second format change from adding a second track.
                    out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        if (!started) {
                            trackId = muxer.addTrack(encoder.outputFormat)
                            muxer.start()
                            started = true
                        }
                    }
                    // Any other negative status carries no buffer to release, so the loop simply
                    // polls again.
                    out < 0 -> { /* swallow other negatives */ }
                    else -> {
                        val outputBuffer: ByteBuffer? = encoder.getOutputBuffer(out)
                        if (outputBuffer == null) {
                            encoder.releaseOutputBuffer(out, false)
                            continue
                        }
                        // Codec config data travels in the output format passed to addTrack, so
                        // zeroing its size keeps it out of the sample stream while the buffer is
                        // still released below.
                        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                            bufferInfo.size = 0
                        }
                        // Samples that arrive before the muxer started are dropped, not buffered.
                        // Each written sample is timed by its index, e.g. at 30 fps the fourth one
                        // gets 3 × 33 × 1000 = 99,000 µs.
                        if (bufferInfo.size != 0 && started) {
                            // The surface stamps each frame with the render clock, so the sample
                            // gets the timeline time that the frame was drawn at instead.
                            bufferInfo.presentationTimeUs = framesMuxed++ * frameIntervalMs * 1000
                            outputBuffer.position(bufferInfo.offset)
                            outputBuffer.limit(bufferInfo.offset + bufferInfo.size)
                            muxer.writeSampleData(trackId, outputBuffer, bufferInfo)
                        }
                        // Every non-null index is handed back to the codec whether or not it was
                        // written, so the encoder keeps free output buffers.
                        encoder.releaseOutputBuffer(out, false)
                        // End of stream only follows signalEndOfInputStream; returning false ends
                        // the caller's drain loops.
                        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            return false
                        }
                    }
                }
                onTrackChanged(trackId, started)
            }
        }

        // Declared inside the flow builder so it can emit progress; it owns the encoder, surface,
        // muxer, retrievers and bitmaps and frees them in its finally block whether it completes
        // or throws.
        suspend fun renderMuxerPipeline(
            encodeW: Int,
            encodeH: Int,
        ) {
            // A source that fails to open gets no retriever, so its frames fall back to the
            // stylized backdrop in drawFrameToCanvas.
            videoClips.forEach { clip ->
                if (clip.mediaKind != MediaKind.VIDEO || clip.sourceUri.isBlank()) return@forEach
                if (clip.sourceUri !in videoRetrievers) {
                    val retriever = MediaMetadataRetriever()
                    runCatching {
                        retriever.setDataSource(appContext, Uri.parse(clip.sourceUri))
                        videoRetrievers[clip.sourceUri] = retriever
                    }.onFailure { retriever.release() }
                }
            }
            // Images are decoded once at roughly export size; a decode failure leaves no cache
            // entry and the same backdrop fallback applies.
            videoClips.forEach { clip ->
                if (clip.mediaKind != MediaKind.IMAGE || clip.sourceUri.isBlank()) return@forEach
                if (clip.sourceUri !in imageCache) {
                    decodeSampledBitmap(appContext, clip.sourceUri, encodeW, encodeH)
                        ?.let { imageCache[clip.sourceUri] = it }
                }
            }

            val bufferInfo = MediaCodec.BufferInfo()
            val encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            // The surface color format means frames are fed by drawing on the encoder's input
            // surface rather than by queueing byte buffers.
            val format = MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC,
                encodeW,
                encodeH
            ).apply {
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
                // Bitrate is two bits per pixel per frame, clamped: 1280×720 at 30 fps gives
                // 55,296,000 and is cut to 15,000,000, while 640×360 at 15 fps gives 6,912,000 and
                // is kept.
                setInteger(MediaFormat.KEY_BIT_RATE, (encodeW * encodeH * fps * 2)
                    .coerceIn(2_000_000, 15_000_000))
                setInteger(MediaFormat.KEY_FRAME_RATE, fps)
                // Asks for one key frame per second.
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            }

            val encoderSurface: Surface
            val muxer: MediaMuxer
            // createInputSurface has to come after configure and before start; the muxer is opened
            // last, so a failure here leaves only the codec to free.
            try {
                encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                encoderSurface = encoder.createInputSurface()
                encoder.start()

                muxer = MediaMuxer(silentFile.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            } catch (e: Exception) {
                // The cleanup below is not reached yet, so the codec is released here.
                encoder.release()
                throw e
            }
            // Stay -1 and false until the first format change; the drain callbacks below keep them
            // current between calls.
            var videoTrackIndex = -1
            var muxerStarted = false
            // Timeline clock in ms; a fixed step makes the frame count depend only on duration and
            // fps, e.g. 10 s at 30 fps draws at 0, 33, …, 9999 ms, 304 frames in all.
            var timeMs = 0L
            var keepGoing = true

            try {
                // Each pass first drains what the encoder has ready, then either finishes or draws
                // one more frame, so encoded output never piles up across many frames.
                while (keepGoing) {
                    keepGoing = drainEncodedMp4Buffers(encoder, muxer, bufferInfo, videoTrackIndex, muxerStarted) { trackId, started ->
                        videoTrackIndex = trackId
                        muxerStarted = started
                    }

                    // The end check comes before drawing, so no frame is drawn at or past
                    // durationMs.
                    if (timeMs >= durationMs) {
                        keepGoing = false
                        // Only valid for surface input; the encoder flushes queued frames and
                        // later flags end of stream, which the loop below waits for.
                        encoder.signalEndOfInputStream()
                        while (drainEncodedMp4Buffers(encoder, muxer, bufferInfo, videoTrackIndex, muxerStarted) { trackId, started ->
                                videoTrackIndex = trackId
                                muxerStarted = started
                            }
                        ) {
                            // drain fully
                        }
                        break
                    }

                    val timeSec = timeMs / 1000.0
                    // lockCanvas gives a software canvas over the next input frame; the finally
                    // posts it even if drawing throws, so the surface is not left locked.
                    val canvas = encoderSurface.lockCanvas(null)
                    try {
                        drawFrameToCanvas(
                            canvas, encodeW, encodeH, timeSec,
                            videoClips, textClips, project, cairoTypeface,
                            imageCache, videoRetrievers
                        )
                    } finally {
                        encoderSurface.unlockCanvasAndPost(canvas)
                    }

                    timeMs += frameIntervalMs
                    // Progress is taken at the frame just drawn and spans 8% to 80%: 5 s into a 10
                    // s project gives 0.08 + 0.72 × 0.5 = 0.44, sent as 44.
                    val progress = 0.08f + 0.72f * (timeSec / durationSec).toFloat()
                    emit(
                        ExportProgressEvent.Progress(
                            (progress * 100).toInt(),
                            "Rendering frame ${"%.1f".format(timeMs / 1000.0)}s / ${"%.1f".format(durationSec)}s…"
                        )
                    )
                }

                // Only a started muxer is stopped; otherwise any file left at the temp path is
                // removed.
                if (muxerStarted) {
                    drainEncodedMp4Buffers(encoder, muxer, bufferInfo, videoTrackIndex, muxerStarted) { trackId, started ->
                        videoTrackIndex = trackId
                        muxerStarted = started
                    }
                    muxer.stop()
                } else if (silentFile.exists()) {
                    silentFile.delete()
                }
            } finally {
                // Teardown runs on success and failure alike; the maps are cleared after release
                // so the outer catch, which repeats this cleanup, does not free the same objects
                // twice.
                runCatching { encoder.stop() }
                encoder.release()
                runCatching { encoderSurface.release() }
                runCatching { muxer.release() }
                videoRetrievers.values.forEach { runCatching { it.release() } }
                videoRetrievers.clear()
                imageCache.values.forEach { it.recycle() }
                imageCache.clear()
            }
        }

        // The render runs at the project's own resolution.
        try {
            renderMuxerPipeline(project.resolutionWidth, project.resolutionHeight)

            val finalFileName = "export_${System.currentTimeMillis()}.mp4"
            // The temp file is deleted only after the copy returns; the path is a content URI when
            // the media store insert succeeds, else a file URI.
            val outputPath = saveMp4ToGallery(appContext, silentFile, finalFileName)
            silentFile.delete()
            emit(ExportProgressEvent.Completed(outputPath, finalFileName))
        } catch (e: Exception) {
            // Covers a throw before the pipeline's own try block began, when retrievers and
            // bitmaps were already open; after a normal cleanup the maps are empty and these loops
            // do nothing.
            videoRetrievers.values.forEach { runCatching { it.release() } }
            videoRetrievers.clear()
            imageCache.values.forEach { it.recycle() }
            imageCache.clear()
            if (silentFile.exists()) silentFile.delete()
            // An exception from rendering or saving becomes a Failed event carrying the message in
            // quotes, so collectors receive an event instead of the exception.
            emit(ExportProgressEvent.Failed("\"${e.message ?: "unknown error"}\""))
        }
    }.flowOn(Dispatchers.Default)

    /**
     * Draws the full frame for one timeline instant in three layers: one visual clip, then text,
     * then watermark. All placement is scaled from width and height, so the same call works at any
     * output size.
     */
    internal fun drawFrameToCanvas(
        canvas: Canvas,
        width: Int,
        height: Int,
        timeSec: Double,
        videoClips: List<TimelineClip>,
        textClips: List<TimelineClip>,
        project: VideoProject,
        cairoTypeface: Typeface,
        imageCache: Map<String, Bitmap>,
        videoRetrievers: Map<String, MediaMetadataRetriever>,
    ) {
        // Fills the whole surface first, since the locked buffer may still hold an earlier frame
        // and a clip may be faded, shifted or absent.
        canvas.drawColor(Color.parseColor("#0A0D12"))

        // Clips are active on the half-open range [startSec, endSec); when several overlap,
        // lastOrNull picks the one latest in list order and only that clip is drawn.
        val activeVideo = videoClips.lastOrNull { timeSec >= it.startSec && timeSec < it.endSec }
        activeVideo?.let { clip ->
            val localSec = (timeSec - clip.startSec).toFloat()
            // Floored at 0.1 s so the transition math never divides by a zero duration.
            val duration = clip.durationSec.toFloat().coerceAtLeast(0.1f)
            val visual = computeTransitionVisual(clip, localSec, duration)

            // save and restore confine the slide and zoom to this clip, so text and watermark are
            // drawn untransformed.
            canvas.save()
            // offsetX is a fraction of width, e.g. 0.3 on a 1080 px frame shifts 324 px right;
            // scaling pivots on the center so zoom does not drift.
            canvas.translate(visual.offsetX * width, 0f)
            canvas.scale(visual.scale, visual.scale, width / 2f, height / 2f)

            val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
                alpha = (visual.alpha * 255f).toInt().coerceIn(0, 255)
                colorFilter = buildColorMatrixFilter(clip.filters)
            }

            var frameBitmap: Bitmap? = null
            when (clip.mediaKind) {
                MediaKind.IMAGE -> {
                    if (clip.sourceUri.isNotBlank()) {
                        frameBitmap = imageCache[clip.sourceUri]
                    }
                }
                MediaKind.VIDEO -> {
                    if (clip.sourceUri.isNotBlank()) {
                        val retriever = videoRetrievers[clip.sourceUri]
                        // Source time is the trim-in point plus time into the clip: trimInSec 2 at
                        // localSec 1.5 asks for 3,500,000 µs. CLOSEST_SYNC returns the nearest
                        // sync frame, so the picture can hold still between source key frames.
                        val sourceMicro = ((clip.trimInSec + localSec) * 1_000_000.0).toLong()
                        frameBitmap = runCatching {
                            retriever?.getFrameAtTime(sourceMicro, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                        }.getOrNull()
                    }
                }
                else -> {}
            }

            // A missing retriever, a failed or null frame or an uncached image all lead here to
            // the backdrop, drawn with the same paint so fades and filters still apply.
            if (frameBitmap != null) {
                drawCenterCropBitmap(canvas, frameBitmap, width, height, paint)
            } else {
                drawStylizedSceneBackdrop(canvas, width, height, clip, localSec, paint)
            }

            canvas.restore()
        }

        // Every active text clip is drawn, in list order, so later ones paint over earlier ones;
        // each animates from its own local time.
        textClips.filter { timeSec >= it.startSec && timeSec < it.endSec }.forEach { clip ->
            drawAnimatedTextOverlay(
                canvas, width, height, clip,
                localSec = (timeSec - clip.startSec).toFloat(),
                typeface = cairoTypeface
            )
        }

        // Drawn last so nothing covers it: right-aligned 4% in from the right edge, baseline 6%
        // down, sized at 3.6% of width, about 39 px on a 1080 px frame.
        if (project.watermarkEnabled && project.watermarkText.isNotBlank()) {
            val wmPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.argb(170, 255, 255, 255)
                textSize = width * 0.036f
                typeface = cairoTypeface
                textAlign = Paint.Align.RIGHT
                setShadowLayer(4f, 1f, 1f, Color.BLACK)
            }
            canvas.drawText(
                project.watermarkText,
                width - width * 0.04f,
                height * 0.06f,
                wmPaint
            )
        }
    }

    /**
     * Per-frame opacity from 0 to 1, a scale multiplier, and a horizontal shift as a fraction of
     * frame width.
     */
    private data class TransitionVisual(val alpha: Float, val scale: Float, val offsetX: Float)

    /**
     * Applies the in transition over the clip's first inDur seconds and the out transition over
     * its last outDur seconds, starting from the clip's own transform scale.
     */
    private fun computeTransitionVisual(
        clip: TimelineClip,
        localSec: Float,
        durationSec: Float,
    ): TransitionVisual {
        var alpha = 1f
        var scale = clip.transform.scale
        var offsetX = 0f

        /**
         * In and out each take at most half the clip, so they don't overlap: a 4 s clip with a 3 s
         * transition gets 2 s. Below 0.2 s the 0.1 s floor wins over the half, as in the preview.
         */
        val maxDur = (durationSec * 0.5f).coerceAtLeast(0.1f)
        /**
         * p runs from 0 at clip start to 1 when the in phase ends, e.g. a 1 s fade at localSec
         * 0.25 gives alpha 0.25.
         */
        val inDur = clip.transitionIn.durationSec.coerceIn(0.1f, maxDur)
        if (clip.transitionIn.type != TransitionType.NONE && localSec < inDur) {
            val p = (localSec / inDur).coerceIn(0f, 1f)
            when (clip.transitionIn.type) {
                TransitionType.FADE -> alpha = p
                // ZOOM grows from 75% to the full base scale; SLIDE enters from 0.6 of the width
                // to the right and settles at 0.
                TransitionType.ZOOM -> scale *= 0.75f + p * 0.25f
                TransitionType.SLIDE -> offsetX = (1f - p) * 0.6f
                TransitionType.NONE -> {}
            }
        }

        val outDur = clip.transitionOut.durationSec.coerceIn(0.1f, maxDur)
        val remaining = durationSec - localSec
        /**
         * Here p counts down, from 1 as the out phase starts to 0 at the clip end. FADE multiplies
         * so it stacks with a fade-in, ZOOM grows up to 1.2 times, and SLIDE replaces any in
         * offset and exits left to -0.6 width.
         */
        if (clip.transitionOut.type != TransitionType.NONE && remaining < outDur) {
            val p = (remaining / outDur).coerceIn(0f, 1f)
            when (clip.transitionOut.type) {
                TransitionType.FADE -> alpha *= p
                TransitionType.ZOOM -> scale *= 1f + (1f - p) * 0.2f
                TransitionType.SLIDE -> offsetX = -(1f - p) * 0.6f
                TransitionType.NONE -> {}
            }
        }

        return TransitionVisual(alpha, scale, offsetX)
    }

    /**
     * Crops the bitmap's center to the frame's aspect ratio and stretches that region over the
     * whole frame, so there is no letterboxing and the overflow is cut equally from both sides.
     */
    private fun drawCenterCropBitmap(
        canvas: Canvas,
        bmp: Bitmap,
        dstW: Int,
        dstH: Int,
        paint: Paint,
    ) {
        val bmpAspect = bmp.width.toFloat() / bmp.height.toFloat()
        val canvasAspect = dstW.toFloat() / dstH.toFloat()
        // Wider source keeps full height and cuts width: a 1920×1080 bitmap on a 1080×1920 frame
        // keeps a 607 px wide strip starting at x 656.
        val src: Rect = if (bmpAspect > canvasAspect) {
            val targetW = (bmp.height * canvasAspect).toInt()
            val startX = (bmp.width - targetW) / 2
            Rect(startX, 0, startX + targetW, bmp.height)
        } else {
            // Taller or equal source keeps full width and cuts height.
            val targetH = (bmp.width / canvasAspect).toInt()
            val startY = (bmp.height - targetH) / 2
            Rect(0, startY, bmp.width, startY + targetH)
        }
        canvas.drawBitmap(bmp, src, Rect(0, 0, dstW, dstH), paint)
    }

    /**
     * Drawn when a clip has no bitmap: a diagonal three-stop gradient between the clip's two
     * colors, plus a faint outlined circle whose radius pulses over time.
     */
    private fun drawStylizedSceneBackdrop(
        canvas: Canvas,
        width: Int,
        height: Int,
        clip: TimelineClip,
        localSec: Float,
        paint: Paint,
    ) {
        // Invalid or blank color strings fall back to fixed defaults through parseHexSafe.
        val accent = parseHexSafe(clip.accentColorHex, Color.parseColor("#00E5C4"))
        val secondary = parseHexSafe(clip.secondaryColorHex, Color.parseColor("#0F1B2B"))

        val midColor = Color.parseColor("#0D1520")

        // Set on the shared paint so the clip's alpha and color filter still apply, then cleared
        // so the shader does not stay on that paint.
        paint.shader = LinearGradient(
            0f,
            0f,
            width.toFloat(),
            height.toFloat(),
            intArrayOf(secondary, midColor, accent),
            floatArrayOf(0f, 0.55f, 1f),
            Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        paint.shader = null

        val cx = width * 0.5f
        val cy = height * 0.45f
        // Radius swings between 24% and 32% of the shorter side as sin(2t) moves between -1 and 1,
        // one cycle about every 3.14 s.
        val radius = minOf(width, height) * (0.28f + sin(localSec * 2.0).toFloat() * 0.04f)
        val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = accent
            // Set after color, because assigning color also replaces alpha; 45 of 255 leaves a
            // faint ring.
            alpha = 45
            style = Paint.Style.STROKE
            strokeWidth = 6f
        }
        canvas.drawCircle(cx, cy, radius, circlePaint)
    }

    /**
     * Draws one text clip centered on its transform position, with an entry animation over its
     * first 0.65 s, an optional rounded background box and an optional outline under the fill.
     */
    private fun drawAnimatedTextOverlay(
        canvas: Canvas,
        width: Int,
        height: Int,
        clip: TimelineClip,
        localSec: Float,
        typeface: Typeface,
    ) {
        val fullText = clip.textContent
        // Blank text draws nothing, not even the background box.
        if (fullText.isBlank()) return

        val animMs = 650f
        val animSec = animMs / 1000f
        var alpha = 1f
        var offsetYPx = 0f
        var scale = 1f
        // Each entry animation runs p from 0 to 1 over 0.65 s: at localSec 0.325, FADE_IN gives
        // alpha 0.5, SLIDE_UP is halfway up from 8% of height below, SCALE_POP is at 0.8 size.
        val displayText = when (clip.textAnimation) {
            TextAnimationType.NONE -> fullText
            TextAnimationType.FADE_IN -> {
                alpha = (localSec / animSec).coerceIn(0f, 1f)
                fullText
            }
            TextAnimationType.SLIDE_UP -> {
                val p = (localSec / animSec).coerceIn(0f, 1f)
                offsetYPx = (1f - p) * height * 0.08f
                alpha = p
                fullText
            }
            TextAnimationType.SCALE_POP -> {
                val p = (localSec / animSec).coerceIn(0f, 1f)
                scale = 0.6f + p * 0.4f
                alpha = p
                fullText
            }
            TextAnimationType.TYPEWRITER -> {
                // Reveals characters over 60% of the clip, at least 0.4 s, always showing one or
                // more: a 5 s clip types over 3 s, so 10 characters show 5 at 1.5 s.
                val typingSec = (clip.durationSec.toFloat() * 0.6f).coerceAtLeast(0.4f)
                val p = (localSec / typingSec).coerceIn(0f, 1f)
                val count = (fullText.length * p).toInt().coerceAtLeast(1)
                fullText.take(count)
            }
        }

        // Transform x and y are fractions of the frame; cy is the text baseline, not its middle,
        // plus the slide offset.
        val cx = clip.transform.x * width
        val cy = clip.transform.y * height + offsetYPx
        // Size follows frame width: sizeSp 42 on a 1080 px frame gives 108 px, then times the pop
        // scale.
        val baseSizePx = width * (clip.textStyle.sizeSp / 420f) * scale

        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = parseHexSafe(clip.textStyle.colorHex, Color.WHITE)
            this.alpha = (alpha * 255f).toInt().coerceIn(0, 255)
            textSize = baseSizePx
            this.typeface = typeface
            textAlign = Paint.Align.CENTER
        }

        // The box runs from 1.2 text sizes above the baseline to 0.6 below, padded 0.55 size at
        // each side with corners rounded by 0.35 size; its alpha replaces the color's own and
        // peaks at 230.
        if (clip.textStyle.bgColorHex.isNotBlank()) {
            val textWidth = textPaint.measureText(displayText)
            val padding = baseSizePx * 0.55f
            val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = parseHexSafe(clip.textStyle.bgColorHex, Color.parseColor("#CC00E5C4"))
                this.alpha = (alpha * 230f).toInt().coerceIn(0, 255)
            }
            canvas.drawRoundRect(
                RectF(
                    cx - textWidth / 2f - padding,
                    cy - baseSizePx * 0.85f - baseSizePx * 0.35f,
                    cx + textWidth / 2f + padding,
                    cy + baseSizePx * 0.25f + baseSizePx * 0.35f
                ),
                baseSizePx * 0.35f,
                baseSizePx * 0.35f,
                bgPaint
            )
        }

        // The outline is drawn before the fill, which covers the inner half of the stroke centered
        // on the glyph edges; doubling the width leaves about strokeWidth showing outside.
        if (clip.textStyle.strokeWidth > 0f) {
            val stroke = Paint(textPaint).apply {
                style = Paint.Style.STROKE
                strokeWidth = clip.textStyle.strokeWidth * 2f
                color = parseHexSafe(clip.textStyle.strokeColorHex, Color.BLACK)
                this.alpha = (alpha * 255f).toInt().coerceIn(0, 255)
            }
            canvas.drawText(displayText, cx, cy, stroke)
        }

        canvas.drawText(displayText, cx, cy, textPaint)
    }

    /**
     * Returns null when all three values are 1, so untouched clips skip color filtering.
     */
    private fun buildColorMatrixFilter(filters: ClipFilters): ColorMatrixColorFilter? {
        if (filters.brightness == 1f && filters.contrast == 1f && filters.saturation == 1f) {
            return null
        }
        val matrix = ColorMatrix()
        // Saturation comes first, then contrast and brightness, since postConcat applies each
        // added matrix after the ones already in it.
        val satMatrix = ColorMatrix().apply { setSaturation(filters.saturation) }
        matrix.postConcat(satMatrix)

        val scale = filters.contrast
        // Contrast scales each channel around mid-gray 127.5 and brightness adds 100 per unit
        // above 1: contrast 1.2 with brightness 1.1 gives (0.5 − 0.6) × 255 + 10 = −15.5. Alpha
        // stays unchanged.
        val translate = (0.5f - 0.5f * scale) * 255f + (filters.brightness - 1f) * 100f
        val conMatrix = ColorMatrix(
            floatArrayOf(
                scale, 0f, 0f, 0f, translate,
                0f, scale, 0f, 0f, translate,
                0f, 0f, scale, 0f, translate,
                0f, 0f, 0f, 1f, 0f
            )
        )
        matrix.postConcat(conMatrix)
        return ColorMatrixColorFilter(matrix)
    }

    /**
     * Decodes a downsampled [Bitmap], halving the size until it is at most twice the requested size.
     */
    internal fun decodeSampledBitmap(
        context: Context,
        uriString: String,
        reqWidth: Int,
        reqHeight: Int,
    ): Bitmap? = runCatching {
        val uri = Uri.parse(uriString)
        // The first pass reads only dimensions; the stream is opened again for the real decode
        // because the first read consumed it.
        val boundsOptions = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri)?.use { input ->
            BitmapFactory.decodeStream(input, null, boundsOptions)
        }

        // Doubles the sample size until both sides fit within twice the request: 4000×3000 against
        // 1080×1920 stops at 2, giving 2000×1500.
        var inSampleSize = 1
        while (
            boundsOptions.outWidth / inSampleSize > reqWidth * 2 ||
            boundsOptions.outHeight / inSampleSize > reqHeight * 2
        ) {
            inSampleSize *= 2
        }

        val decodeOptions = BitmapFactory.Options().apply {
            this.inSampleSize = inSampleSize
        }
        // A null stream makes the result null, and runCatching turns any exception into null, so
        // callers treat every failure as no image.
        context.contentResolver.openInputStream(uri)?.use { input ->
            BitmapFactory.decodeStream(input, null, decodeOptions)
        }
    }.getOrNull()

    /**
     * Copies the finished file into shared storage and returns its URI as a string; the source
     * file is left for the caller to delete.
     */
    @Throws(IOException::class)
    internal fun saveMp4ToGallery(context: Context, sourceFile: File, fileName: String): String {
        // On Android 10 and above the file goes through the media store into a subfolder of
        // Movies; IS_PENDING 1 hides the entry from other apps until the copy finishes and it is
        // reset to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
                put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_MOVIES + "/MontageStudio"
                )
                put(MediaStore.Video.Media.IS_PENDING, 1)
            }
            val resolver = context.contentResolver
            val collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val uri = resolver.insert(collection, values)
            // If the insert yields no URI, the code falls through to the app's own Movies folder.
            if (uri != null) {
                resolver.openOutputStream(uri)?.use { output ->
                    FileInputStream(sourceFile).use { input ->
                        input.copyTo(output)
                    }
                }
                values.clear()
                values.put(MediaStore.Video.Media.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
                return uri.toString()
            }
        }
        val dir = File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "MontageStudio")
        dir.mkdirs()
        val target = File(dir, fileName)
        // overwrite = true replaces an earlier export with the same name instead of throwing.
        sourceFile.copyTo(target, overwrite = true)
        return Uri.fromFile(target).toString()
    }

    /**
     * Color.parseColor throws on text it cannot parse, so any such value yields the fallback
     * color.
     */
    private fun parseHexSafe(hex: String, fallback: Int): Int = runCatching {
        Color.parseColor(hex)
    }.getOrDefault(fallback)
}
