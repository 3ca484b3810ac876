package com.example.ui.editor

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * These chips are never marked selected; each click adds a preset.
 */
private class PresetAudioChipItem(
    private val items: List<String>,
    private val onAddPresetAudio: (String) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val audioId = items[index]
        // Equal audio ids reuse the same handler across recompositions.
        val onClick = remember(onAddPresetAudio, audioId) {
            presetAudioClick(onAddPresetAudio, audioId)
        }
        FilterChip(
            selected = false,
            onClick = onClick,
            label = { presetAudioLabel(audioId) }
        )
    }
}
