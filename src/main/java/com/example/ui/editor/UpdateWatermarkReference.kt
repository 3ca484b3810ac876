/*
 * Exposes EditorViewModel.updateWatermark as a (Boolean, String) callback bound to one view model.
 */
package com.example.ui.editor

import com.example.viewmodel.EditorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Descriptor ZLjava/lang/String; is a boolean then a String, matching enabled and text.
 */
private class UpdateWatermarkReference(viewModel: EditorViewModel) :
    FunctionReferenceImpl(2, viewModel, EditorViewModel::class.java, "updateWatermark", "updateWatermark(ZLjava/lang/String;)V", 0),
    (Boolean, String) -> Any? {
    override fun invoke(enabled: Boolean, text: String) {
        (receiver as EditorViewModel).updateWatermark(enabled, text)
    }
}
