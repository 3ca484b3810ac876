/*
 * Renders the filter chip at a list index; all chips read and write one shared MutableState, so a
 * click makes that chip active and the others inactive on recomposition.
 */
package com.example.ui.templates

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

private class TemplateFilterChipItem(
    private val items: List<TemplateFilterTab>,
    private val activeFilter: MutableState<TemplateFilterTab>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must be within items, or this lookup throws IndexOutOfBoundsException.
        val filter = items[index]
        FilterChip(
            selected = activeFilter.value == filter,
            onClick = remember(filter.ordinal) { { activeFilter.value = filter } },
            label = { Text(filter.labelAr) },
            modifier = Modifier.testTag("template_filter_${filter.name.lowercase()}"),
        )
    }
}
