/*
 * Renders the editor's live preview of a project at one playhead time. PreviewCanvas picks the
 * last matching unmuted video clip and every unmuted text clip whose time range covers the
 * playhead. A LaunchedEffect loads a still frame for that video clip from PreviewFrameCache, and
 * the frame is drawn inside a box sized to the project's aspect preset. The video layer takes its
 * alpha, scale and horizontal shift from computePreviewTransition and its color filter from
 * buildComposeColorFilter, and StylizedSceneLayer draws an animated backdrop whenever no bitmap is
 * available. Text overlays, an optional watermark and a timecode badge built by formatTimecode are
 * stacked on top in that order.
 */
package com.example.ui.editor

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.model.ClipFilters
import com.example.data.model.MediaKind
import com.example.data.model.TextAnimationType
import com.example.data.model.TimelineClip
import com.example.data.model.TrackType
import com.example.data.model.TransitionType
import com.example.data.model.VideoProject
import com.example.engine.PreviewFrameCache
import com.example.ui.theme.cairoFontFamily
import com.example.ui.theme.electricTeal
import com.example.ui.theme.jetBrainsMonoFontFamily
import com.example.ui.theme.trackBorder

import java.util.Locale

import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

@Composable
fun PreviewCanvas(
    project: VideoProject,
    playheadSec: Double,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val preset = project.aspectPreset
    // Width over height; a 1080x1920 preset gives 0.5625, which later selects the portrait sizing
    // branch.
    val aspectRatio = preset.width.toFloat() / preset.height.toFloat()

    // Flattens the clips of unmuted VIDEO tracks in track order and keeps those whose half-open
    // range [startSec, endSec) contains the playhead. When several overlap, lastOrNull lets the
    // later track or later clip win, and it yields null when none matches. The list is recomputed
    // only when tracks or playhead change.
    val activeVideoClip = remember(project.tracks, playheadSec) {
        project.tracks
            .filter { it.type == TrackType.VIDEO && !it.muted }
            .flatMap { it.clips }
            .filter { playheadSec >= it.startSec && playheadSec < it.endSec }
            .lastOrNull()
    }

    // Uses the same half-open time test on unmuted TEXT tracks but keeps every match, so
    // overlapping captions are all drawn, in track order.
    val activeTextClips = remember(project.tracks, playheadSec) {
        project.tracks
            .filter { it.type == TrackType.TEXT && !it.muted }
            .flatMap { it.clips }
            .filter { playheadSec >= it.startSec && playheadSec < it.endSec }
    }

    // Keeps the last decoded frame across recompositions; only the LaunchedEffect below writes it,
    // and the video layer reads it.
    var previewBitmap by remember { mutableStateOf<Bitmap?>(null) }
    // With 2, the source time must cross a half-second boundary before a new frame is requested.
    val cachedFps = 2

    // موضع التشغيل مقرّباً إلى إطارين في الثانية، ويُستخدم مفتاحاً لإعادة تحميل الصورة
    val playheadFrameBucket = if (activeVideoClip != null && activeVideoClip.mediaKind == MediaKind.VIDEO) {
        ((playheadSec - activeVideoClip.startSec + activeVideoClip.trimInSec) * cachedFps).toInt()
    } else {
        // Images and the no-clip case use a constant bucket, so the key below does not change with
        // the playhead and a still image loads once per clip id and URI. Example for a video clip
        // starting at 10 s with trimInSec 3: playhead 12.7 gives (2.7 + 3) * 2 = 11.4, truncated
        // to 11, which holds until the playhead reaches 13.0 and the bucket becomes 12.
        0
    }

    // Changing the clip id, the source URI or the bucket cancels and restarts the effect; inside
    // one bucket no reload happens even though playheadSec keeps moving. The effect reads
    // playheadSec at launch, so it fetches the exact time at which the bucket was entered, not the
    // bucket's start.
    LaunchedEffect(activeVideoClip?.id, activeVideoClip?.sourceUri, playheadFrameBucket) {
        // Clearing the bitmap for a missing clip, a blank source or a kind other than video or
        // image makes the video layer fall back to StylizedSceneLayer.
        if (activeVideoClip == null || activeVideoClip.sourceUri.isBlank() ||
            (activeVideoClip.mediaKind != MediaKind.VIDEO && activeVideoClip.mediaKind != MediaKind.IMAGE)) {
            previewBitmap = null
        } else {
            val relativeClipSec = playheadSec - activeVideoClip.startSec
            // Timeline time maps to source time as the offset into the clip plus the trimmed head;
            // playhead 12.7, start 10 and trimInSec 3 give 5.7 s, then 5,700,000 microseconds.
            val sourceSec = relativeClipSec + activeVideoClip.trimInSec
            val targetUs = (sourceSec * 1_000_000L).toLong()
            // The cache's result replaces the shown frame for this URI and time.
            previewBitmap = PreviewFrameCache.loadPreviewBitmap(
                context = context,
                uriString = activeVideoClip.sourceUri,
                isVideo = activeVideoClip.mediaKind == MediaKind.VIDEO,
                frameTimeUs = targetUs
            )
        }
    }

    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xFF06080C)),
        contentAlignment = Alignment.Center
    ) {
        // نقرر المقاسات بناءً على نسبة العرض إلى الارتفاع
        val frameModifier = if (aspectRatio >= 1f) {
            // عريض أفقياً
            Modifier
                .fillMaxWidth(0.92f)
                .aspectRatio(aspectRatio, matchHeightConstraintsFirst = false)
        } else {
            // عمودي ضيق
            Modifier
                .fillMaxHeight(0.94f)
                .aspectRatio(aspectRatio, matchHeightConstraintsFirst = true)
        }

        // This inner box is the visible frame. Presets with a ratio of at least 1 take 92% of the
        // width and derive their height, and portrait presets take 94% of the height and derive
        // their width. clipToBounds keeps translated or scaled layers and offset text inside the
        // rounded frame.
        BoxWithConstraints(
            modifier = frameModifier
                .clip(RoundedCornerShape(14.dp))
                .border(1.dp, trackBorder, RoundedCornerShape(14.dp))
                .background(Color(0xFF0A0D12))
                .clipToBounds()
        ) {
            // Pixel size of the frame, floored at 1 so the later pixel offsets and font scaling
            // keep positive values on a zero-sized layout.
            val frameWidthPx = constraints.maxWidth.toFloat().coerceAtLeast(1f)
            val frameHeightPx = constraints.maxHeight.toFloat().coerceAtLeast(1f)

            if (activeVideoClip != null) {
                // Timeline seconds since the clip started, not source time; this drives the
                // transitions and the backdrop animation.
                val clipLocalSec = (playheadSec - activeVideoClip.startSec).toFloat()
                // The 0.1 s floor keeps the transition limits positive for zero-length clips.
                val duration = activeVideoClip.durationSec.toFloat().coerceAtLeast(0.1f)

                val (transitionAlpha, transitionScale, transitionTranslationX) = computePreviewTransition(
                    clip = activeVideoClip,
                    localTime = clipLocalSec,
                    duration = duration
                )

                // The filter matrix is rebuilt only when the clip's filters change; null means the
                // image is drawn unfiltered.
                val colorFilter = remember(activeVideoClip.filters) {
                    buildComposeColorFilter(activeVideoClip.filters)
                }

                // Transition and rotation are applied to the whole layer, so bitmap and backdrop
                // move the same way. The transition shift is a fraction of the frame width, so
                // 0.45 on a 400 px frame becomes 180 px.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer {
                            alpha = transitionAlpha
                            scaleX = transitionScale
                            scaleY = transitionScale
                            translationX = transitionTranslationX * frameWidthPx
                            rotationZ = activeVideoClip.transform.rotation
                        }
                ) {
                    val frame = previewBitmap
                    // A recycled bitmap cannot be drawn on Android, so a recycled frame falls
                    // through to the backdrop.
                    if (frame != null && !frame.isRecycled) {
                        // Crop fills the frame while keeping the source's aspect ratio, cutting
                        // off whatever overflows.
                        Image(
                            bitmap = frame.asImageBitmap(),
                            contentDescription = activeVideoClip.label,
                            modifier = Modifier
                                .fillMaxSize(),
                            contentScale = ContentScale.Crop,
                            colorFilter = colorFilter
                        )
                    } else {
                        StylizedSceneLayer(
                            clip = activeVideoClip,
                            localTime = clipLocalSec,
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                }
            } else {
                // With no video clip, a message is centered here; text overlays, watermark and
                // timecode are still drawn afterwards.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        "لا يوجد مقطع فيديو عند هذا التوقيت",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }

            // Each caption gets its own time since its start, so their animations run
            // independently.
            activeTextClips.forEach { textClip ->
                val localTextSec = (playheadSec - textClip.startSec).toFloat()
                AnimatedTextPreviewOverlay(
                    clip = textClip,
                    localTime = localTextSec,
                    frameWidthPx = frameWidthPx,
                    frameHeightPx = frameHeightPx
                )
            }

            if (project.watermarkEnabled && project.watermarkText.isNotBlank()) {
                Text(
                    text = project.watermarkText,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(10.dp),
                    color = Color.White.copy(alpha = 0.72f),
                    style = MaterialTheme.typography.labelMedium
                )
            }

            // Forcing left-to-right keeps BottomStart at the bottom-left and the timecode reading
            // left to right under a right-to-left locale.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Surface(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(8.dp),
                    color = Color.Black.copy(alpha = 0.58f),
                    shape = RoundedCornerShape(8.dp)
                ) {
                    Text(
                        text = "${formatTimecode(playheadSec)} / ${formatTimecode(project.durationSec)}  •  ${project.aspectRatio}",
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                        color = electricTeal,
                        fontSize = 10.sp,
                        fontFamily = jetBrainsMonoFontFamily
                    )
                }
            }
        }
    }
}

/**
 * Draws a gradient backdrop with two pulsing rings from the clip's colors, used when no frame
 * bitmap exists.
 */
@Composable
private fun StylizedSceneLayer(
    clip: TimelineClip,
    localTime: Float,
    modifier: Modifier = Modifier
) {
    // parseColor throws on malformed hex strings; runCatching turns that into the default color.
    // Remember keys on the string, so parsing runs once per value.
    val accentColor = remember(clip.accentColorHex) {
        runCatching { Color(android.graphics.Color.parseColor(clip.accentColorHex)) }
            .getOrDefault(electricTeal)
    }
    val secondaryColor = remember(clip.secondaryColorHex) {
        runCatching { Color(android.graphics.Color.parseColor(clip.secondaryColorHex)) }
            .getOrDefault(Color(0xFF102030))
    }

    Box(
        modifier = modifier.background(
            Brush.linearGradient(
                listOf(
                    secondaryColor,
                    Color(0xFF0B121D),
                    accentColor.copy(alpha = 0.55f)
                )
            )
        )
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // نصف قطر ينبض مع الوقت
            val radius = min(size.width, size.height) * (sin(2.2f * localTime) * 0.04f + 0.28f)
            // The radius oscillates between 0.24 and 0.32 of the shorter side, with a period of
            // about 2.86 s (2π / 2.2). On a 400x300 frame at time 0 it is 300 * 0.28 = 84 px. Both
            // rings share a center at mid-width and 46% of the height.
            drawCircle(
                color = accentColor.copy(alpha = 0.25f),
                radius = radius,
                center = Offset(size.width * 0.5f, size.height * 0.46f),
                style = Stroke(width = 4f)
            )
            // The outer ring is 1.38 times the inner radius and fainter, so it pulses in step with
            // the inner one.
            drawCircle(
                color = accentColor.copy(alpha = 0.12f),
                radius = radius * 1.38f,
                center = Offset(size.width * 0.5f, size.height * 0.46f),
                style = Stroke(width = 2f)
            )
        }

        // The key badge appears only for a clip that has a placeholder key and no source, shown
        // wrapped in double braces.
        if (clip.placeholderKey.isNotBlank() && clip.sourceUri.isBlank()) {
            Surface(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(10.dp),
                color = Color.Black.copy(alpha = 0.45f),
                shape = RoundedCornerShape(10.dp)
            ) {
                Text(
                    text = "{{${clip.placeholderKey}}}",
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                    color = accentColor,
                    fontSize = 11.sp,
                    fontFamily = jetBrainsMonoFontFamily
                )
            }
        }
    }
}

/**
 * Draws one caption clip with its entrance animation, color, background and vertical position
 * scaled to the frame.
 */
@Composable
private fun AnimatedTextPreviewOverlay(
    clip: TimelineClip,
    localTime: Float,
    frameWidthPx: Float,
    frameHeightPx: Float
) {
    // Blank text draws nothing, including no background pill.
    if (clip.textContent.isBlank()) return

    var displayText = clip.textContent
    // Entrance progress runs over the first 0.65 s; at 0.325 s it is 0.5.
    val progress = (localTime / 0.65f).coerceIn(0f, 1f)
    var textAlpha = 1f
    var textScale = 1f

    // Each branch sets alpha and scale as side effects and returns an extra downward offset in
    // pixels.
    val animationOffsetY = when (clip.textAnimation) {
        TextAnimationType.SLIDE_UP -> {
            // SLIDE_UP starts 8% of the frame height below its place and rises as it fades in; at
            // progress 0.5 on a 1000 px frame the offset is 40 px.
            textAlpha = progress
            (1f - progress) * frameHeightPx * 0.08f
        }
        TextAnimationType.FADE_IN -> {
            textAlpha = progress
            0f
        }
        TextAnimationType.SCALE_POP -> {
            textAlpha = progress
            // Scale grows from 0.65 to 1.0 together with the fade.
            textScale = progress * 0.35f + 0.65f
            0f
        }
        TextAnimationType.TYPEWRITER -> {
            // Characters are revealed over 60% of the clip duration, never shorter than 0.4 s,
            // with alpha left at 1. For a 2 s clip and 10 characters, the window is 1.2 s, so at
            // 0.6 s the fraction is 0.5 and 5 characters show. The minimum of 1 keeps the first
            // character visible from the start.
            val typedFraction = (localTime / (clip.durationSec.toFloat() * 0.6f).coerceAtLeast(0.4f))
                .coerceIn(0f, 1f)
            displayText = displayText.take((displayText.length * typedFraction).toInt().coerceAtLeast(1))
            0f
        }
        TextAnimationType.NONE -> 0f
    }

    val textColor = remember(clip.textStyle.colorHex) {
        runCatching { Color(android.graphics.Color.parseColor(clip.textStyle.colorHex)) }
            .getOrDefault(Color.White)
    }
    // A blank background string skips parsing and gives a transparent pill.
    val backgroundColor = remember(clip.textStyle.bgColorHex) {
        if (clip.textStyle.bgColorHex.isBlank()) {
            Color.Transparent
        } else {
            runCatching { Color(android.graphics.Color.parseColor(clip.textStyle.bgColorHex)) }
                .getOrDefault(Color.Transparent)
        }
    }

    // حجم الخط يتناسب مع عرض الإطار بالنسبة إلى 720 بكسل
    val fontSize = (clip.textStyle.sizeSp * (frameWidthPx / 720f)).coerceIn(13f, 34f).sp
    // transform.y is a fraction of the frame height where 0.5 is centered. y = 0.8 on a 1000 px
    // frame gives +300 px, plus the animation offset. The font size scales from a 720 px reference
    // and is clamped to 13..34 sp, so size 24 on a 360 px frame gives 12, raised to 13.
    val offsetYPx = ((clip.transform.y - 0.5f) * frameHeightPx + animationOffsetY).roundToInt()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        // The offset is applied before graphicsLayer, so alpha and scale cover the background pill
        // as well as the text, around the shifted position.
        Box(
            modifier = Modifier
                .offset { IntOffset(0, offsetYPx) }
                .graphicsLayer {
                    alpha = textAlpha
                    scaleX = textScale
                    scaleY = textScale
                }
                .clip(RoundedCornerShape(10.dp))
                .background(backgroundColor)
                .padding(horizontal = 12.dp, vertical = 4.dp)
        ) {
            Text(
                text = displayText,
                color = textColor,
                fontSize = fontSize,
                fontWeight = FontWeight.Bold,
                fontFamily = cairoFontFamily,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineSmall.copy(
                    shadow = Shadow(
                        color = Color.Black.copy(alpha = 0.85f),
                        offset = Offset(2f, 2f),
                        blurRadius = 6f
                    )
                )
            )
        }
    }
}

// يعيد (الشفافية، المقياس، الإزاحة الأفقية كنسبة من عرض الإطار)
private fun computePreviewTransition(
    clip: TimelineClip,
    localTime: Float,
    duration: Float
): Triple<Float, Float, Float> {
    // Scale starts from the clip's own transform scale, so zoom transitions multiply it instead of
    // replacing it.
    var alpha = 1f
    var scale = clip.transform.scale
    var translationX = 0f
    // Each transition is capped at half the clip length, but never below 0.1 s; a requested 2 s
    // transition on a 3 s clip runs 1.5 s.
    val maxTransitionSec = (0.5f * duration).coerceAtLeast(0.1f)

    val inDuration = clip.transitionIn.durationSec.coerceIn(0.1f, maxTransitionSec)
    if (clip.transitionIn.type != TransitionType.NONE && localTime < inDuration) {
        val inProgress = (localTime / inDuration).coerceIn(0f, 1f)
        when (clip.transitionIn.type) {
            // Fade-in raises alpha from 0 to 1 across the in-duration.
            TransitionType.FADE -> alpha = inProgress
            // Slide-in moves from 45% of the frame width to the right toward 0.
            TransitionType.SLIDE -> translationX = (1f - inProgress) * 0.45f
            // Zoom-in grows from 0.78 to 1.0 times the base scale.
            TransitionType.ZOOM -> scale *= inProgress * 0.22f + 0.78f
            TransitionType.NONE -> Unit
        }
    }

    val outDuration = clip.transitionOut.durationSec.coerceIn(0.1f, maxTransitionSec)
    val remainingSec = duration - localTime
    // On very short clips this phase can overlap the entrance. A fade multiplies into the alpha
    // from the entrance, while a slide replaces the entrance shift.
    if (clip.transitionOut.type != TransitionType.NONE && remainingSec < outDuration) {
        // outProgress falls from 1 to 0 as the clip end approaches.
        val outProgress = (remainingSec / outDuration).coerceIn(0f, 1f)
        when (clip.transitionOut.type) {
            TransitionType.FADE -> alpha *= outProgress
            TransitionType.SLIDE -> translationX = -(1f - outProgress) * 0.45f
            // Zoom-out enlarges up to 1.18 times at the clip's last instant.
            TransitionType.ZOOM -> scale *= (1f - outProgress) * 0.18f + 1f
            TransitionType.NONE -> Unit
        }
    }

    return Triple(alpha, scale, translationX)
}

private fun buildComposeColorFilter(filters: ClipFilters): ColorFilter? {
    // Exact neutral values return null, so the image is drawn with no filter at all.
    if (filters.brightness == 1f && filters.contrast == 1f && filters.saturation == 1f) {
        return null
    }
    val matrix = ColorMatrix()
    val saturationMatrix = ColorMatrix()
    saturationMatrix.setToSaturation(filters.saturation)
    matrix *= saturationMatrix

    val contrast = filters.contrast
    // Contrast pivots around mid-gray: the offset is 127.5 * (1 - contrast), so contrast 1.2 gives
    // -25.5. Brightness adds 90 per unit above 1, so brightness 1.1 adds 9 to each RGB channel,
    // with alpha left unchanged.
    val translate = (-0.5f * contrast + 0.5f) * 255f + (filters.brightness - 1f) * 90f
    matrix *= ColorMatrix(
        floatArrayOf(
            contrast, 0f, 0f, 0f, translate,
            0f, contrast, 0f, 0f, translate,
            0f, 0f, contrast, 0f, translate,
            0f, 0f, 0f, 1f, 0f
        )
    )
    return ColorFilter.colorMatrix(matrix)
}

fun formatTimecode(sec: Double): String {
    // Negative times clamp to zero, and the value is truncated to hundredths of a second.
    val totalCentis = (sec.coerceAtLeast(0.0) * 100.0).toInt()
    // Example: 75.5 s gives 7550 hundredths, which is 1 minute, 15 seconds and 50 hundredths. 50 *
    // 30 / 100 = 15, giving "01:15.15". Minutes are not capped and print with more digits past 99.
    val minutes = totalCentis / 6000
    val seconds = totalCentis % 6000 / 100
    // الحقل الأخير هو رقم الإطار بمعدل 30 إطاراً في الثانية
    val frames = totalCentis % 100 * 30 / 100
    return String.format(Locale.US, "%02d:%02d.%02d", minutes, seconds, frames)
}
