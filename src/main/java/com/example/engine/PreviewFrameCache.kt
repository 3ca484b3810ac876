package com.example.engine

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.LruCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * LruCache of decoded clip preview bitmaps, keyed by the URI string and, for
 * videos, by "<uri>@<500 ms bucket of the frame time>".
 */
object PreviewFrameCache {
    /**
     * Size counts entries, not bytes, so up to 24 bitmaps stay cached whatever their pixel size.
     */
    private val cache = object : LruCache<String, Bitmap>(24) {}

    /**
     * Load (or fetch from cache) a preview bitmap for a clip.
     *
     * @param uriString raw URI string of the clip
     * @param isVideo true for video clips — uses MediaMetadataRetriever;
     *   false for images — uses BitmapFactory
     * @param frameTimeUs microseconds into the video to retrieve (videos only).
     *   Defaults to 0 (first frame).
     * @return a decoded bitmap, downscaled if needed, or null if the URI is blank/undecodable.
     */
    suspend fun loadPreviewBitmap(
        context: Context,
        uriString: String,
        isVideo: Boolean,
        frameTimeUs: Long = 0L
    ): Bitmap? {
        if (uriString.isBlank()) return null
        // Frame times within the same 500 ms bucket share one cache entry.
        val quantizedKey = if (isVideo) {
            // Integer division: 1,250,000 µs and 1,499,999 µs both fall in bucket 2.
            val quantized = frameTimeUs / 500_000L
            "$uriString@$quantized"
        } else uriString
        // A recycled entry is skipped; the fresh decode then replaces it under the same key.
        cache.get(quantizedKey)?.let { if (!it.isRecycled) return it }

        return withContext(Dispatchers.IO) {
            // Any exception yields null and caches nothing, so a later call decodes again.
            try {
                val uri = Uri.parse(uriString)
                val decoded: Bitmap? = if (isVideo) {
                    val retriever = MediaMetadataRetriever()
                    try {
                        retriever.setDataSource(context, uri)
                        // Nearest sync frame to the requested time.
                        retriever.getFrameAtTime(
                            frameTimeUs.coerceAtLeast(0),
                            MediaMetadataRetriever.OPTION_CLOSEST_SYNC
                        )
                    } finally {
                        // Released in finally so the retriever is freed even when setDataSource or
                        // getFrameAtTime throws.
                        retriever.release()
                    }
                } else {
                    // A null stream gives null. inSampleSize 2 halves each edge: 4000×3000 decodes
                    // as 2000×1500.
                    context.contentResolver.openInputStream(uri)?.use { input ->
                        val opts = BitmapFactory.Options().apply { inSampleSize = 2 }
                        BitmapFactory.decodeStream(input, null, opts)
                    }
                }
                if (decoded != null) {
                    val scaled = downscaleIfNeeded(decoded, maxDim = 720)
                    cache.put(quantizedKey, scaled)
                    scaled
                } else null
            } catch (_: Exception) { null }
        }
    }

    /**
     * Downscale a bitmap so its longest edge is at most [maxDim] pixels.
     * Preserves aspect ratio. No-op if the bitmap is already within bounds.
     */
    internal fun downscaleIfNeeded(src: Bitmap, maxDim: Int): Bitmap {
        val w = src.width
        val h = src.height
        if (w <= maxDim && h <= maxDim) return src
        // For 1920×1080 with maxDim 720: ratio 0.375, result 720×405.
        val ratio = maxDim.toFloat() / maxOf(w, h)
        // Kept at 1 or more so a very thin image never gets a zero edge.
        val newW = (w * ratio).toInt().coerceAtLeast(1)
        val newH = (h * ratio).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(src, newW, newH, true)
    }

}
