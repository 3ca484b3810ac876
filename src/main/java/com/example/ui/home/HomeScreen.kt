/*
 * Renders the project hub: a header with an optional sign-out button, a hero banner with create
 * and template actions, three count cards, and a project list driven by a loading, error or
 * success state. All data comes in as parameters, and every user action goes back out through the
 * callbacks; the only state kept here is which dialog is open. Creating a project goes from the
 * banner button to CreateProjectDialog and then to onCreateProject. Deleting goes from a
 * ProjectCard's delete button to a confirmation AlertDialog, and only after confirmation to
 * onDeleteProject with the project id.
 */
package com.example.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Logout
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.VideoLibrary
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.data.model.AspectRatioPreset
import com.example.data.model.VideoProject
import com.example.ui.theme.amberGold
import com.example.ui.theme.cineCoral
import com.example.ui.theme.deckSurface
import com.example.ui.theme.electricTeal
import com.example.ui.theme.jetBrainsMonoFontFamily
import com.example.ui.theme.obsidianBg
import com.example.ui.theme.studioSurface
import com.example.ui.theme.trackBorder
import com.example.viewmodel.UiState
import java.util.Locale

// -----------------------------------------------------------------
// Project Hub
// -----------------------------------------------------------------

@Composable
fun HomeScreen(
    projectsState: UiState<List<VideoProject>>,
    templateCount: Int,
    mp4Count: Int,
    userName: String?,
    onCreateProject: (title: String, ratio: AspectRatioPreset) -> Unit,
    onOpenProject: (VideoProject) -> Unit,
    onDeleteProject: (String) -> Unit,
    onGoToTemplates: () -> Unit,
    onSignOut: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Opens CreateProjectDialog below. Only the banner button sets it to true, and both the
    // dismiss and confirm paths reset it to false.
    var showCreateDialog by remember { mutableStateOf(false) }
    // A non-null value shows the delete confirmation dialog for that project. ProjectCard's delete
    // action sets it, and confirming or dismissing clears it. Keeping the project itself, not just
    // its id, lets the dialog show the title.
    var projectToDelete by remember { mutableStateOf<VideoProject?>(null) }

    // Fills the screen with the background colour and pins the content column to the top centre.
    // Once the 760dp width cap takes effect, the list sits centred on wide screens.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(obsidianBg),
        contentAlignment = Alignment.TopCenter
    ) {
        // Items are emitted in a fixed order: header, hero banner, stats row, section title, and
        // then whatever the projects state adds. The 16dp spacing applies between every pair of
        // these items.
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 760.dp)
                .fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Header with sign out
            item {
                // SpaceBetween pushes the title block to the start edge and the sign-out button to
                // the end edge.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Column {
                        Text(
                            text = stringResource(R.string.app_name),
                            style = MaterialTheme.typography.headlineMedium,
                            color = MaterialTheme.colorScheme.onBackground
                        )
                        // A null, empty or whitespace-only userName falls back to the tagline
                        // string resource. Otherwise the name is placed into the greeting. For
                        // example, null gives the tagline, "  " gives the tagline, and "Sara"
                        // gives the greeting with "Sara".
                        Text(
                            text = if (userName.isNullOrBlank()) stringResource(R.string.studio_tagline) else "أهلاً، $userName",
                            color = electricTeal,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    // The default for onSignOut is null, so callers that pass no callback get no
                    // button at all, not a button that does nothing.
                    if (onSignOut != null) {
                        // The clip to CircleShape comes before background, so the surface colour
                        // is drawn as a circle behind the icon.
                        IconButton(
                            onClick = onSignOut,
                            modifier = Modifier
                                .size(48.dp)
                                .clip(CircleShape)
                                .background(deckSurface)
                                .testTag("sign_out_button")
                        ) {
                            Icon(Icons.Rounded.Logout, "Sign out", tint = MaterialTheme.colorScheme.onSurface)
                        }
                    }
                }
            }

            // Cinematic hero banner
            item {
                // The border and the card shape both use 22dp corners, so the outline follows the
                // card's rounded edge.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .border(1.dp, trackBorder, RoundedCornerShape(22.dp)),
                    shape = RoundedCornerShape(22.dp),
                    colors = CardDefaults.cardColors(containerColor = studioSurface)
                ) {
                    // Box stacks its children in order: the photo first, then the gradient scrim
                    // over it, then the text and buttons on top.
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                        // Crop scales the image to fill the full width at 190dp height and trims
                        // the overflow instead of letterboxing. The null contentDescription leaves
                        // the picture out of accessibility announcements.
                        Image(
                            painter = painterResource(R.drawable.img_studio_hero_1796504165659),
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(190.dp),
                            contentScale = ContentScale.Crop
                        )
                        // Has the same width and 190dp height as the image, so the scrim covers
                        // exactly the photo area. Its opacity falls from 0.92 to 0.35 across the
                        // width, keeping the overlaid text readable while the photo shows through.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(190.dp)
                                .background(
                                    Brush.horizontalGradient(
                                        listOf(
                                            obsidianBg.copy(alpha = 0.92f),
                                            obsidianBg.copy(alpha = 0.65f),
                                            obsidianBg.copy(alpha = 0.35f)
                                        )
                                    )
                                )
                        )
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(20.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            // RoundedCornerShape(50) takes a percentage, so the corners are half
                            // the height and the badge becomes a pill.
                            Surface(
                                shape = RoundedCornerShape(50),
                                color = electricTeal.copy(alpha = 0.20f)
                            ) {
                                Row(
                                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                                ) {
                                    Icon(
                                        Icons.Rounded.AutoAwesome,
                                        null,
                                        modifier = Modifier.size(14.dp),
                                        tint = electricTeal
                                    )
                                    Text(
                                        text = "استوديو نسق",
                                        style = MaterialTheme.typography.labelMedium,
                                        color = electricTeal,
                                        fontWeight = FontWeight.Bold,
                                        fontFamily = jetBrainsMonoFontFamily
                                    )
                                }
                            }
                            Text(
                                text = "ابدأ مونتاجك الجديد",
                                color = Color.White,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.headlineSmall
                            )
                            Text(
                                text = "فيديو، نصوص متحركة، مؤثرات وانتقالات، وتصدير MP4 مباشر.",
                                color = Color.White.copy(alpha = 0.85f),
                                style = MaterialTheme.typography.bodyMedium
                            )
                            Row(
                                modifier = Modifier.padding(top = 4.dp),
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // Only opens the dialog. The project is created later, when the
                                // dialog's confirm action calls onCreateProject.
                                Button(
                                    onClick = { showCreateDialog = true },
                                    modifier = Modifier
                                        .height(48.dp)
                                        .testTag("new_project_button"),
                                    shape = RoundedCornerShape(14.dp),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = electricTeal,
                                        contentColor = MaterialTheme.colorScheme.onPrimary
                                    )
                                ) {
                                    Icon(Icons.Rounded.Add, null, Modifier.size(20.dp))
                                    Spacer(Modifier.width(6.dp))
                                    Text("مشروع جديد")
                                }
                                // Navigation is handed to the caller through onGoToTemplates; this
                                // screen keeps no state for it.
                                OutlinedButton(
                                    onClick = onGoToTemplates,
                                    modifier = Modifier
                                        .height(48.dp)
                                        .testTag("browse_templates_button"),
                                    shape = RoundedCornerShape(14.dp)
                                ) {
                                    Icon(
                                        Icons.Rounded.AutoAwesome,
                                        null,
                                        modifier = Modifier.size(18.dp),
                                        tint = amberGold
                                    )
                                    Spacer(Modifier.width(6.dp))
                                    // The template count is built into the button label here and
                                    // is also shown in the stats row.
                                    Text(
                                        text = "القوالب ($templateCount)",
                                        color = Color.White
                                    )
                                }
                            }
                        }
                    }
                }
            }

            item {
                // Only a Success state has a list to count; Loading and Error both fall back to 0.
                // For example, a Success holding 4 projects shows "4", and the same screen while
                // loading shows "0".
                val projectCount = (projectsState as? UiState.Success)?.data?.size ?: 0
                // Each card gets weight(1f), so the three cards split the row width equally after
                // the two 10dp gaps.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // The label is the same text as the section title below.
                    StudioStatCard(
                        label = "مشاريعي",
                        value = "$projectCount",
                        color = electricTeal,
                        modifier = Modifier.weight(1f)
                    )
                    StudioStatCard(
                        label = "القوالب",
                        value = "$templateCount",
                        color = amberGold,
                        modifier = Modifier.weight(1f)
                    )
                    StudioStatCard(
                        label = "تصدير MP4",
                        value = "$mp4Count",
                        color = cineCoral,
                        modifier = Modifier.weight(1f)
                    )
                }
            }

            // Section header
            item {
                // This section title is always emitted, whatever the state, so the state-dependent
                // panels always appear beneath it.
                Text(
                    text = "مشاريعي",
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )
            }

            // Each branch adds its own items to the lazy list. Smart casting on projectsState
            // gives access to message in the Error branch and data in the Success branch.
            when (projectsState) {
                is UiState.Loading -> item(content = loadingIndicator)

                is UiState.Error -> item {
                    // The error surface uses the theme error colour at 14% opacity as a tinted
                    // background, with the full error colour for the message text.
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        color = MaterialTheme.colorScheme.error.copy(alpha = 0.14f)
                    ) {
                        Text(
                            text = projectsState.message,
                            modifier = Modifier.padding(16.dp),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }

                is UiState.Success -> {
                    // An empty success list shows one empty-state panel instead of zero items, so
                    // the section is never left blank after loading.
                    val projects = projectsState.data
                    if (projects.isEmpty()) {
                        item(content = emptyProjectsCard)
                    } else {
                        // Keying by id keeps each card's identity stable when projects are added,
                        // removed or reordered. The ids must be unique within the list, because
                        // LazyColumn rejects duplicate keys.
                        items(projects, key = { it.id }) { project ->
                            ProjectCard(
                                project = project,
                                onOpen = { onOpenProject(project) },
                                onDelete = { projectToDelete = project }
                            )
                        }
                    }
                }
            }
        }
    }

    // Declared after the Box instead of inside it. AlertDialog shows in its own window, so its
    // position in this function does not affect the layout.
    if (showCreateDialog) {
        // onConfirm closes the dialog first and then forwards the title and ratio. Because the
        // dialog then leaves the composition, its fields start over the next time it opens.
        CreateProjectDialog(
            onDismiss = { showCreateDialog = false },
            onConfirm = { title, ratio ->
                showCreateDialog = false
                onCreateProject(title, ratio)
            }
        )
    }

    // let captures the pending project, so the dialog text and the confirm action both refer to
    // the same project. Tapping outside, pressing back or choosing cancel just clears the
    // selection without calling onDeleteProject.
    projectToDelete?.let { project ->
        AlertDialog(
            onDismissRequest = { projectToDelete = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        onDeleteProject(project.id)
                        projectToDelete = null
                    }
                ) { Text("حذف", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = {
                TextButton(onClick = { projectToDelete = null }) { Text("إلغاء") }
            },
            title = { Text("حذف المشروع") },
            text = { Text("سيتم حذف «${project.title}» نهائياً من السحابة.") }
        )
    }
}

/**
 * Shows one big monospace number in the given accent colour, with a muted label underneath. The
 * caller passes in the width through modifier, and HomeScreen uses that to give each card an equal
 * share of the row.
 */
@Composable
private fun StudioStatCard(
    label: String,
    value: String,
    color: Color,
    modifier: Modifier = Modifier
) {
    // The border is added to the caller's modifier, so any weight or size the caller sets still
    // applies.
    Surface(
        modifier = modifier
            .border(1.dp, trackBorder, RoundedCornerShape(16.dp)),
        shape = RoundedCornerShape(16.dp),
        color = studioSurface
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = value,
                color = color,
                fontWeight = FontWeight.Bold,
                fontFamily = jetBrainsMonoFontFamily,
                style = MaterialTheme.typography.headlineSmall
            )
            Text(
                text = label,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

/**
 * Shows one project as a clickable row. The whole card and the play button both call onOpen, while
 * the delete button only calls onDelete; the caller turns that into a confirmation instead of
 * deleting at once.
 */
@Composable
internal fun ProjectCard(project: VideoProject, onOpen: () -> Unit, onDelete: () -> Unit) {
    // Counts clips across all tracks, not tracks. For example, two tracks with 3 and 2 clips give
    // 5, and a project with no tracks gives 0.
    val clipCount = project.tracks.sumOf { it.clips.size }
    // clip comes before clickable, so the press ripple is drawn inside the 18dp rounded corners
    // instead of the full rectangle. The test tag includes the project id, so each card can be
    // found on its own.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .border(1.dp, trackBorder, RoundedCornerShape(18.dp))
            .clickable(onClick = onOpen)
            .testTag("project_card_${project.id}"),
        shape = RoundedCornerShape(18.dp),
        color = studioSurface
    ) {
        // Lays out a fixed-size preview tile, a flexible text column, then two fixed 48dp icon
        // buttons.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Mini canvas preview
            Box(
                modifier = Modifier
                    .size(58.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(
                        Brush.linearGradient(
                            listOf(electricTeal.copy(alpha = 0.35f), deckSurface)
                        )
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The preview is the same movie icon on a gradient for every project; no project
                // content is drawn.
                Icon(Icons.Rounded.Movie, null, Modifier.size(28.dp), tint = electricTeal)
            }
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the text column all the width left after the preview, spacer and
            // buttons, so a long title shrinks this column instead of pushing the buttons off the
            // row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // A title longer than one line is cut off with an ellipsis, so every card keeps
                // the same height.
                Text(
                    text = project.title,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = deckSurface
                    ) {
                        // The aspectRatio string is shown as stored on the project, with no
                        // formatting.
                        Text(
                            text = project.aspectRatio,
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            color = electricTeal,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                    // Locale.US fixes the decimal point and Western digits whatever the device
                    // locale is. %.1f needs a floating-point value and rounds to one decimal; for
                    // example, 12.34 becomes "12.3s" and 0.0 becomes "0.0s".
                    Text(
                        text = String.format(Locale.US, "%.1fs", project.durationSec),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                    // Uses the total from the clip count above. The noun does not change with the
                    // number, so 1 and 5 use the same word.
                    Text(
                        text = "• $clipCount مقاطع",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
            // Does the same thing as tapping the card body; both call onOpen.
            IconButton(onClick = onOpen, modifier = Modifier.size(48.dp)) {
                Icon(Icons.Rounded.PlayArrow, "open", tint = electricTeal)
            }
            // This button handles its own click, so tapping delete does not also trigger the
            // card's open click.
            IconButton(onClick = onDelete, modifier = Modifier.size(48.dp)) {
                Icon(Icons.Rounded.Delete, "delete", tint = MaterialTheme.colorScheme.error)
            }
        }
    }
}

/**
 * Keeps the draft title and chosen ratio in remembered state that belongs to this dialog.
 * HomeScreen removes the dialog from the composition when it closes, so every opening starts from
 * the default title and 9:16 portrait.
 */
@Composable
private fun CreateProjectDialog(
    onDismiss: () -> Unit,
    onConfirm: (title: String, ratio: AspectRatioPreset) -> Unit
) {
    // Pre-filled default title; the user can edit or clear it.
    var title by remember { mutableStateOf("مشروع ريلز جديد") }
    // Starts with the portrait preset selected, so confirming without touching the chips creates a
    // 9:16 project.
    var ratio by remember { mutableStateOf(AspectRatioPreset.PORTRAIT_9_16) }
    // Confirm passes the current title and ratio to onConfirm as they are. Back, tapping outside
    // and the cancel button all go to onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = studioSurface,
        title = { Text("إنشاء مشروع جديد") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it.take(100) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("project_title_input"),
                    label = { Text("عنوان المشروع") },
                    singleLine = true
                )
                // Prompt placed above the ratio choices.
                Text(
                    text = "اختر نسبة الأبعاد:",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelLarge
                )
                // The chips are stacked vertically and each fills the width, so the labels line up
                // and are easy to tap.
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // One chip per enum entry, in declaration order. A chip is marked selected
                    // only when it equals ratio, so exactly one is on at a time, and tapping
                    // another moves the selection to it.
                    AspectRatioPreset.entries.forEach { preset ->
                        FilterChip(
                            selected = ratio == preset,
                            onClick = { ratio = preset },
                            label = { Text(preset.labelAr) },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = { onConfirm(title, ratio) },
                modifier = Modifier.testTag("confirm_create_project_button")
            ) { Text("إنشاء") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("إلغاء") }
        }
    )
}

/*
 * Holds the fixed pieces of the home screen as private top-level composable lambdas: icons,
 * labels, a list header, a loading spinner, an empty-state card, and the texts of the delete and
 * new-project dialogs. Each lambda's receiver matches the slot it fills. RowScope lambdas fill
 * button content, LazyItemScope lambdas become lazy list items, and plain lambdas fill icon, title
 * or label parameters. Because each is a top-level val, every use gets the same lambda instance
 * instead of building a new one on each recomposition.
 */

/**
 * Reads its description from a string resource, so screen readers hear the localized sign-out
 * text; the tint keeps the icon muted against the surface.
 */
private val signOutIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Rounded.Logout,
        contentDescription = stringResource(R.string.action_sign_out),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * Padding gives the teal text room inside whatever badge or chip hosts it.
 */
private val proTimelineLabel: @Composable () -> Unit = {
    Text(
        text = "PRO TIMELINE ENGINE",
        color = electricTeal,
        style = MaterialTheme.typography.labelSmall,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)
    )
}

/**
 * The icon has no content description because the text beside it already names the action, and the
 * 6dp spacer keeps the two apart inside the button row.
 */
private val newProjectButtonContent: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    Icon(Icons.Rounded.Add, contentDescription = null)
    Spacer(modifier = Modifier.width(6.dp))
    Text(text = stringResource(R.string.action_new_project), fontWeight = FontWeight.Bold)
}

/**
 * SpaceBetween puts the title at the start edge and the sync note at the end edge, which in a
 * right-to-left layout means right and left.
 */
private val recentProjectsHeader: @Composable androidx.compose.foundation.lazy.LazyItemScope.() -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            "مشاريعك الأخيرة",
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onBackground
        )
        Text(
            "مزامنة سحابية تلقائية",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * Fills the width and adds 40dp above and below so the centered spinner takes up a visible slot in
 * the list while projects load.
 */
private val loadingIndicator: @Composable androidx.compose.foundation.lazy.LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 40.dp),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(color = electricTeal)
    }
}

/**
 * Stacks the icon, heading and hint centered with 10dp between them, inside 28dp of padding from
 * the card edge.
 */
private val emptyStateContent: @Composable () -> Unit = {
    Column(
        modifier = Modifier.padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Icon(
            Icons.Rounded.VideoLibrary,
            contentDescription = null,
            tint = electricTeal,
            modifier = Modifier.size(44.dp)
        )
        Text(
            "لا توجد مشاريع بعد",
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface
        )
        Text(
            "ابدأ مشروعاً من الصفر أو اختر أحد القوالب الـ 10 الجاهزة للتعديل الفوري.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * The border and the Surface shape share the same 18dp radius, so the outline follows the clipped
 * corners. The content is always emptyStateContent.
 */
private val emptyProjectsCard: @Composable androidx.compose.foundation.lazy.LazyItemScope.() -> Unit = {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, trackBorder, RoundedCornerShape(18.dp)),
        shape = RoundedCornerShape(18.dp),
        color = studioSurface,
        content = emptyStateContent
    )
}

private val deleteDialogTitle: @Composable () -> Unit = { Text("حذف المشروع؟") }
/**
 * Uses the theme error color to mark deletion as destructive, while the cancel label keeps the
 * default color.
 */
private val deleteButtonLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    Text("حذف", color = MaterialTheme.colorScheme.error)
}
private val cancelButtonLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    Text("إلغاء")
}

/**
 * Tinted teal to stand out as the main row action, and it carries its own description because it
 * has no visible text.
 */
private val editIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.Edit, contentDescription = "تحرير المشروع", tint = electricTeal)
}

/**
 * The muted tint keeps delete less prominent than edit.
 */
private val deleteIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.DeleteOutline, contentDescription = "حذف المشروع", tint = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * The title and field label fill plain slots, while the two labels below are RowScope lambdas for
 * the dialog's confirm and dismiss buttons.
 */
private val newProductionTitle: @Composable () -> Unit = { Text("إنشاء مشروع مونتاج جديد") }
private val projectTitleLabel: @Composable () -> Unit = { Text("عنوان المشروع") }
private val startProductionLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = { Text("ابدأ المونتاج") }
private val cancelDialogButtonLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = { Text("إلغاء") }
