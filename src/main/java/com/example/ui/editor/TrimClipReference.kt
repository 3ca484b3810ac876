package com.example.ui.editor

import com.example.viewmodel.EditorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Descriptor DD is two doubles after the String; invoke forwards trimStartDelta and trimEndDelta in that order.
 */
private class TrimClipReference(viewModel: EditorViewModel) :
    FunctionReferenceImpl(3, viewModel, EditorViewModel::class.java, "trimClip", "trimClip(Ljava/lang/String;DD)V", 0),
    (String, Double, Double) -> Any? {
    override fun invoke(clipId: String, trimStartDelta: Double, trimEndDelta: Double) {
        (receiver as EditorViewModel).trimClip(clipId, trimStartDelta, trimEndDelta)
    }
}
