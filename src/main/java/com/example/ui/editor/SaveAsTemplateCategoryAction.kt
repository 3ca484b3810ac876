/*
 * A no-argument callback that marks one fixed category as selected.
 */
package com.example.ui.editor

import androidx.compose.runtime.MutableState
import com.example.data.model.TemplateCategory

private class SaveAsTemplateCategoryAction(
    private val category: TemplateCategory,
    private val selectedCategory: MutableState<TemplateCategory>
) : () -> Unit {
    override fun invoke() {
        // Writing this Compose state makes its readers recompose with the new choice.
        selectedCategory.value = category
    }
}
