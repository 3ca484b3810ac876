/*
 * Exposes EditorViewModel.moveClipByDelta as a (String, Double) function bound to one view model.
 */
package com.example.ui.editor

import com.example.viewmodel.EditorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 2 matches the descriptor: a String, then a double, returning void.
 */
private class MoveClipByDeltaReference(viewModel: EditorViewModel) :
    FunctionReferenceImpl(2, viewModel, EditorViewModel::class.java, "moveClipByDelta", "moveClipByDelta(Ljava/lang/String;D)V", 0),
    (String, Double) -> Any? {
    override fun invoke(clipId: String, deltaSec: Double) {
        (receiver as EditorViewModel).moveClipByDelta(clipId, deltaSec)
    }
}
