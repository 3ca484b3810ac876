/*
 * Describes one fillable template slot: its key, type, Arabic label and default value.
 */
package com.example.data.model

data class TemplatePlaceholder(
    val key: String,
    val type: String,
    val labelAr: String,
    val defaultValue: String = ""
)
