package com.example.viewmodel

/** State of the MP4 export dialog: its progress, stage text, output and error. */
data class ExportUiState(
    val running: Boolean = false,
    val progress: Int = 0,
    val stageText: String = "",
    val outputUri: String? = null,
    val errorText: String? = null
)
