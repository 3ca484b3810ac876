package com.example.ui.editor

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.data.model.TextAnimationType
import com.example.data.model.TimelineClip

private class TextAnimationChipItem(
    private val items: List<TextAnimationType>,
    private val selectedClip: TimelineClip,
    private val onUpdateText: (Long, String, VideoResolution, TextAnimationType) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    /**
     * Selection shows the clip's current text animation; clicking rebuilds text with it.
     */
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val anim = items[index]
        val selected = selectedClip.textAnimation == anim
        // Keyed on the ordinal, so the handler is rebuilt when the callback, clip or animation
        // changes.
        val onClick = remember(onUpdateText, selectedClip, anim.ordinal) {
            textAnimationClick(onUpdateText, selectedClip, anim)
        }
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = { textAnimationLabel(anim) }
        )
    }
}
