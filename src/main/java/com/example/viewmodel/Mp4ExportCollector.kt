/*
 * Receives export progress events and writes each one into the view model's state flow, and also
 * into the repository when a job id is given. Progress events update the percent and stage text,
 * while completion and failure replace the whole export state and close the job. The shared IntRef
 * keeps the last reported percent between events so that repository writes stay throttled.
 */
package com.example.viewmodel

import com.example.engine.ExportProgressEvent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Mirrors MP4 export progress into the UI state and, when a render job exists, into the repository. */
internal class Mp4ExportCollector(
    private val viewModel: EditorViewModel,
    private val jobId: String?,
    private val lastReportedPercent: Ref.IntRef
) : FlowCollector<ExportProgressEvent> {

    override suspend fun emit(value: ExportProgressEvent) {
        when (value) {
            is ExportProgressEvent.Progress -> {
                viewModel._state.update { state ->
                    state.copy(exportState = state.exportState.copy(true, value.percent, value.stageAr))
                }
                // Without a render job, only the UI state tracks progress.
                if (jobId == null) return
                // Report to the repository only between 10% and 95%, in steps of at least 20%.
                if (value.percent < 10 || value.percent >= 96 || value.percent < lastReportedPercent.element + 20) return
                // The percent is recorded before the repository call, so with a last value of 30,
                // events at 40 and 49 are skipped and 50 is written.
                lastReportedPercent.element = value.percent
                viewModel.repository.updateRenderProgress(jobId, value.percent)
            }
            is ExportProgressEvent.Completed -> {
                if (jobId != null) {
                    viewModel.repository.completeRenderJob(jobId, value.outputUri)
                }
                // Completion builds a fresh export state at 100 percent, with a message naming the
                // file and the output uri.
                viewModel._state.update { state ->
                    state.copy(
                        statusMessage = "\u062a\u0645 \u062a\u0635\u062f\u064a\u0631 \u0627\u0644\u0641\u064a\u062f\u064a\u0648 MP4 \u0628\u0646\u062c\u0627\u062d",
                        exportState = ExportUiState(
                            false,
                            100,
                            "\u062a\u0645 \u062d\u0641\u0638 " + value.fileName + " \u0641\u064a \u0627\u0644\u0645\u0639\u0631\u0636!",
                            value.outputUri
                        )
                    )
                }
            }
            is ExportProgressEvent.Failed -> {
                if (jobId != null) {
                    viewModel.repository.failRenderJob(jobId, value.reason)
                }
                // Failure builds a fresh export state at 0 percent, with the reason as error text.
                // The repository is told first when a job exists.
                viewModel._state.update { state ->
                    state.copy(exportState = ExportUiState(false, 0, errorText = value.reason))
                }
            }
        }
    }
}
