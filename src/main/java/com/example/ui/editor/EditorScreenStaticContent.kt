/*
 * Holds the editor screen's fixed icons and MP4 button content as top-level composable lambdas.
 * Each lambda is created once and shared by every caller, so the screen can pass the same instance
 * into its slots. Four icons read their content description from string resources, and the two
 * frame-skip icons use literal text. The lambdas share no state and need no call order.
 */
package com.example.ui.editor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.BookmarkAdd
import androidx.compose.material.icons.rounded.FileUpload
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material.icons.rounded.ZoomIn
import androidx.compose.material.icons.rounded.ZoomOut
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.ui.theme.AmberGold

/**
 * Tinted white, unlike the gray zoom icons; the description comes from a string resource, so it
 * follows the device locale.
 */
internal val editorBackIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Rounded.ArrowBack,
        stringResource(R.string.cd_back),
        tint = Color.White
    )
}

/**
 * Uses the AmberGold theme tint, and its description reuses the save-template action string.
 */
internal val saveTemplateIcon: @Composable () -> Unit = {
    Icon(
        Icons.Rounded.BookmarkAdd,
        stringResource(R.string.action_save_template),
        tint = AmberGold
    )
}

/**
 * The RowScope receiver means this can only be invoked inside a row-based slot such as a Button's
 * content. The icon's description is null because the MP4 label beside it carries the meaning.
 */
internal val mp4ButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        Icons.Rounded.FileUpload,
        null,
        modifier = Modifier.size(16.dp)
    )
    Spacer(Modifier.width(4.dp))
    Text("MP4", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
}

/**
 * Both zoom icons are gray, which sets them apart from the white navigation and frame icons.
 */
internal val zoomOutIcon: @Composable () -> Unit = {
    Icon(
        Icons.Rounded.ZoomOut,
        stringResource(R.string.cd_zoom_out),
        tint = Color.Gray
    )
}

internal val zoomInIcon: @Composable () -> Unit = {
    Icon(
        Icons.Rounded.ZoomIn,
        stringResource(R.string.cd_zoom_in),
        tint = Color.Gray
    )
}

/**
 * The frame-skip descriptions are literal strings, so unlike the icons above they do not change
 * with the device locale.
 */
internal val previousFrameIcon: @Composable () -> Unit = {
    Icon(
        Icons.Rounded.SkipPrevious,
        "تراجع إطارات",
        tint = Color.White
    )
}

internal val nextFrameIcon: @Composable () -> Unit = {
    Icon(
        Icons.Rounded.SkipNext,
        "تقديم إطارات",
        tint = Color.White
    )
}
