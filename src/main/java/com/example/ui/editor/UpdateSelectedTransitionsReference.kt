package com.example.ui.editor

import com.example.data.model.TransitionType
import com.example.viewmodel.EditorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Three-argument bound reference; descriptor order is two TransitionType values then a primitive
 * float, matching inType, outType, durationSec.
 */
private class UpdateSelectedTransitionsReference(viewModel: EditorViewModel) :
    FunctionReferenceImpl(3, viewModel, EditorViewModel::class.java, "updateSelectedTransitions", "updateSelectedTransitions(Lcom/example/data/model/TransitionType;Lcom/example/data/model/TransitionType;F)V", 0),
    (TransitionType, TransitionType, Float) -> Any? {
    override fun invoke(inType: TransitionType, outType: TransitionType, durationSec: Float) {
        (receiver as EditorViewModel).updateSelectedTransitions(inType, outType, durationSec)
    }
}
