/*
 * Exposes EditorViewModel.seekTo as a one-argument Double function bound to one view model.
 */
package com.example.ui.editor

import com.example.viewmodel.EditorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Descriptor (D)V means one double and a void return.
 */
private class SeekToReference(viewModel: EditorViewModel) :
    FunctionReferenceImpl(1, viewModel, EditorViewModel::class.java, "seekTo", "seekTo(D)V", 0),
    (Double) -> Any? {
    override fun invoke(sec: Double) {
        (receiver as EditorViewModel).seekTo(sec)
    }
}
