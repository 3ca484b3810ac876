/*
 * Defines the three navigation tabs, whose declaration order sets the order of items in both the
 * bar and the rail.
 */
package com.example

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.MovieCreation
import androidx.compose.material.icons.rounded.VideoFile
import androidx.compose.ui.graphics.vector.ImageVector

enum class StudioTab(
    @param:StringRes val labelRes: Int,
    val icon: ImageVector,
    val tag: String
) {
    PROJECTS(R.string.nav_projects, Icons.Rounded.MovieCreation, "nav_projects"),
    TEMPLATES(R.string.nav_templates, Icons.Rounded.AutoAwesome, "nav_templates"),
    EXPORTS(R.string.nav_exports, Icons.Rounded.VideoFile, "nav_exports")
}
