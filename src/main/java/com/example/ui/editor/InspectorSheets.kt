/*
 * Renders the editor's bottom inspector sheet, three dialogs (save as template, timeline JSON,
 * export progress) and two helpers that open or share an exported MP4. Every control here is
 * stateless: it reads the current value from the clip or project passed in and sends the full new
 * set of values through a callback, so nothing on screen changes until the caller passes back an
 * updated clip or project. The active InspectorTab chooses which section is drawn inside one
 * scrollable Surface. Small chip composables at the end hold the per-item click logic used by the
 * lazy rows. The save dialog is the only composable that keeps its own editable state.
 */
package com.example.ui.editor

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.PlayCircleOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import com.example.data.model.AspectRatioPreset
import com.example.data.model.ClipFilters
import com.example.data.model.TemplateCategory
import com.example.data.model.TextAnimationType
import com.example.data.model.TextStyleConfig
import com.example.data.model.TimelineClip
import com.example.data.model.TimelineMapper
import com.example.data.model.TransitionType
import com.example.data.model.VideoProject
import com.example.ui.theme.deckSurface
import com.example.ui.theme.electricTeal
import com.example.ui.theme.errorCrimson
import com.example.ui.theme.jetBrainsMonoFontFamily
import com.example.ui.theme.obsidianBg
import com.example.ui.theme.studioSurface
import com.example.ui.theme.successMint
import com.example.ui.theme.trackBorder
import com.example.viewmodel.ExportUiState
import com.example.viewmodel.InspectorTab
import java.util.Locale

// ─────────────────────────────────────────────────────────────────────────────
// Contextual inspector content (Text / Filters / transitions / audio / export)
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun ContextualInspectorPanel(
    activeTab: InspectorTab,
    clip: TimelineClip?,
    project: VideoProject,
    onClose: () -> Unit,
    onUpdateText: (String, TextStyleConfig, TextAnimationType, Float) -> Unit,
    onAddNewText: () -> Unit,
    onUpdateFilters: (ClipFilters) -> Unit,
    onUpdateTransitions: (TransitionType, TransitionType, Float) -> Unit,
    onUpdateAudio: (Float, Float, Float) -> Unit,
    onPickSystemAudio: () -> Unit,
    onAddPresetAudio: (String) -> Unit,
    onChangeAspectRatio: (AspectRatioPreset) -> Unit,
    onUpdateWatermark: (Boolean, String) -> Unit,
    onInspectJson: () -> Unit
) {
    // With NONE the function returns before composing the Surface, so the sheet takes no space at
    // all rather than drawing an empty panel.
    if (activeTab == InspectorTab.NONE) return

    // The border and the Surface shape use the same top-only rounded corners, so the outline
    // follows the rounded top edge and the bottom edge stays square.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, trackBorder, RoundedCornerShape(topStart = 18.dp, topEnd = 18.dp)),
        shape = RoundedCornerShape(topStart = 18.dp, topEnd = 18.dp),
        color = deckSurface
    ) {
        // Content taller than 260dp scrolls inside the sheet. Padding comes after verticalScroll
        // in the chain, so it sits inside the scrolling area and scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 260.dp)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // The else branch gives an empty title to any tab not listed. NONE never gets here
                // because of the early return above.
                val headerTitle = when (activeTab) {
                    InspectorTab.TEXT -> "النصوص والرسوم المتحركة (Cairo)"
                    InspectorTab.FILTERS -> "المؤثرات البصرية والألوان"
                    InspectorTab.TRANSITIONS -> "الانتقالات بين المقاطع"
                    InspectorTab.AUDIO -> "الصوت والموسيقى الخلفية"
                    InspectorTab.EXPORT_SETTINGS -> "إعدادات الأبعاد والعلامة المائية"
                    else -> ""
                }
                Text(headerTitle, style = MaterialTheme.typography.titleSmall, color = electricTeal, fontWeight = FontWeight.Bold)
                // The close button only calls onClose; hiding the sheet depends on the caller
                // changing activeTab.
                IconButton(onClick = onClose, modifier = Modifier.size(36.dp), content = closeSheetIcon)
            }

            // Every branch builds its values from clip and project as they were at this
            // composition, and each callback sends all of its values again, not only the one that
            // changed.
            when (activeTab) {
                InspectorTab.TEXT -> {
                    // The text editor appears when the clip has text, or when its mediaKind code
                    // is "text", so a text clip whose text has been cleared can still be edited. A
                    // null clip, or a non-text clip with empty text, gets the add button instead.
                    // The text field is controlled by clip.textContent, so a typed character only
                    // appears after the caller stores it and recomposes.
                    if (clip != null && (clip.textContent.isNotEmpty() || clip.mediaKind.code == "text")) {
                        // Editor
                        OutlinedTextField(
                            value = clip.textContent,
                            onValueChange = { onUpdateText(it, clip.textStyle, clip.textAnimation, clip.transform.y) },
                            modifier = Modifier.fillMaxWidth(),
                            label = textContentLabel,
                            singleLine = true
                        )

                        // Text animation presets
                        androidx.compose.foundation.lazy.LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // One chip is drawn for each TextAnimationType entry, in declaration
                            // order. The chip gets the whole clip so that a tap can resend the
                            // current text, style and y together with the new animation.
                            items(TextAnimationType.entries) { anim ->
                            TextAnimationChip(anim, clip, onUpdateText)

                            }
                        }

                        // Color configuration
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The swatch row marks the current color and replaces it with the
                            // tapped one. Each tap changes only colorHex and leaves size and
                            // position as they are.
                            Text("اللون:", style = MaterialTheme.typography.labelMedium)
                            // These literals go straight to parseColor on every recomposition.
                            // Only use formats parseColor accepts here, or it will throw during
                            // composition.
                            val swatches = listOf("#FFFFFF", "#00E5C4", "#FFB020", "#FF5C39", "#A855F7", "#22C55E")
                            // Each swatch becomes a fixed 28dp circle. The list is created again
                            // on every recomposition.
                            for (hex in swatches) {
                                // The comparison ignores case, so a stored "#00e5c4" still
                                // highlights the "#00E5C4" swatch. A stored color that is not in
                                // the list highlights no swatch.
                                val isActive = clip.textStyle.colorHex.equals(hex, ignoreCase = true)
                                // The modifier order matters here: clip happens before background
                                // and clickable, so both the fill and the touch ripple stay inside
                                // the circle. The active swatch gets a 2.5dp teal ring and the
                                // others get a 1dp gray ring.
                                Box(
                                    modifier = Modifier
                                        .size(28.dp)
                                        .clip(CircleShape)
                                        .background(Color(android.graphics.Color.parseColor(hex)))
                                        .border(
                                            width = if (isActive) 2.5.dp else 1.dp,
                                            color = if (isActive) electricTeal else Color.Gray,
                                            CircleShape
                                        )
                                        .clickable {
                                            // copy() changes only colorHex, so font size and any
                                            // other style fields carry over unchanged.
                                            onUpdateText(clip.textContent, clip.textStyle.copy(colorHex = hex), clip.textAnimation, clip.transform.y)
                                        }
                                )
                            }
                        }

                        // Slider to tune text size and vertical Y position
                        InspectorSlider(
                            label = "حجم الخط (${clip.textStyle.sizeSp})",
                            value = clip.textStyle.sizeSp.toFloat(),
                            range = 20f..80f,
                            onValueChange = { onUpdateText(clip.textContent, clip.textStyle.copy(sizeSp = it.toInt()), clip.textAnimation, clip.transform.y) }
                        )

                        // The y value goes to onUpdateText exactly as the slider reports it,
                        // within 0.15..0.88. The size slider above converts with toInt, which
                        // truncates, so a drag to 47.9 stores 47. In both sliders a stored value
                        // outside the range is drawn at the nearest end and is not rewritten until
                        // the user drags.
                        InspectorSlider(
                            label = "الموضع العمودي",
                            value = clip.transform.y,
                            range = 0.15f..0.88f,
                            onValueChange = { onUpdateText(clip.textContent, clip.textStyle, clip.textAnimation, it) }
                        )
                    } else {
                        // No text clip selected, show init button
                        Button(
                            onClick = onAddNewText,
                            modifier = Modifier.fillMaxWidth(),
                            content = addTextLayerButtonContent
                        )
                    }
                }

                // Filters need a selected clip. Without one the tab shows only a hint, with no
                // presets or sliders.
                InspectorTab.FILTERS -> {
                    if (clip == null) {
                        Text("اختر مقطع فيديو أو صورة من الخط الزمني لتعديل الألوان.", style = MaterialTheme.typography.bodyMedium)
                    } else {
                        // f is fixed for this composition. Each slider copies it with one field
                        // changed, so the other two fields keep the values they had when the panel
                        // was last composed.
                        val f = clip.filters
                        // Presets
                        androidx.compose.foundation.lazy.LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Arguments: brightness, contrast, saturation
                            val presets = listOf(
                                Pair("طبيعي", ClipFilters(1.0f, 1.0f, 1.0f)),
                                Pair("سينمائي", ClipFilters(1.06f, 1.22f, 1.15f)),
                                Pair("نيون", ClipFilters(1.1f, 1.25f, 1.6f)),
                                Pair("أبيض وأسود", ClipFilters(1.05f, 1.3f, 0.0f))
                            )
                            // Each preset replaces all three values at once. All preset values
                            // fall inside the slider ranges below (brightness 1.0 to 1.1, contrast
                            // 1.0 to 1.3, saturation 0.0 to 1.6), so applying a preset never
                            // pushes a thumb to a clamped end.
                            items(presets) { preset ->
                            FilterPresetChip(preset, onUpdateFilters)

                            }
                        }

                        // Sliders tuning raw color grading
                        InspectorSlider(
                            label = "السطوع (${String.format(Locale.US, "%.2f", f.brightness)})",
                            value = f.brightness,
                            range = 0.5f..1.6f,
                            onValueChange = { onUpdateFilters(f.copy(brightness = it)) }
                        )
                        // Locale.US keeps the decimal point a dot whatever the device locale is,
                        // so a contrast of 1.22 is labeled "1.22" and not "1,22".
                        InspectorSlider(
                            label = "التباين (${String.format(Locale.US, "%.2f", f.contrast)})",
                            value = f.contrast,
                            range = 0.5f..1.8f,
                            onValueChange = { onUpdateFilters(f.copy(contrast = it)) }
                        )
                        // A saturation of 0.0 gives the fully desaturated preset. The range goes
                        // up to 2.0, which is wider than the other two sliders.
                        InspectorSlider(
                            label = "التشبع (${String.format(Locale.US, "%.2f", f.saturation)})",
                            value = f.saturation,
                            range = 0.0f..2.0f,
                            onValueChange = { onUpdateFilters(f.copy(saturation = it)) }
                        )
                    }
                }

                // Transitions also need a selected clip. The two chip rows edit the entry type and
                // the exit type separately, and the slider below edits the duration.
                InspectorTab.TRANSITIONS -> {
                    if (clip == null) {
                        Text("اختر مقطعاً من الخط الزمني لإضافة انتقال دخول أو خروج.", style = MaterialTheme.typography.bodyMedium)
                    } else {
                        Text("انتقال الدخول:", style = MaterialTheme.typography.labelLarge)
                        androidx.compose.foundation.lazy.LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // These are entry chips: isIn defaults to true, so a tap replaces only
                            // transitionIn.type and keeps the exit type.
                            items(TransitionType.entries) { type ->
                            TransitionChip(type, clip, onUpdateTransitions)

                            }
                        }

                        Text("انتقال الخروج:", style = MaterialTheme.typography.labelLarge)
                        androidx.compose.foundation.lazy.LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // isIn = false makes these chips read and replace the exit side. The
                            // duration slider below only changes the duration and keeps both types
                            // that are currently set.
                            items(TransitionType.entries) { type ->
                            TransitionChip(type, clip, onUpdateTransitions, isIn = false)

                            }
                        }

                        // This one duration is read from the entry transition, but the view model
                        // writes it to both entry and exit; a chip tap likewise sends its own
                        // side's duration for both.
                        InspectorSlider(
                            label = "مدة الانتقال (${String.format(Locale.US, "%.2fs", clip.transitionIn.durationSec)})",
                            value = clip.transitionIn.durationSec,
                            range = 0.2f..1.5f,
                            onValueChange = { onUpdateTransitions(clip.transitionIn.type, clip.transitionOut.type, it) }
                        )
                    }
                }

                // The import button and the preset chips appear even when no clip is selected. The
                // volume and fade sliders need a clip.
                InspectorTab.AUDIO -> {
                    // Import button
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // weight(1f) on the only child makes the import button fill the row's
                        // width.
                        Button(
                            onClick = onPickSystemAudio,
                            modifier = Modifier.weight(1f),
                            content = audioImportButtonContent
                        )
                    }

                    // Audio presets list
                    androidx.compose.foundation.lazy.LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The list is built inside the LazyRow content lambda, so it is created
                        // again whenever that lambda runs.
                        val audioPresets = listOf("موسيقى سينمائية", "إيقاع ريلز حماسي", "مؤثر Whoosh", "موسيقى لو-فاي")
                        // Each chip sends its own display string to onAddPresetAudio, so the
                        // caller receives the label text itself.
                        items(audioPresets) { dummyPreset ->
                        AudioPresetChip(dummyPreset, onAddPresetAudio)

                        }
                    }

                    // All three sliders call onUpdateAudio with volume, fadeIn and fadeOut in that
                    // order, resending the two values that did not change.
                    if (clip != null) {
                        // The label shows volume × 100 truncated to an integer: 0.85 gives 85%,
                        // and the top of the range, 1.2, gives 120%.
                        InspectorSlider(
                            label = "مستوى الصوت (${(clip.volume * 100).toInt()}%)",
                            value = clip.volume,
                            range = 0.0f..1.2f,
                            onValueChange = { onUpdateAudio(it, clip.fadeInSec, clip.fadeOutSec) }
                        )

                        // One decimal place is used with Locale.US, so a fade-in of 1.25 displays
                        // as "1.2s" or "1.3s" depending on String.format's rounding of the float.
                        InspectorSlider(
                            label = "تلاشي الدخول (${String.format(Locale.US, "%.1fs", clip.fadeInSec)})",
                            value = clip.fadeInSec,
                            range = 0.0f..3.0f,
                            onValueChange = { onUpdateAudio(clip.volume, it, clip.fadeOutSec) }
                        )

                        // The fade-out range matches the fade-in range. The two fades are sent
                        // independently of each other and of the clip length.
                        InspectorSlider(
                            label = "تلاشي الخروج (${String.format(Locale.US, "%.1fs", clip.fadeOutSec)})",
                            value = clip.fadeOutSec,
                            range = 0.0f..3.0f,
                            onValueChange = { onUpdateAudio(clip.volume, clip.fadeInSec, it) }
                        )
                    }
                }

                // This tab reads and writes the project only, so it works with or without a
                // selected clip.
                InspectorTab.EXPORT_SETTINGS -> {
                    Text("نسبة الأبعاد:", style = MaterialTheme.typography.labelLarge)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // There is one chip per AspectRatioPreset. Selection compares the stored
                        // aspectRatio string with each preset's code, so a stored value that
                        // matches no code leaves every chip unselected. A tap passes the enum
                        // itself to the callback.
                        AspectRatioPreset.entries.forEach { preset ->
                            FilterChip(
                                selected = project.aspectRatio == preset.code,
                                onClick = { onChangeAspectRatio(preset) },
                                label = { Text(preset.code) }
                            )
                        }
                    }

                    // The switch row lines up the label and the Switch at opposite ends.
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text("تفعيل العلامة المائية (Watermark)", style = MaterialTheme.typography.bodyMedium)
                        // The current watermarkText goes along with the new flag, so turning the
                        // watermark off and on again keeps the text.
                        Switch(
                            checked = project.watermarkEnabled,
                            onCheckedChange = { onUpdateWatermark(it, project.watermarkText) }
                        )
                    }

                    // The text field only exists while the watermark is enabled.
                    if (project.watermarkEnabled) {
                        // take(40) truncates, so pasting 55 characters keeps the first 40. The
                        // flag is always sent as true, since this field is only composed while the
                        // watermark is enabled.
                        OutlinedTextField(
                            value = project.watermarkText,
                            onValueChange = { onUpdateWatermark(true, it.take(40)) },
                            modifier = Modifier.fillMaxWidth(),
                            label = watermarkTextLabel,
                            singleLine = true
                        )
                    }

                    // The button only calls onInspectJson; this panel does not open any dialog
                    // itself.
                    OutlinedButton(
                        onClick = onInspectJson,
                        modifier = Modifier.fillMaxWidth(),
                        content = showTimelineJsonButtonContent
                    )
                }
                else -> {}
            }
        }
    }
}

/**
 * A labeled slider shared by every section. The caller builds the label text and the new value
 * goes straight to onValueChange.
 */
@Composable
private fun InspectorSlider(
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    onValueChange: (Float) -> Unit
) {
    // The label sits directly above the slider in a plain Column.
    Column(Modifier) {
        // The label uses onSurfaceVariant, which sets it apart from the teal header.
        Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Clamping only affects where the thumb is drawn. A saturation of 2.4 with range 0..2
        // draws the thumb at 2.0 while the caller's label still reads 2.40.
        Slider(
            value = value.coerceIn(range.start, range.endInclusive),
            onValueChange = onValueChange,
            valueRange = range,
            colors = SliderDefaults.colors(thumbColor = electricTeal, activeTrackColor = electricTeal)
        )
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// SAVE AS REUSABLE TEMPLATE DIALOG
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun SaveAsTemplateDialog(
    defaultTitle: String,
    onDismiss: () -> Unit,
    onSave: (String, TemplateCategory, String) -> Unit
) {
    // remember has no key, so these three values are set only on the first composition. If
    // defaultTitle changes while the dialog is open, the name field is not reset.
    var templateName by remember { mutableStateOf("$defaultTitle - قالب") }
    // SOCIAL is selected at first, until a category chip is tapped.
    var templateCategory by remember { mutableStateOf(TemplateCategory.SOCIAL) }
    // The description starts with fixed text that the user can edit or replace.
    var templateDescription by remember { mutableStateOf("قالب مخصص قابل لإعادة الاستعمال مع حقول ذكية") }

    // The confirm button sends the current name, category and description as they are. Dismissing
    // does not reset them, but a new composition of the dialog starts again from the defaults.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = { onSave(templateName, templateCategory, templateDescription) }, content = saveToMyTemplatesButtonContent)
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = cancelButtonContent)
        },
        title = saveTemplateTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The name is cut to 100 characters as it is typed or pasted.
                OutlinedTextField(
                    value = templateName,
                    onValueChange = { templateName = it.take(100) },
                    label = templateNameLabel,
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
                // The description is cut to 300 characters. maxLines = 2 limits how many lines
                // show, not how long the text can be.
                OutlinedTextField(
                    value = templateDescription,
                    onValueChange = { templateDescription = it.take(300) },
                    label = shortDescriptionLabel,
                    modifier = Modifier.fillMaxWidth(),
                    maxLines = 2
                )
                // The category row below is the only way to change templateCategory.
                Text("تصنيف القالب:", style = MaterialTheme.typography.labelLarge)
                // The category row scrolls sideways when the chips are wider than the dialog.
                androidx.compose.foundation.lazy.LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each chip's lambda writes the tapped category into templateCategory, and the
                    // recomposition that follows moves the selection.
                    items(TemplateCategory.entries) { cat ->
                    TemplateCategoryChip(cat, templateCategory) { templateCategory = it }

                    }
                }
            }
        },
        containerColor = studioSurface
    )
}

// ─────────────────────────────────────────────────────────────────────────────
// JSON VIEW DIALOG
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun TimelineJsonDialog(project: VideoProject, onDismiss: () -> Unit) {
    // The JSON is built again only when project stops being equal to the previous key, so
    // recompositions for the copied flag do not serialize the timeline again.
    val canonicalJson = remember(project) { TimelineMapper.toCanonicalTimelineJson(project) }
    // The clipboard manager comes from the composition, which is why it is read here and not
    // inside the click lambda.
    val clipboardManager = LocalClipboardManager.current
    // Once set, copied stays true while the dialog stays composed, even if project changes and new
    // JSON is shown.
    var copied by remember { mutableStateOf(false) }

    // Dismissing through the back button, a tap outside or Close all call the same onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = { clipboardManager.setText(AnnotatedString(canonicalJson)).also { copied = true } }) {
                // The label changes after the first copy and does not change back.
                Text(if (copied) "تم النسخ ✓" else "نسخ JSON")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = closeButtonContent)
        },
        title = timelineJsonSpecTitle,
        text = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 360.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(obsidianBg)
                    .verticalScroll(rememberScrollState())
                    .padding(12.dp)
            ) {
                // The JSON shows as a single Text in an 11sp monospace font, inside a box that
                // scrolls once the text is taller than 360dp.
                Text(
                    text = canonicalJson,
                    color = electricTeal,
                    fontSize = 11.sp,
                    fontFamily = jetBrainsMonoFontFamily
                )
            }
        },
        containerColor = studioSurface
    )
}

// ─────────────────────────────────────────────────────────────────────────────
// EXPORT PROGRESS DIALOG
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun ExportProgressDialog(
    exportState: ExportUiState,
    onDismiss: () -> Unit
) {
    // The dialog shows while an export is running, and after it ends with a result URI or an error
    // text. When all three are absent, nothing is composed.
    if (!exportState.running && exportState.outputUri == null && exportState.errorText == null) return
    // The context is read here so that the play and share lambdas can start activities.
    val context = LocalContext.current

    // While running is true, dismiss requests are ignored, so back presses and outside taps cannot
    // close the dialog during an export.
    AlertDialog(
        onDismissRequest = { if (!exportState.running) onDismiss() },
        confirmButton = {
            if (!exportState.running) {
                // The Done button exists only after the export stops, which matches the dismiss
                // rule above.
                TextButton(onClick = onDismiss, content = doneButtonContent)
            }
        },
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon, its tint and the title use the same order of checks.
                Icon(
                    imageVector = when {
                        // The error check comes first, so if errorText and outputUri are both set,
                        // the dialog shows the failure state.
                        exportState.errorText != null -> Icons.Rounded.ErrorOutline
                        exportState.outputUri != null -> Icons.Rounded.CheckCircle
                        else -> Icons.Rounded.PlayCircleOutline
                    },
                    contentDescription = null,
                    tint = when {
                        // The tint follows the icon: crimson for an error, mint for success, teal
                        // while running.
                        exportState.errorText != null -> errorCrimson
                        // Success shows only when there is a URI and no error text.
                        exportState.outputUri != null -> successMint
                        else -> electricTeal
                    }
                )
                // The spacer puts an 8dp gap between the icon and the title text.
                Spacer(Modifier.width(8.dp))
                // The title uses the same error-then-URI order of checks.
                Text(
                    when {
                        // The failure title is shown whenever errorText is present, whatever the
                        // other fields hold.
                        exportState.errorText != null -> "تعذر التصدير"
                        // The completion title needs a URI and no error.
                        exportState.outputUri != null -> "اكتمل تصدير MP4"
                        else -> "جاري تصدير MP4..."
                    }
                )
            }
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // An error message replaces the stage text completely and is shown in crimson.
                Text(
                    text = exportState.errorText ?: exportState.stageText,
                    color = if (exportState.errorText != null) errorCrimson else Color.White,
                    style = MaterialTheme.typography.bodyMedium
                )
                // The progress bar shows while running and after success, and is hidden after a
                // failure.
                if (exportState.running || exportState.outputUri != null) {
                    // progress is treated as a percentage and clamped: 150 gives a full bar and -5
                    // gives an empty one. The number below shows the raw value without clamping.
                    LinearProgressIndicator(
                        progress = { (exportState.progress / 100f).coerceIn(0f, 1f) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(8.dp)
                            .clip(RoundedCornerShape(4.dp)),
                        color = if (exportState.outputUri != null) successMint else electricTeal,
                        trackColor = deckSurface
                    )
                    // The raw progress value is printed with a percent sign, so 150 shows as
                    // "150%" even though the bar is full.
                    Text(
                        text = "${exportState.progress}%",
                        color = electricTeal,
                        fontWeight = FontWeight.Bold,
                        fontFamily = jetBrainsMonoFontFamily
                    )
                }
                // The play and share buttons appear only when a result URI exists.
                if (exportState.outputUri != null) {
                    // Each of the two buttons gets weight 1f, so they split the row evenly.
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // The URI string is passed to playVideo, which parses it.
                        Button(
                            onClick = { playVideo(context, exportState.outputUri) },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(containerColor = electricTeal),
                            content = playButtonContent
                        )
                        // Sharing goes through the same URI string, opened in a chooser.
                        OutlinedButton(
                            onClick = { shareVideo(context, exportState.outputUri) },
                            modifier = Modifier.weight(1f),
                            content = shareButtonContent
                        )
                    }
                }
            }
        },
        containerColor = studioSurface
    )
}

/** Plays the exported video; the Exports tab uses it too. */
internal fun playVideo(context: Context, outputUri: String) {
    // runCatching swallows any exception from parsing or starting the activity, such as no app
    // being able to play video/mp4, so a failed tap does nothing visible.
    runCatching {
        // ACTION_VIEW lets the system pick a player for the URI.
        val intent = Intent(Intent.ACTION_VIEW).apply {
            // Data and type are set in one call because calling setType on its own clears the data
            // URI on Intent, and setData clears the type.
            setDataAndType(Uri.parse(outputUri), "video/mp4")
            // The read grant lets the receiving app open a content URI that belongs to this app.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The intent is started directly, with no chooser, unlike sharing.
        context.startActivity(intent)
    }
}

/** Shares the exported video; the Exports tab uses it too. */
internal fun shareVideo(context: Context, outputUri: String) {
    // As with playback, any failure is swallowed silently.
    runCatching {
        // ACTION_SEND carries the file as a stream extra, not as the intent's data.
        val share = Intent(Intent.ACTION_SEND).apply {
            // The MIME type limits the share targets to apps that accept video/mp4.
            type = "video/mp4"
            // EXTRA_STREAM is the standard key for a shared file URI.
            putExtra(Intent.EXTRA_STREAM, Uri.parse(outputUri))
            // The read grant is needed for the chosen target to open the stream.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // createChooser always shows the app picker with this title, even when a default share
        // target exists.
        context.startActivity(Intent.createChooser(share, "مشاركة الفيديو"))
    }
}

/**
 * One chip per animation type. It is selected when the clip's current animation equals it.
 */
@Composable
private fun TextAnimationChip(
    anim: TextAnimationType,
    clip: TimelineClip,
    onUpdateText: (String, TextStyleConfig, TextAnimationType, Float) -> Unit
) {
    // A tap resends the clip's text, style and y unchanged, with only the animation replaced.
    FilterChip(
        selected = clip.textAnimation == anim,
        onClick = { onUpdateText(clip.textContent, clip.textStyle, anim, clip.transform.y) },
        label = { Text(anim.labelAr, style = MaterialTheme.typography.bodySmall) }
    )
}

/**
 * Draws an entry chip or an exit chip depending on isIn, so the same code serves both rows.
 */
@Composable
private fun TransitionChip(
    type: TransitionType,
    clip: TimelineClip,
    onUpdateTransitions: (TransitionType, TransitionType, Float) -> Unit,
    isIn: Boolean = true
) {
    // The side is chosen once here, and both selection and the tap use it.
    val currentType = if (isIn) clip.transitionIn.type else clip.transitionOut.type
    // With an entry duration of 0.5 and an exit duration of 0.8, an exit chip tap sends 0.8 and an
    // entry chip tap sends 0.5.
    val duration = if (isIn) clip.transitionIn.durationSec else clip.transitionOut.durationSec
    // A tap keeps the other side's current type, so choosing an exit transition never resets the
    // entry one.
    FilterChip(
        selected = currentType == type,
        onClick = {
            if (isIn) onUpdateTransitions(type, clip.transitionOut.type, duration)
            else onUpdateTransitions(clip.transitionIn.type, type, duration)
        },
        label = { Text(type.labelAr, style = MaterialTheme.typography.bodySmall) }
    )
}

/**
 * A Button is used, not a FilterChip, so presets never appear selected, even when the clip's
 * values match one exactly.
 */
@Composable
private fun FilterPresetChip(
    preset: Pair<String, ClipFilters>,
    onUpdateFilters: (ClipFilters) -> Unit
) {
    // A tap sends the preset's ClipFilters whole, replacing all three values.
    Button(
        onClick = { onUpdateFilters(preset.second) },
        colors = ButtonDefaults.buttonColors(containerColor = studioSurface, contentColor = electricTeal)
    ) {
        // The label is the first item of the pair.
        Text(preset.first, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Each chip adds the named preset through the callback. It keeps no selection.
 */
@Composable
private fun AudioPresetChip(
    dummyPreset: String,
    onAddPresetAudio: (String) -> Unit
) {
    // selected is always false, so the chip never shows as chosen, even after the preset is added.
    FilterChip(
        selected = false,
        onClick = { onAddPresetAudio(dummyPreset) },
        label = { Text(dummyPreset, style = MaterialTheme.typography.bodySmall) }
    )
}

/**
 * Selection comes from the caller's selectedCategory, and the chip reports the tapped category
 * back rather than holding its own state.
 */
@Composable
private fun TemplateCategoryChip(
    cat: TemplateCategory,
    selectedCategory: TemplateCategory,
    onSelect: (TemplateCategory) -> Unit
) {
    // A tap calls onSelect even when this category is already selected.
    FilterChip(
        selected = selectedCategory == cat,
        onClick = { onSelect(cat) },
        label = { Text(cat.labelAr, style = MaterialTheme.typography.bodySmall) }
    )
}
