/*
 * Draws a horizontally scrollable, multi-track editing timeline and turns taps and drags into
 * seek, select, move, trim and mute callbacks. TimelineCanvas lays out a fixed header column
 * beside a scrolling area that stacks a ruler, one lane per track and a playhead overlay. Each
 * lane hands its clips to TimelineClipBlock, which converts finished drags from pixels into
 * seconds before reporting them. Nothing here changes the tracks or the playhead itself; the
 * caller must apply each callback and pass the new state back in for the blocks and playhead to
 * move.
 */
package com.example.ui.editor

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeOff
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material.icons.rounded.Audiotrack
import androidx.compose.material.icons.rounded.Title
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.model.TimelineClip
import com.example.data.model.TimelineTrack
import com.example.data.model.TrackType
import com.example.ui.theme.JetBrainsMonoFontFamily
import com.example.ui.theme.audioTrackAccent
import com.example.ui.theme.audioTrackColor
import com.example.ui.theme.cineCoral
import com.example.ui.theme.deckSurface
import com.example.ui.theme.electricTeal
import com.example.ui.theme.obsidianBg
import com.example.ui.theme.studioSurface
import com.example.ui.theme.textTrackAccent
import com.example.ui.theme.textTrackColor
import com.example.ui.theme.trackBorder
import com.example.ui.theme.videoTrackAccent
import com.example.ui.theme.videoTrackColor

import java.util.Locale

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Multi-track timeline. Each clip is a block whose left edge and width are
 * derived from its start/duration against the pixels-per-second scale.
 *
 * Edits (move/trim) publish their deltas through callbacks; every position
 * is re-derived from the state passed in.
 */
@Composable
fun TimelineCanvas(
    tracks: List<TimelineTrack>,
    durationSec: Double,
    playheadSec: Double,
    pxPerSec: Float,
    selectedClipIds: Set<String>,
    onSeek: (Double) -> Unit,
    onSelectClip: (String) -> Unit,
    onMoveClip: (clipId: String, deltaSec: Double) -> Unit,
    onTrimClip: (clipId: String, deltaStart: Double, deltaEnd: Double) -> Unit,
    onToggleMute: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The ruler, the track lanes, and the playhead must share one left edge
    // (0 s) and one time scale, so the whole timeline renders in LTR even
    // under an Arabic/RTL layout.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
    // Density converts the dp-per-second zoom into pixels, because pointer offsets and Canvas
    // coordinates are in pixels while the layout offsets below are in dp.
    val density = LocalDensity.current
    // Only the timeline area uses this scroll state, so the header column stays put while the
    // lanes scroll.
    val scroll = rememberScrollState()

    // Content width covers the project length plus 4 s of runway (at least
    // 12 s) so the user can always drop a clip at the end.
    val totalSec = (durationSec + 4.0).coerceAtLeast(12.0)
    // For example, 20 s of project at 50 dp/s gives (20 + 4) × 50 = 1200 dp; a 5 s project is
    // raised to 12 s, giving 600 dp.
    val contentWidthDp = (totalSec * pxPerSec).dp
    // At density 2, a zoom of 50 dp/s becomes 100 px/s; the tap, scrub and clip-drag maths all
    // divide pixel distances by this value.
    val pxPerSecPx = with(density) { pxPerSec.dp.toPx() }

    // Freshly-captured reads for the ruler's gesture handlers, whose
    // pointerInput does not restart when these values change.
    val playheadState = rememberUpdatedState(playheadSec)
    // Both the tap and the drag detectors read this through .value, so a zoom change is picked up
    // without restarting their gesture coroutines.
    val pxPerSecState = rememberUpdatedState(pxPerSecPx)

    // The header column and the scrolling area sit side by side, and their rows line up only
    // because both use a 28 dp ruler height and 54 dp per track.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(studioSurface)
            .border(1.dp, trackBorder),
        verticalAlignment = Alignment.Top,
    ) {
        // ---- Fixed track header column ----------------------------------
        Column(
            modifier = Modifier
                .width(58.dp)
                .background(obsidianBg),
        ) {
            // Ruler header spacer
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(28.dp)
                    .border(0.5.dp, trackBorder),
                contentAlignment = Alignment.Center,
            ) {
                // This spacer has the same 28 dp height as the ruler strip, so the first header
                // row starts level with the first lane.
                Text("TL", color = electricTeal, fontSize = 10.sp, fontFamily = JetBrainsMonoFontFamily)
            }
            // Header rows follow the same order as the lanes below, so index i of tracks lines up
            // with lane i.
            for (track in tracks) {
                // The accent colour is chosen once here and reused for the track icon tint when
                // the track is not muted.
                val accent = when (track.type) {
                    TrackType.VIDEO -> videoTrackAccent
                    TrackType.TEXT -> textTrackAccent
                    TrackType.AUDIO -> audioTrackAccent
                }
                // The 54 dp height matches the lane height below; changing one without the other
                // makes the icons drift away from their lanes.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(54.dp)
                        .border(0.5.dp, trackBorder.copy(alpha = 0.6f))
                        .padding(vertical = 2.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The type icon turns gray when the track is muted, so the header shows the
                    // mute state even though the lane only dims.
                    Icon(
                        imageVector = when (track.type) {
                            TrackType.VIDEO -> Icons.Rounded.Videocam
                            TrackType.TEXT -> Icons.Rounded.Title
                            TrackType.AUDIO -> Icons.Rounded.Audiotrack
                        },
                        contentDescription = track.titleAr,
                        tint = if (track.muted) Color.Gray else accent,
                        modifier = Modifier.size(16.dp),
                    )
                    // The button only reports the track id; the icon and tint swap after the
                    // caller flips track.muted and recomposes.
                    IconButton(
                        onClick = { onToggleMute(track.id) },
                        modifier = Modifier.size(26.dp),
                    ) {
                        // The mute glyph changes with track.muted, and the muted state takes the
                        // coral tint so it stands out.
                        Icon(
                            imageVector = if (track.muted) {
                                Icons.AutoMirrored.Rounded.VolumeOff
                            } else {
                                Icons.AutoMirrored.Rounded.VolumeUp
                            },
                            contentDescription = "كتم الطبقة",
                            tint = if (track.muted) cineCoral else Color.Gray,
                            modifier = Modifier.size(14.dp),
                        )
                    }
                }
            }
        }

        // ---- Scrollable timeline area -----------------------------------
        Box(
            modifier = Modifier
                .weight(1f)
                .horizontalScroll(scroll),
        ) {
            // A fixed width wider than the viewport is what gives horizontalScroll something to
            // scroll; the playhead boxes below are siblings that overlay this column.
            Column(modifier = Modifier.width(contentWidthDp)) {
                // Ruler strip
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(28.dp)
                        .background(deckSurface)
                        .pointerInput(Unit) {
                            // A tap's x is in pixels from the ruler's left edge, so dividing by
                            // px-per-second gives seconds, and any negative result is clamped to
                            // 0; at 100 px/s a tap at x = 250 seeks to 2.5 s.
                            detectTapGestures { offset ->
                                onSeek((offset.x / pxPerSecState.value).coerceAtLeast(0f).toDouble())
                            }
                        }
                        // Dragging along the ruler scrubs the playhead.
                        .pointerInput(Unit) {
                            // These locals live for the whole pointerInput block and are reset in
                            // onDragStart, so each drag begins from zero.
                            var accumPx = 0f
                            // The start time is captured once per drag, and each seek is startSec
                            // + total drag, not playhead + step, so the result does not depend on
                            // how quickly the caller feeds the playhead back.
                            var startSec = 0.0
                            // At 100 px/s, a drag that starts at 3 s and moves a total of +150 px
                            // seeks to 4.5 s; dragging left past 0 clamps to 0.
                            detectHorizontalDragGestures(
                                onDragStart = {
                                    accumPx = 0f
                                    startSec = playheadState.value
                                },
                                onHorizontalDrag = { change, dragAmount ->
                                    change.consume()
                                    accumPx += dragAmount
                                    onSeek((startSec + accumPx / pxPerSecState.value).coerceAtLeast(0.0))
                                },
                            )
                        }
                        .testTag("timeline_ruler"),
                ) {
                    // Rounding up makes sure the last partial second still gets a tick; for
                    // example, 12.5 s draws ticks 0 through 13.
                    val totalSecInt = ceil(totalSec).toInt()
                    // The Canvas fills the ruler, so size.width is the full content width in
                    // pixels, and ticks past it are not visible.
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        // The range is inclusive, so a 12 s timeline draws 13 major ticks.
                        for (s in 0..totalSecInt) {
                            // x is in pixels because Canvas draws in pixels, which is why
                            // pxPerSecPx is used here and not the dp value.
                            val x = s * pxPerSecPx
                            // major tick every second, minor every half
                            drawLine(
                                color = Color(0xFF64748B),
                                start = Offset(x, size.height * 0.45f),
                                end = Offset(x, size.height),
                                strokeWidth = 2f,
                            )
                            // The half-second tick is skipped when it would fall beyond the
                            // canvas, which only happens for the last one or two seconds.
                            val half = x + pxPerSecPx * 0.5f
                            if (half < size.width) {
                                drawLine(
                                    color = Color(0xFF334155),
                                    start = Offset(half, size.height * 0.72f),
                                    end = Offset(half, size.height),
                                    strokeWidth = 1f,
                                )
                            }
                        }
                    }
                    // Labels (skip when zoomed out so they don't overlap)
                    val labelStep = if (pxPerSec < 42f) 2 else 1
                    // Labels are separate Text composables placed in dp, so their x uses pxPerSec
                    // as dp and lines up with the pixel ticks after density conversion; the +3 dp
                    // nudges each label right of its tick.
                    var s = 0
                    while (s <= totalSecInt) {
                        Text(
                            text = "${s}s",
                            color = Color(0xFF94A3B8),
                            fontSize = 9.sp,
                            fontFamily = JetBrainsMonoFontFamily,
                            modifier = Modifier.offset(x = (s * pxPerSec + 3f).dp, y = 2.dp),
                        )
                        // At zoom under 42 dp/s only even seconds are labelled, giving 0s, 2s, 4s
                        // and so on.
                        s += labelStep
                    }
                }

                // Track lanes
                for (track in tracks) {
                    // Lanes are 54 dp, matching the header rows, and a muted track only darkens
                    // its lane background; its clips stay fully interactive.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(54.dp)
                            .background(if (track.muted) obsidianBg.copy(alpha = 0.8f) else studioSurface)
                            .border(0.5.dp, trackBorder.copy(alpha = 0.5f)),
                    ) {
                        for (clip in track.clips) {
                            // Each block gets lambdas that bind its clip id, so the block reports
                            // bare second deltas and never needs to know its own id; trims pass
                            // 0.0 for the edge that did not move.
                            TimelineClipBlock(
                                clip = clip,
                                type = track.type,
                                pxPerSec = pxPerSec,
                                pxPerSecPx = pxPerSecPx,
                                selected = selectedClipIds.contains(clip.id),
                                onClick = { onSelectClip(clip.id) },
                                onMoveDelta = { deltaSec -> onMoveClip(clip.id, deltaSec) },
                                onTrimStartDelta = { deltaSec -> onTrimClip(clip.id, deltaSec, 0.0) },
                                onTrimEndDelta = { deltaSec -> onTrimClip(clip.id, 0.0, deltaSec) },
                            )
                        }
                    }
                }
            }

            // Playhead line drawn across the whole stack
            val playheadX = (playheadSec * pxPerSec).dp
            // The line height is the ruler plus every lane (28 + 54 × track count), so with 3
            // tracks it spans 190 dp, from the top of the ruler to the bottom of the last lane.
            Box(
                modifier = Modifier
                    .offset(x = playheadX, y = 0.dp)
                    .width(2.dp)
                    .height((tracks.size * 54 + 28).dp)
                    .background(electricTeal),
            )
            // Head marker atop the ruler
            Box(
                modifier = Modifier
                    .offset(x = (playheadSec * pxPerSec - 6.0).toFloat().dp, y = 0.dp)
                    .size(width = 14.dp, height = 10.dp)
                    .clip(RoundedCornerShape(0.dp, 0.dp, 6.dp, 6.dp))
                    .background(electricTeal),
            )
        }
    }
    } // CompositionLocalProvider(Ltr)
}

/**
 * One clip block: positioned by start×pxPerSec, sized by duration×pxPerSec,
 * draggable to move, with trim handles on its edges when selected.
 */
@Composable
private fun TimelineClipBlock(
    clip: TimelineClip,
    type: TrackType,
    pxPerSec: Float,
    pxPerSecPx: Float,
    selected: Boolean,
    onClick: () -> Unit,
    onMoveDelta: (deltaSec: Double) -> Unit,
    onTrimStartDelta: (deltaSec: Double) -> Unit,
    onTrimEndDelta: (deltaSec: Double) -> Unit,
) {
    // The block fill colour depends only on the track type passed in, not on anything stored in
    // the clip.
    val blockColor = when (type) {
        TrackType.VIDEO -> videoTrackColor
        TrackType.TEXT -> textTrackColor
        TrackType.AUDIO -> audioTrackColor
    }
    // The accent is used for the unselected border, the waveform bars and the duration text.
    val accent = when (type) {
        TrackType.VIDEO -> videoTrackAccent
        TrackType.TEXT -> textTrackAccent
        TrackType.AUDIO -> audioTrackAccent
    }
    // Keyed by clip id, so the offset held during a drag stays with this clip even if the lane's
    // clip list is reordered; it is in pixels and is reset when the drag ends.
    var dragAccumPx by remember(clip.id) { mutableFloatStateOf(0f) }
    // Short clips get a minimum width so they stay tappable; 0.5 s at 50 dp/s would be 25 dp and
    // is raised to 36 dp, so the drawn block can reach past the clip's real end time.
    val widthDp = (clip.durationSec * pxPerSec).toFloat().coerceAtLeast(36f).dp
    // The committed position comes only from clip.startSec; a move shows up here once the caller
    // updates the clip.
    val leftDp = (clip.startSec * pxPerSec).dp

    // The second offset reads dragAccumPx in its lambda, during layout, so the block follows the
    // finger live without recomposing, and it snaps back to 0 once the drag ends and the new
    // startSec arrives.
    Box(
        modifier = Modifier
            .offset(x = leftDp, y = 5.dp)
            .offset { androidx.compose.ui.unit.IntOffset(dragAccumPx.roundToInt(), 0) }
            .width(widthDp)
            .height(44.dp)
            .clip(RoundedCornerShape(9.dp))
            .background(blockColor)
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) Color.White else accent.copy(alpha = 0.65f),
                shape = RoundedCornerShape(9.dp),
            )
            .clickable(onClick = onClick)
            .pointerInput(clip.id, pxPerSecPx) {
                // The detector restarts when the zoom changes, so onDragEnd always divides by the
                // current px-per-second.
                detectHorizontalDragGestures(
                    onDragEnd = {
                        val deltaSec = dragAccumPx / pxPerSecPx
                        dragAccumPx = 0f
                        if (abs(deltaSec) > 0.04) onMoveDelta(deltaSec.toDouble())
                    },
                    onDragCancel = { dragAccumPx = 0f },
                    onHorizontalDrag = { change, drag ->
                        change.consume()
                        dragAccumPx += drag
                    },
                )
            }
            .testTag("timeline_clip_${clip.id}"),
    ) {
        // Audio clips render a quiet waveform suggestion inside the block.
        if (type == TrackType.AUDIO) {
            // The bars are drawn inside padding, so they stay clear of the block's rounded border.
            Canvas(modifier = Modifier.fillMaxSize().padding(horizontal = 6.dp, vertical = 10.dp)) {
                // About one bar every 7 px, clamped to 4–60; a 140 px wide area gives 20 bars
                // spaced 7 px apart.
                val bars = (size.width / 7f).toInt().coerceIn(4, 60)
                val step = size.width / bars
                for (i in 0 until bars) {
                    // The phase comes from the clip id's hash, so each clip keeps the same bar
                    // pattern across recompositions, and the heights stay between 25% and 95% of
                    // the area.
                    val amp = (sin((i * 0.7f) + clip.id.hashCode().toFloat()).let { abs(it) } * 0.7f + 0.25f)
                    val h = size.height * amp
                    drawLine(
                        color = accent.copy(alpha = 0.55f),
                        start = Offset(i * step + 2f, (size.height - h) / 2f),
                        end = Offset(i * step + 2f, (size.height - h) / 2f + h),
                        strokeWidth = 3f,
                    )
                }
            }
        }
        // Side padding widens to 14 dp when selected, so the 12 dp trim handles do not cover the
        // text.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = if (selected) 14.dp else 8.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // The label falls back to the clip's text content and then to a fixed placeholder, so
            // an unnamed media clip still shows some text.
            Text(
                text = clip.label.ifBlank { clip.textContent.ifBlank { "مقطع" } },
                color = Color.White,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Locale.US keeps the decimal separator a dot whatever the device locale, so 2.5 s
            // always reads "2.5s".
            Text(
                text = "${String.format(Locale.US, "%.1f", clip.durationSec)}s",
                color = accent,
                fontSize = 9.sp,
                fontFamily = JetBrainsMonoFontFamily,
            )
        }
        // Trim handles (visible only on the selected clip).
        if (selected) {
            // These drag totals live inside the selected branch, so deselecting a clip discards
            // them; neither one moves the block or handle while dragging, and the result appears
            // only after the caller applies the trim.
            var leftDrag by remember(clip.id) { mutableFloatStateOf(0f) }
            var rightDrag by remember(clip.id) { mutableFloatStateOf(0f) }
            // The left handle reports a change to the clip's start; at 100 px/s, dragging it +50
            // px calls onTrimStartDelta(0.5).
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .width(12.dp)
                    .fillMaxHeight()
                    .background(cineCoral)
                    .pointerInput(clip.id, pxPerSecPx) {
                        // Trims use a 0.03 s threshold, a little lower than the 0.04 s used for
                        // moves; smaller drags are dropped without a callback.
                        detectHorizontalDragGestures(
                            onDragEnd = {
                                val deltaSec = leftDrag / pxPerSecPx
                                leftDrag = 0f
                                if (abs(deltaSec) > 0.03) onTrimStartDelta(deltaSec.toDouble())
                            },
                            onDragCancel = { leftDrag = 0f },
                            onHorizontalDrag = { change, drag -> change.consume(); leftDrag += drag },
                        )
                    },
            )
            // The right handle reports a change to the clip's end, so a drag to the left (negative
            // delta) shortens the clip.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .width(12.dp)
                    .fillMaxHeight()
                    .background(cineCoral)
                    .pointerInput(clip.id, pxPerSecPx) {
                        // As with the left handle, the total is reset before the callback, so a
                        // throw from the callback cannot leave a stale drag amount behind.
                        detectHorizontalDragGestures(
                            onDragEnd = {
                                val deltaSec = rightDrag / pxPerSecPx
                                rightDrag = 0f
                                if (abs(deltaSec) > 0.03) onTrimEndDelta(deltaSec.toDouble())
                            },
                            onDragCancel = { rightDrag = 0f },
                            onHorizontalDrag = { change, drag -> change.consume(); rightDrag += drag },
                        )
                    },
            )
        }
    }
}
