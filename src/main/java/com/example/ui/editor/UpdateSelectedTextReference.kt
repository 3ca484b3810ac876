/*
 * Exposes EditorViewModel.updateSelectedText as a four-argument callback bound to one view model,
 * taking content, style, animation and posY.
 */
package com.example.ui.editor

import com.example.data.model.TextAnimationType
import com.example.data.model.TextStyleConfig
import com.example.viewmodel.EditorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 4: the descriptor lists String, TextStyleConfig, TextAnimationType, then a primitive
 * float, and invoke must keep that order.
 */
private class UpdateSelectedTextReference(viewModel: EditorViewModel) :
    FunctionReferenceImpl(4, viewModel, EditorViewModel::class.java, "updateSelectedText", "updateSelectedText(Ljava/lang/String;Lcom/example/data/model/TextStyleConfig;Lcom/example/data/model/TextAnimationType;F)V", 0),
    (String, TextStyleConfig, TextAnimationType, Float) -> Any? {
    override fun invoke(content: String, style: TextStyleConfig, animation: TextAnimationType, posY: Float) {
        (receiver as EditorViewModel).updateSelectedText(content, style, animation, posY)
    }
}
