package com.example.ui.editor

import com.example.viewmodel.EditorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Descriptor DD is two doubles after the String; invoke forwards p1 and p2 in that order.
 */
private class TrimClipReference(viewModel: EditorViewModel) :
    FunctionReferenceImpl(3, viewModel, EditorViewModel::class.java, "trimClip", "trimClip(Ljava/lang/String;DD)V", 0),
    (String, Double, Double) -> Any? {
    override fun invoke(p0: String, p1: Double, p2: Double) {
        (receiver as EditorViewModel).trimClip(p0, p1, p2)
    }
}
