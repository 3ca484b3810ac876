package com.example.engine

/**
 * Export progress events: progress updates, completion or failure. Sealed, so a when over these
 * cases needs no else branch.
 */
sealed interface ExportProgressEvent {
    data class Progress(val percent: Int, val stageAr: String) : ExportProgressEvent
    data class Completed(val outputUri: String, val fileName: String) : ExportProgressEvent
    data class Failed(val reason: String) : ExportProgressEvent
}
