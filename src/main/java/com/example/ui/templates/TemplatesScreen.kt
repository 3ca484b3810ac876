/*
 * Shows a filterable library of video templates and a dialog for customizing one before it is
 * applied. TemplatesScreen merges custom templates (available only while their state is Success)
 * with the built-in ones, filters them by the selected tab and renders a TemplateCard for each.
 * Tapping a card or its button only sets applyTarget, which opens ApplyTemplateDialog. Confirming
 * clears that target and passes the edited title, the chosen ratio and a snapshot of the
 * placeholder values to onApplyTemplate. Media placeholders go through the system photo picker,
 * with pendingLaunchKey routing each result to its field.
 */
package com.example.ui.templates

import android.content.Intent
import android.graphics.Color as AndroidColor
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.PermMedia
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.data.model.AspectRatioPreset
import com.example.data.model.TemplateCategory
import com.example.data.model.VideoTemplate
import com.example.ui.theme.ElectricTeal
import com.example.ui.theme.ObsidianBg
import com.example.ui.theme.StudioSurface
import com.example.ui.theme.TrackBorder
import com.example.ui.theme.AmberGold
import com.example.viewmodel.UiState
import java.util.Locale

/**
 * The data is owned by the caller; the only state kept here is the selected filter tab and the
 * template whose dialog is open.
 */
@Composable
fun TemplatesScreen(
    builtInTemplates: List<VideoTemplate>,
    customTemplatesState: UiState<List<VideoTemplate>>,
    onApplyTemplate: (
        template: VideoTemplate,
        title: String,
        ratio: AspectRatioPreset,
        values: Map<String, String>,
    ) -> Unit,
    onDeleteCustomTemplate: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // This is held with remember, so it lasts across recompositions and starts at ALL whenever the
    // screen enters composition again.
    var selectedTab by remember { mutableStateOf(TemplateFilterTab.ALL) }
    // Null means no dialog is shown; a non-null value makes the block at the end of this function
    // compose ApplyTemplateDialog for that template.
    var applyTarget by remember { mutableStateOf<VideoTemplate?>(null) }
    // Loading and error states both collapse to an empty list, so built-ins still show and the
    // MY_TEMPLATES tab shows the empty card.
    val customList = (customTemplatesState as? UiState.Success)?.data ?: emptyList()

    // Keyed on the tab and both lists, so the filtering reruns only when one of them changes
    // rather than on every recomposition.
    val filtered = remember(selectedTab, builtInTemplates, customList) {
        // Custom templates come first, so under ALL they sit above the built-ins; for example, 2
        // custom and 5 built-in give 7 items with the custom ones at indices 0 and 1.
        val all = customList + builtInTemplates
        when (selectedTab) {
            TemplateFilterTab.ALL -> all
            TemplateFilterTab.MY_TEMPLATES -> customList
            // Categories are matched by their string code, so a template whose category matches
            // none of these codes appears only under ALL, or under MY_TEMPLATES if it is custom.
            TemplateFilterTab.INTRO -> all.filter { it.category == TemplateCategory.INTRO.code }
            TemplateFilterTab.SOCIAL -> all.filter { it.category == TemplateCategory.SOCIAL.code }
            TemplateFilterTab.SLIDESHOW -> all.filter { it.category == TemplateCategory.SLIDESHOW.code }
            TemplateFilterTab.OUTRO -> all.filter { it.category == TemplateCategory.OUTRO.code }
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(ObsidianBg),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The 760dp width cap, together with the parent's TopCenter alignment, keeps the list
        // centered and readable on wide screens.
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 760.dp)
                .fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(
                        text = "مكتبة القوالب الذكية",
                        style = MaterialTheme.typography.headlineMedium,
                        color = MaterialTheme.colorScheme.onBackground,
                    )
                    // Both counts come from the unfiltered lists, so they stay the same when the
                    // tab changes.
                    Text(
                        text = "${builtInTemplates.size} قوالب جاهزة + ${customList.size} قوالب مخصصة بنظام {{placeholders}}",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Chips appear in the enum's declaration order; clicking one replaces
                    // selectedTab, which invalidates the remembered filter.
                    items(TemplateFilterTab.entries) { tab ->
                        FilterChip(
                            selected = selectedTab == tab,
                            onClick = { selectedTab = tab },
                            label = { Text(tab.labelAr) },
                        )
                    }
                }
            }

            if (filtered.isEmpty()) {
                // The empty-state card is a shared composable lambda, so no new content is built
                // here.
                item(content = TemplatesScreenStaticContent.emptyTemplatesCard)
            } else {
                // The key combines the origin flag and the id, so a custom and a built-in template
                // with the same id stay distinct, e.g. "true_a1" and "false_a1". Ids must still be
                // unique within each origin, because LazyColumn rejects duplicate keys.
                items(filtered.size, key = { filtered[it].let { t -> "${t.builtIn}_${t.id}" } }) { index ->
                    val template = filtered[index]
                    // A null onDelete is what hides the delete button, so built-in templates can
                    // never be deleted from this screen.
                    TemplateCard(
                        template = template,
                        onApply = { applyTarget = template },
                        onDelete = if (!template.builtIn) {
                            { onDeleteCustomTemplate(template.id) }
                        } else null,
                    )
                }
            }
        }
    }

    // The dialog's target is cleared before the callback runs, so the dialog closes even if
    // onApplyTemplate navigates away or throws.
    applyTarget?.let { template ->
        ApplyTemplateDialog(
            template = template,
            onDismiss = { applyTarget = null },
            onConfirm = { title, ratio, values ->
                applyTarget = null
                onApplyTemplate(template, title, ratio, values)
            },
        )
    }
}

/**
 * Renders one template as a tappable card: a preview image with a darkening overlay, badges and
 * the title, then the description, placeholder chips and an apply button. Both the card and the
 * button call the same onApply.
 */
@Composable
private fun TemplateCard(
    template: VideoTemplate,
    onApply: () -> Unit,
    onDelete: (() -> Unit)?,
) {
    // parseColor throws on malformed strings such as "teal" or "#12", and runCatching turns that
    // into the ElectricTeal fallback. Remembering by the hex string means each color is parsed
    // only once.
    val accent = remember(template.accentColorHex) {
        runCatching { Color(AndroidColor.parseColor(template.accentColorHex)) }
            .getOrDefault(ElectricTeal)
    }
    // Only the keys "reel" and "cinema" have dedicated drawables; every other key, including an
    // empty one, uses the studio hero image.
    val previewRes = when (template.previewDrawableKey) {
        "reel" -> R.drawable.img_template_reel_1796504166670
        "cinema" -> R.drawable.img_template_cinema_1796504166755
        else -> R.drawable.img_studio_hero_1796504165659
    }

    // clip, border and the Surface shape all use the same 20dp radius, so the ripple and the
    // outline follow the rounded corners.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .border(1.dp, TrackBorder, RoundedCornerShape(20.dp))
            .clickable(onClick = onApply)
            .testTag("template_card_${template.id}"),
        shape = RoundedCornerShape(20.dp),
        color = StudioSurface,
    ) {
        Column {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(132.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Image(
                    painter = painterResource(previewRes),
                    contentDescription = template.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                // This gradient goes from a light black tint at the top to a nearly opaque surface
                // color at the bottom, which keeps the white title drawn over the image legible.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    Color.Black.copy(alpha = 0.20f),
                                    StudioSurface.copy(alpha = 0.95f),
                                ),
                            ),
                        ),
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = accent.copy(alpha = 0.25f),
                        ) {
                            // Built-in templates show their category label from categoryEnum,
                            // while custom ones always show a fixed label whatever their category.
                            Text(
                                text = if (template.builtIn) template.categoryEnum.labelAr else "قالبي المخصص",
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                color = Color.White,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = Color.Black.copy(alpha = 0.55f),
                        ) {
                            // Locale.US keeps Western digits under locales such as Arabic. "%.0f"
                            // rounds, so a ratio of "9:16" and 12.6 seconds render as "9:16 •
                            // 13s".
                            Text(
                                text = "${template.aspectRatio} • ${"%.0fs".format(Locale.US, template.durationSec)}",
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                color = ElectricTeal,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                    // This button is present only for custom templates, because the screen passes
                    // null for built-in ones.
                    if (onDelete != null) {
                        IconButton(
                            onClick = onDelete,
                            modifier = Modifier.size(40.dp),
                            content = TemplatesScreenStaticContent.deleteTemplateIcon,
                        )
                    }
                }
                Text(
                    text = template.title,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
            }

            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The description is limited to two lines and ends with an ellipsis, so long text
                // cannot grow the card.
                Text(
                    template.description,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // The chips only preview the placeholder names; their empty onClick makes them
                // display-only.
                if (template.placeholders.isNotEmpty()) {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(template.placeholders.size) { index ->
                            AssistChip(
                                onClick = {},
                                label = { Text(template.placeholders[index].labelAr) },
                            )
                        }
                    }
                }
                Button(
                    onClick = onApply,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ElectricTeal,
                        contentColor = MaterialTheme.colorScheme.onPrimary,
                    ),
                ) {
                    Text("استخدم القالب")
                }
            }
        }
    }
}

/**
 * Lets the user set a project title, an aspect ratio and every placeholder value, then returns
 * them through onConfirm. Its state is created fresh each time the dialog enters composition.
 */
@Composable
private fun ApplyTemplateDialog(
    template: VideoTemplate,
    onDismiss: () -> Unit,
    onConfirm: (
        title: String,
        ratio: AspectRatioPreset,
        values: Map<String, String>,
    ) -> Unit,
) {
    val context = LocalContext.current
    // The title and ratio start from the template's own values, so confirming without edits
    // applies the template's defaults.
    var title by remember { mutableStateOf(template.title) }
    var ratio by remember { mutableStateOf(template.aspectPreset) }
    // The map is seeded with each placeholder's default and keyed on the template id. Because it
    // is a snapshot-state map, editing a value recomposes the fields that read it.
    val values = remember(template.id) {
        mutableStateMapOf<String, String>().apply {
            template.placeholders.forEach { put(it.key, it.defaultValue) }
        }
    }
    // This records which placeholder opened the picker, because the result callback receives only
    // a Uri and needs to know which field it belongs to.
    var pendingLaunchKey by remember { mutableStateOf<String?>(null) }
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri: Uri? ->
        val key = pendingLaunchKey
        // A cancelled pick (null uri) leaves the previous value unchanged; in both cases the
        // pending key is cleared afterward.
        if (uri != null && key != null) {
            // Asking for a persistable read grant lets the stored URI be read after this dialog
            // closes. runCatching ignores providers that refuse persistable grants, and the URI
            // string is stored either way.
            runCatching {
                context.contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION,
                )
            }
            values[key] = uri.toString()
        }
        pendingLaunchKey = null
    }

    // toMap() hands the caller a plain copy, so later edits to the dialog's state map cannot
    // change what onConfirm received.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = { onConfirm(title, ratio, values.toMap()) },
                modifier = Modifier.testTag("apply_template_confirm_button"),
            ) { Text("تطبيق") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("إلغاء") }
        },
        title = {
            Column {
                Text("تخصيص القالب", style = MaterialTheme.typography.headlineSmall)
                Text(
                    template.title,
                    color = ElectricTeal,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it.take(100) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("اسم المشروع") },
                    singleLine = true,
                )
                Text(
                    "نسبة الأبعاد (قالب متجاوب):",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelLarge,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // One chip is shown per AspectRatioPreset entry, labeled with its code;
                    // selecting a chip only changes the local ratio until the user confirms.
                    AspectRatioPreset.entries.forEach { preset ->
                        FilterChip(
                            selected = ratio == preset,
                            onClick = { ratio = preset },
                            label = { Text(preset.code) },
                        )
                    }
                }
                if (template.placeholders.isNotEmpty()) {
                    Text(
                        "الحقول الذكية ({{placeholders}}):",
                        color = AmberGold,
                        style = MaterialTheme.typography.labelLarge,
                    )
                    // A placeholder of type "text" gets a text field. Every other type gets a
                    // picker button, where "video" allows images and videos and any other type
                    // allows images only.
                    template.placeholders.forEach { placeholder ->
                        val current = values[placeholder.key].orEmpty()
                        if (placeholder.type == "text") {
                            OutlinedTextField(
                                value = current,
                                onValueChange = { values[placeholder.key] = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("${placeholder.labelAr}  {{${placeholder.key}}}") },
                                singleLine = true,
                            )
                        } else {
                            // A field counts as picked whenever its value is non-blank, so a
                            // placeholder with a non-blank default already shows the checked state
                            // before anything is chosen.
                            val picked = current.isNotBlank()
                            OutlinedButton(
                                onClick = {
                                    pendingLaunchKey = placeholder.key
                                    picker.launch(
                                        PickVisualMediaRequest(
                                            if (placeholder.type == "video") {
                                                ActivityResultContracts.PickVisualMedia.ImageAndVideo
                                            } else {
                                                ActivityResultContracts.PickVisualMedia.ImageOnly
                                            },
                                        ),
                                    )
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(48.dp),
                                shape = RoundedCornerShape(12.dp),
                            ) {
                                Icon(
                                    if (picked) Icons.Rounded.CheckCircle else Icons.Rounded.PermMedia,
                                    contentDescription = null,
                                    tint = if (picked) ElectricTeal else AmberGold,
                                )
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    if (picked) "تم اختيار ${placeholder.labelAr} ✓"
                                    else "اختر ${placeholder.labelAr} ({{${placeholder.key}}})",
                                )
                            }
                        }
                    }
                }
            }
        },
        containerColor = StudioSurface,
    )
}
