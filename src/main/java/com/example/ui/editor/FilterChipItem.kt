package com.example.ui.editor

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.data.model.ClipFilters

/**
 * Filter presets are never shown as selected, since a click only applies the filters.
 */
private class FilterChipItem(
    private val items: List<Pair<String, ClipFilters>>,
    private val onUpdateFilters: (ClipFilters) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val (label, filters) = items[index]
        // The label is not a key; the handler depends only on the callback and filters.
        val onClick = remember(onUpdateFilters, filters) {
            filterClick(onUpdateFilters, filters)
        }
        FilterChip(
            selected = false,
            onClick = onClick,
            label = { filterLabel(label) }
        )
    }
}
