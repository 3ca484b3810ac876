/*
 * Dark container and subtle outline colours, internal to the module, that feed the theme's
 * Material colour scheme.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

internal object ColorTokens {
    // Container colors
    val PrimaryContainer = Color(0xFF0A332E)
    val SecondaryContainer = Color(0xFF3E1810)
    val TertiaryContainer = Color(0xFF3A2908)

    // Outline variations
    val SubtleOutline = Color(0xFF1F2A3A)
}
