/*
 * Assembles a fixed dark Material 3 colour scheme from the palette and ColorTokens, plus a shape
 * set and MontageTypography, then passes all three to MaterialTheme inside a layout-direction
 * provider. There is no light scheme and no system setting is read, so every caller gets the same
 * dark look.
 */
package com.example.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * Each accent's on-container role reuses the accent itself, so content on PrimaryContainer, for
 * example, draws in ElectricTeal. The surface tiers get lighter from ObsidianBg (lowest) through
 * StudioSurface (low) and DeckSurface (default) to ElevatedDeck (high). Roles left out keep
 * darkColorScheme's defaults.
 */
private val MontageDarkColorScheme: ColorScheme = darkColorScheme(
    primary = ElectricTeal,
    onPrimary = OnElectricTeal,
    primaryContainer = ColorTokens.PrimaryContainer,
    onPrimaryContainer = ElectricTeal,

    secondary = CineCoral,
    onSecondary = OnCineCoral,
    secondaryContainer = ColorTokens.SecondaryContainer,
    onSecondaryContainer = CineCoral,

    tertiary = AmberGold,
    onTertiary = OnAmberGold,
    tertiaryContainer = ColorTokens.TertiaryContainer,
    onTertiaryContainer = AmberGold,

    background = ObsidianBg,
    onBackground = TextPrimary,
    surface = StudioSurface,
    onSurface = TextPrimary,
    surfaceVariant = DeckSurface,
    onSurfaceVariant = TextSecondary,

    error = ErrorCrimson,
    onError = TextPrimary,

    outline = TrackBorder,
    outlineVariant = ColorTokens.SubtleOutline,

    surfaceContainer = DeckSurface,
    surfaceContainerHigh = ElevatedDeck,
    surfaceContainerLow = StudioSurface,
    surfaceContainerLowest = ObsidianBg
)

/**
 * Corner radii grow 8, 14, 20 and 28 dp from small to extraLarge; extraSmall keeps the Material
 * default.
 */
private val MontageShapes = Shapes(
    small = RoundedCornerShape(8.dp),
    medium = RoundedCornerShape(14.dp),
    large = RoundedCornerShape(20.dp),
    extraLarge = RoundedCornerShape(28.dp)
)

/**
 * isRtl defaults to true, so a call without it lays content out right-to-left.
 */
@Composable
fun MontageStudioTheme(
    isRtl: Boolean = true,
    content: @Composable () -> Unit
) {
    val direction = if (isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr
    // Because the provider wraps MaterialTheme, the chosen direction reaches all of content: start
    // and end padding swap sides, and a Row's first child sits at the right edge under Rtl.
    CompositionLocalProvider(
        LocalLayoutDirection provides direction
    ) {
        MaterialTheme(
            colorScheme = MontageDarkColorScheme,
            typography = MontageTypography,
            shapes = MontageShapes,
            content = content
        )
    }
}
