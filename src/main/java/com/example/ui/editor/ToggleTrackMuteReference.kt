/*
 * Exposes EditorViewModel.toggleTrackMute as a String callback bound to one view model.
 */
package com.example.ui.editor

import com.example.viewmodel.EditorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class ToggleTrackMuteReference(viewModel: EditorViewModel) :
    FunctionReferenceImpl(1, viewModel, EditorViewModel::class.java, "toggleTrackMute", "toggleTrackMute(Ljava/lang/String;)V", 0),
    (String) -> Any? {
    /**
     * Passes trackId straight to the bound view model's toggleTrackMute.
     */
    override fun invoke(trackId: String) {
        (receiver as EditorViewModel).toggleTrackMute(trackId)
    }
}
