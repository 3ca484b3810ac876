/*
 * Exposes EditorViewModel.setAspectRatio as an AspectRatioPreset callback bound to one view model
 * instance.
 */
package com.example.ui.editor

import com.example.data.model.AspectRatioPreset
import com.example.viewmodel.EditorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor spells out AspectRatioPreset's full package path, so keep it in step if that type
 * moves or is renamed.
 */
private class SetAspectRatioReference(viewModel: EditorViewModel) :
    FunctionReferenceImpl(1, viewModel, EditorViewModel::class.java, "setAspectRatio", "setAspectRatio(Lcom/example/data/model/AspectRatioPreset;)V", 0),
    (AspectRatioPreset) -> Any? {
    override fun invoke(preset: AspectRatioPreset) {
        (receiver as EditorViewModel).setAspectRatio(preset)
    }
}
