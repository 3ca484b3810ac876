/*
 * Data record for one render job, linking a user and project to its rendering progress and result.
 */
package com.example.data.model

/**
 * Every field has a default, so a bare job starts pending at zero progress with the PORTRAIT_9_16
 * code, and its output and error start null.
 */
data class RenderJob(
    val id: String = "",
    val userId: String = "",
    val projectId: String = "",
    val projectTitle: String = "",
    val status: String = "pending",
    val progress: Int = 0,
    val aspectRatio: String = AspectRatioPreset.PORTRAIT_9_16.code,
    val outputUri: String? = null,
    val errorMessage: String? = null,
    val createdAt: LocalTimestamp? = null,
    val updatedAt: LocalTimestamp? = null
)
