/*
 * Declares three bundled font families and a Material 3 typography that puts Cairo on nine text
 * roles and JetBrains Mono on labelSmall. MontageStudioTheme passes MontageTypography to
 * MaterialTheme, so components read these styles through MaterialTheme.typography.
 */
package com.example.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.R

// === FONT FAMILIES ===
// The screens read two families by their lower-camel names (see Color.kt).
val CairoFontFamily = FontFamily(
    Font(R.font.cairo, FontWeight.Normal),
    Font(R.font.cairo, FontWeight.Medium),
    Font(R.font.cairo, FontWeight.SemiBold),
    Font(R.font.cairo, FontWeight.Bold)
)
@get:JvmName("cairoFontFamily") val cairoFontFamily = CairoFontFamily

/**
 * Only Normal and Bold are declared, so a request for any other weight is served from one of these
 * two.
 */
val SpaceGroteskFontFamily = FontFamily(
    Font(R.font.space_grotesk, FontWeight.Normal),
    Font(R.font.space_grotesk, FontWeight.Bold)
)

val JetBrainsMonoFontFamily = FontFamily(
    Font(R.font.jetbrains_mono, FontWeight.Normal),
    Font(R.font.jetbrains_mono, FontWeight.Medium)
)
/**
 * Space Grotesk gets no lower-camel alias, so it can be reached only by its capitalised name.
 */
@get:JvmName("jetBrainsMonoFontFamily") val jetBrainsMonoFontFamily = JetBrainsMonoFontFamily

/**
 * Ten roles are set here; displayLarge, displayMedium, headlineLarge, titleLarge and bodySmall
 * keep the Material 3 defaults, including its default font rather than Cairo. Line height runs 4
 * to 8 sp above font size, e.g. displaySmall is 28 sp over 36 sp. Sizes fall from 28 sp to 10 sp,
 * and bodyMedium and labelLarge share 13 sp but differ in weight and line height.
 */
val MontageTypography = Typography(
    displaySmall = TextStyle(
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = CairoFontFamily,
        lineHeight = 36.sp
    ),
    headlineMedium = TextStyle(
        fontSize = 22.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = CairoFontFamily,
        lineHeight = 30.sp
    ),
    headlineSmall = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = CairoFontFamily,
        lineHeight = 26.sp
    ),
    titleMedium = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = CairoFontFamily,
        lineHeight = 22.sp
    ),
    titleSmall = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = CairoFontFamily,
        lineHeight = 20.sp
    ),
    bodyLarge = TextStyle(
        fontSize = 15.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = CairoFontFamily,
        lineHeight = 22.sp
    ),
    bodyMedium = TextStyle(
        fontSize = 13.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = CairoFontFamily,
        lineHeight = 19.sp
    ),
    labelLarge = TextStyle(
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = CairoFontFamily,
        lineHeight = 18.sp
    ),
    labelMedium = TextStyle(
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = CairoFontFamily,
        lineHeight = 15.sp
    ),
    labelSmall = TextStyle(
        fontSize = 10.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = JetBrainsMonoFontFamily,
        lineHeight = 14.sp
    )
)
