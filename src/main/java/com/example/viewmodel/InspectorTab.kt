package com.example.viewmodel

/** The editor's inspector panel currently open; NONE when it is closed. */
enum class InspectorTab {
    NONE,
    TEXT,
    FILTERS,
    TRANSITIONS,
    AUDIO,
    EXPORT_SETTINGS
}
