package com.example.ui.editor

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.data.model.TimelineClip
import com.example.data.model.TransitionType

/**
 * Renders the transition chip at a given index; out-of-range indexes throw.
 */
private class TransitionChipItem(
    private val items: List<TransitionType>,
    private val selectedClip: TimelineClip,
    private val onUpdateTransitions: (Long, TransitionType, Long) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val transition = items[index]
        // Only the clip's outgoing transition decides which chip shows as selected.
        val selected = selectedClip.transitionOut.type == transition
        // Keyed on the ordinal, so the handler is rebuilt when the callback, clip or transition
        // changes.
        val onClick = remember(onUpdateTransitions, selectedClip, transition.ordinal) {
            transitionClick(onUpdateTransitions, selectedClip, transition)
        }
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = { transitionLabel(transition) }
        )
    }
}
