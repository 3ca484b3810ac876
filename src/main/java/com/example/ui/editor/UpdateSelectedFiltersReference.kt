/*
 * Exposes EditorViewModel.updateSelectedFilters as a ClipFilters callback bound to one view model
 * instance.
 */
package com.example.ui.editor

import com.example.data.model.ClipFilters
import com.example.viewmodel.EditorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class UpdateSelectedFiltersReference(viewModel: EditorViewModel) :
    FunctionReferenceImpl(1, viewModel, EditorViewModel::class.java, "updateSelectedFilters", "updateSelectedFilters(Lcom/example/data/model/ClipFilters;)V", 0),
    (ClipFilters) -> Any? {
    /**
     * Forwards the whole ClipFilters value in one call, not field by field.
     */
    override fun invoke(filters: ClipFilters) {
        (receiver as EditorViewModel).updateSelectedFilters(filters)
    }
}
