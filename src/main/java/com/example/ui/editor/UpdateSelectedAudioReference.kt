/*
 * Exposes EditorViewModel.updateSelectedAudio as a three-Float callback bound to one view model.
 */
package com.example.ui.editor

import com.example.viewmodel.EditorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Descriptor FFF is three primitive floats, matching volume, fadeIn and fadeOut in that order.
 */
private class UpdateSelectedAudioReference(viewModel: EditorViewModel) :
    FunctionReferenceImpl(3, viewModel, EditorViewModel::class.java, "updateSelectedAudio", "updateSelectedAudio(FFF)V", 0),
    (Float, Float, Float) -> Any? {
    override fun invoke(volume: Float, fadeIn: Float, fadeOut: Float) {
        (receiver as EditorViewModel).updateSelectedAudio(volume, fadeIn, fadeOut)
    }
}
