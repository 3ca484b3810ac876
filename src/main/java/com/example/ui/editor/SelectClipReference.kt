/*
 * Exposes EditorViewModel.selectClip as a String callback bound to the view model given at
 * construction.
 */
package com.example.ui.editor

import com.example.viewmodel.EditorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class SelectClipReference(viewModel: EditorViewModel) :
    FunctionReferenceImpl(1, viewModel, EditorViewModel::class.java, "selectClip", "selectClip(Ljava/lang/String;)V", 0),
    (String) -> Any? {
    /**
     * Forwards the id unchanged, and invoke returns Unit.
     */
    override fun invoke(clipId: String) {
        (receiver as EditorViewModel).selectClip(clipId)
    }
}
