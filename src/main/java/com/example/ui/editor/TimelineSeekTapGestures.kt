package com.example.ui.editor

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Tap-to-seek on the timeline: the tapped x position is converted to seconds.
 */
internal suspend fun PointerInputScope.detectSeekTapGestures(
    onSeek: (Double) -> Unit,
    currentPxPerSec: State<Float>
) {
    // Reads zoom at tap time: a tap at x 300 px with 100 px/s seeks to 3.0 s.
    detectTapGestures(
        onTap = { offset ->
            onSeek((offset.x / currentPxPerSec.value).toDouble())
        }
    )
}
