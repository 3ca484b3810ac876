/*
 * STAND-IN for the device's H.264 encoder, for Robolectric runs only (registered for every run in
 * src/test/resources/robolectric.properties). Robolectric's own MediaCodec shadow gives no input
 * surface (createInputSurface() returns null), so Mp4Exporter's export would always fail there.
 * This shadow's input surface draws each frame into a Bitmap; every unlockCanvasAndPost hands that
 * frame back from dequeueOutputBuffer as one sample (the frame as JPEG; its presentation time is
 * the clock at posting, as a device's input surface stamps it), after INFO_OUTPUT_FORMAT_CHANGED,
 * and BUFFER_FLAG_END_OF_STREAM follows signalEndOfInputStream. Robolectric's MediaMuxer shadow
 * writes the samples into the file.
 * Only the members the exporter calls.
 */
package com.example.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.view.Surface
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(MediaCodec::class)
class ShadowSurfaceEncoder {
    private lateinit var format: MediaFormat
    private var formatSent = false
    private var endOfStream = false
    private val samples = ArrayDeque<Pair<ByteArray, Long>>()
    private var current: ByteBuffer = ByteBuffer.allocate(0)

    @Implementation
    fun configure(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
        this.format = format
    }

    @Implementation
    fun createInputSurface(): Surface {
        val frame = Bitmap.createBitmap(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT), Bitmap.Config.ARGB_8888)
        framesEncoded = 0
        lastFrame = frame
        return object : Surface() {
            override fun lockCanvas(inOutDirty: Rect?): Canvas = Canvas(frame)

            override fun unlockCanvasAndPost(canvas: Canvas) {
                val jpeg = ByteArrayOutputStream().also { frame.compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
                samples.addLast(jpeg to System.nanoTime() / 1000)
                framesEncoded++
            }
        }
    }

    @Implementation
    fun signalEndOfInputStream() {
        endOfStream = true
    }

    @Implementation
    fun getOutputFormat(): MediaFormat = format

    @Implementation
    fun dequeueOutputBuffer(info: MediaCodec.BufferInfo, timeoutUs: Long): Int {
        if (!formatSent) {
            formatSent = true
            return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
        }
        val sample = samples.removeFirstOrNull()
        when {
            sample != null -> info.set(0, sample.first.size, sample.second, 0)
            endOfStream -> info.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            else -> return MediaCodec.INFO_TRY_AGAIN_LATER
        }
        current = ByteBuffer.wrap(sample?.first ?: ByteArray(0))
        return 0
    }

    @Implementation
    fun getOutputBuffer(index: Int): ByteBuffer = current

    @Implementation
    fun releaseOutputBuffer(index: Int, render: Boolean) {}

    companion object {
        /** Frames posted to the last encoder's input surface; a test reads it after an export. */
        @JvmStatic var framesEncoded = 0

        /** The bitmap behind the last encoder's input surface: holds the last frame the exporter drew. */
        @JvmStatic var lastFrame: Bitmap? = null
    }
}
