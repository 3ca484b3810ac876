package com.example.ui.editor

import com.example.data.model.TransitionType
import com.example.viewmodel.EditorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Three-argument bound reference; descriptor order is two TransitionType values then a primitive
 * float, matching p0, p1, p2.
 */
private class UpdateSelectedTransitionsReference(viewModel: EditorViewModel) :
    FunctionReferenceImpl(3, viewModel, EditorViewModel::class.java, "updateSelectedTransitions", "updateSelectedTransitions(Lcom/example/data/model/TransitionType;Lcom/example/data/model/TransitionType;F)V", 0),
    (TransitionType, TransitionType, Float) -> Any? {
    override fun invoke(p0: TransitionType, p1: TransitionType, p2: Float) {
        (receiver as EditorViewModel).updateSelectedTransitions(p0, p1, p2)
    }
}
