/*
 * Turns horizontal drags into seeks relative to the playhead, reading both State values on every
 * drag step.
 */
package com.example.ui.editor

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Horizontal drag to scrub/seek relative to the current playhead.
 */
internal suspend fun PointerInputScope.detectPlayheadDrag(
    onSeek: (Double) -> Unit,
    currentPxPerSec: State<Float>,
    currentPlayhead: State<Double>
) {
    // Each step's pixel delta divided by pixels-per-second becomes seconds; e.g. -50 px at 100
    // px/s seeks 0.5 s back.
    detectHorizontalDragGestures(
        onHorizontalDrag = { change, dragAmount ->
            change.consume()
            val deltaSec = dragAmount / currentPxPerSec.value
            onSeek(currentPlayhead.value + deltaSec)
        }
    )
}
