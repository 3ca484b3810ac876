/*
 * Builds the full-screen video editor in Compose: a header with undo, redo, save and export
 * actions, a preview that fills the spare height, playback and selection controls, quick clip
 * actions, the timeline, a contextual inspector and a bottom dock of tools. All editor state is
 * read from EditorViewModel.state, and every tap is forwarded to a view-model method, so the
 * screen itself keeps only two local dialog flags. The media and audio pickers try to keep read
 * access to the chosen URI, settle on a clip duration and hand the URI string to the view model.
 * Status messages come back as snackbars, and QuickActionChip and DockToolButton give the repeated
 * buttons one shared look.
 */
package com.example.ui.editor

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Redo
import androidx.compose.material.icons.automirrored.rounded.Undo
import androidx.compose.material.icons.rounded.AddPhotoAlternate
import androidx.compose.material.icons.rounded.Audiotrack
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.CheckBox
import androidx.compose.material.icons.rounded.CloudDone
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.ContentCut
import androidx.compose.material.icons.rounded.ContentPaste
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.GridOn
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.SwapHoriz
import androidx.compose.material.icons.rounded.Title
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material.icons.rounded.VideoSettings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.R
import com.example.ui.theme.amberGold
import com.example.ui.theme.cineCoral
import com.example.ui.theme.deckSurface
import com.example.ui.theme.electricTeal
import com.example.ui.theme.obsidianBg
import com.example.ui.theme.studioSurface
import com.example.ui.theme.trackBorder
import com.example.ui.theme.violetAudio
import com.example.viewmodel.EditorViewModel
import com.example.viewmodel.InspectorTab

/**
 * Stateless over the view model: each recomposition redraws from the latest uiState, and the
 * callbacks change state only through viewModel, never locally. onNavigateBack is called only
 * after playback has been stopped.
 */
@Composable
fun EditorScreen(
    viewModel: EditorViewModel,
    onNavigateBack: () -> Unit
) {
    // The single exit path, shared by the header back button and the system back gesture.
    // stopPlayback runs first, so playback is halted before the caller navigates away.
    val onBack: () -> Unit = {
        viewModel.stopPlayback()
        onNavigateBack.invoke()
    }

    val context = LocalContext.current
    // collectAsStateWithLifecycle stops collecting while the screen is below the STARTED state, so
    // uiState can lag while hidden and catches up on return.
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // Plain remember, not rememberSaveable, so an open dialog closes again if the activity is
    // recreated, for example on rotation.
    val showSaveAsDialog = remember { mutableStateOf(false) }
    val showTimelineJson = remember { mutableStateOf(false) }

    // Intercepts the system back press so it takes the same stop-then-navigate route as the header
    // button instead of leaving with playback still running.
    BackHandler {
        onBack.invoke()
    }

    // Keyed on the message itself: a new non-null message restarts the effect and cancels any
    // snackbar still showing for the old one.
    LaunchedEffect(uiState.statusMessage) {
        uiState.statusMessage?.let {
            // showSnackbar suspends until the snackbar is dismissed or times out, so
            // consumeStatusMessage runs only after the user has had the chance to see it.
            snackbarHostState.showSnackbar(it)
            viewModel.consumeStatusMessage()
        }
    }

    // The photo picker returns null when the user backs out, and that case adds nothing.
    val mediaLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri: Uri? ->
        uri?.let {
            // Taking a persistable grant keeps the URI readable after a restart. Some providers
            // refuse it and throw, and runCatching swallows that so the clip is still added with
            // whatever access the picker gave.
            runCatching {
                context.contentResolver.takePersistableUriPermission(
                    it,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
            // getType can return null. orEmpty turns that into an empty string, which fails the
            // video test below, so an unknown type is handled as an image.
            val mime = context.contentResolver.getType(it).orEmpty()
            val isVideo = mime.startsWith("video")
            // Duration is in seconds. Images always get 4.0. Videos use the container duration,
            // clamped to 1–30 seconds, and any exception during the read falls back to 5.0.
            val duration = if (isVideo) {
                val retriever = android.media.MediaMetadataRetriever()
                runCatching {
                    retriever.setDataSource(context, it)
                    // METADATA_KEY_DURATION is a millisecond string. If it is missing or not a
                    // number, 5000 ms is used. Example: "45000" gives 45.0 seconds, which the
                    // clamp cuts to 30.0, and "400" gives 0.4, which is raised to 1.0.
                    val durationMs = retriever.extractMetadata(
                        android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
                    )?.toLongOrNull() ?: 5_000L
                    (durationMs / 1000.0).coerceIn(1.0, 30.0)
                }.also { retriever.release() }.getOrDefault(5.0)
            } else 4.0
            // Only the URI string is passed on, so later reads depend on the permission taken
            // above. The Arabic label is a fixed default chosen by media kind.
            viewModel.addMediaClip(
                uri = it.toString(),
                isVideo = isVideo,
                label = if (isVideo) "مقطع فيديو" else "صورة",
                durationSec = duration
            )
        }
    }

    val audioLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        uri?.let {
            // Same best-effort persistable grant as for visual media: a refusal is ignored and the
            // clip is still added.
            runCatching {
                context.contentResolver.takePersistableUriPermission(
                    it,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
            // No metadata is read for audio, so every imported file starts as a 10-second clip
            // with a fixed label, whatever its real length.
            viewModel.addAudioClip(uri = it.toString(), label = "صوت مستورد", durationSec = 10.0)
        }
    }

    // The snackbar host belongs to the Scaffold. The Column then applies the scaffold padding plus
    // the status-bar and navigation-bar insets so that no control sits under the system bars.
    Scaffold(
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
        containerColor = obsidianBg
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .statusBarsPadding()
                .navigationBarsPadding()
        ) {
            // Header
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(studioSurface)
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(
                    onClick = onBack,
                    modifier = Modifier
                        .size(44.dp)
                        .testTag("editor_back_button"),
                    content = editorBackIcon
                )
                // weight(1f) gives the title block all width the icon buttons leave over, so a
                // long title is ellipsized instead of pushing the actions off screen.
                Column(
                    modifier = Modifier.weight(1f)
                ) {
                    Text(
                        text = uiState.project.title,
                        color = Color.White,
                        style = MaterialTheme.typography.titleSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // Builds the subtitle from the project. If aspectRatio renders as 9:16 and fps
                    // is 30, the text reads "9:16 • 30fps".
                    Text(
                        text = "${uiState.project.aspectRatio} • ${uiState.project.fps}fps",
                        color = electricTeal,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                // Both the enabled flag and the tint follow canUndo, so a disabled button is also
                // drawn gray. The redo button below mirrors this with canRedo.
                IconButton(onClick = { viewModel.undo() }, enabled = uiState.canUndo, modifier = Modifier.size(40.dp)) {
                    Icon(Icons.AutoMirrored.Rounded.Undo, stringResource(R.string.cd_undo), tint = if (uiState.canUndo) Color.White else Color.Gray)
                }
                IconButton(onClick = { viewModel.redo() }, enabled = uiState.canRedo, modifier = Modifier.size(40.dp)) {
                    Icon(Icons.AutoMirrored.Rounded.Redo, stringResource(R.string.cd_redo), tint = if (uiState.canRedo) Color.White else Color.Gray)
                }
                // Only opens the local dialog. The save itself happens in the dialog's onSave
                // at the end of this function.
                IconButton(
                    onClick = { showSaveAsDialog.value = true },
                    modifier = Modifier
                        .size(40.dp)
                        .testTag("save_as_template_button"),
                    content = saveTemplateIcon
                )
                // Disabled while uiState.saving is true, so repeated taps cannot start overlapping
                // saves. The spinner replaces the cloud icon for that time.
                IconButton(
                    onClick = { viewModel.saveProjectToCloud() },
                    enabled = !uiState.saving,
                    modifier = Modifier
                        .size(40.dp)
                        .testTag("save_project_button")
                ) {
                    if (uiState.saving) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), color = electricTeal, strokeWidth = 2.dp)
                    } else {
                        Icon(Icons.Rounded.CloudDone, stringResource(R.string.cd_save_project), tint = electricTeal)
                    }
                }
                Spacer(modifier = Modifier.width(4.dp))
                // Passes the composition's context to the view model, which starts the MP4 export.
                // Progress is shown by ExportProgressDialog at the end of this function.
                Button(
                    onClick = { viewModel.startMp4Export(context) },
                    modifier = Modifier
                        .height(38.dp)
                        .testTag("export_mp4_button"),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = cineCoral, contentColor = Color.White),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp),
                    content = mp4ButtonContent
                )
            }

            // المعاينة - استخدام المساحة المتبقية
            PreviewCanvas(
                project = uiState.project,
                playheadSec = uiState.playheadSec,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            )

            // عناصر التحكم
            Surface(
                color = obsidianBg,
                modifier = Modifier.fillMaxWidth()
            ) {
                // Three groups are spread across the width with SpaceBetween: timeline zoom and
                // snap on the left, transport in the middle, and the multi-select toggle on the
                // right.
                Column {
                    // أزرار التحكم
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                            IconButton(onClick = { viewModel.zoomOut() }, modifier = Modifier.size(38.dp), content = zoomOutIcon)
                            IconButton(onClick = { viewModel.zoomIn() }, modifier = Modifier.size(38.dp), content = zoomInIcon)
                            // The snap icon's tint shows the current snapEnabled value, teal when
                            // on and gray when off. The toggle itself lives in the view model.
                            IconButton(onClick = { viewModel.toggleSnap() }, modifier = Modifier.size(38.dp)) {
                                Icon(Icons.Rounded.GridOn, "محاذاة للشبكة", tint = if (uiState.snapEnabled) electricTeal else Color.Gray)
                            }
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            // Passes -5 and 5 to stepFrame for the back and forward buttons. The
                            // size of each step is decided inside stepFrame.
                            IconButton(onClick = { viewModel.stepFrame(-5) }, modifier = Modifier.size(38.dp), content = previousFrameIcon)
                            // Built from a Surface with clip and clickable instead of an
                            // IconButton, to get a 44 dp filled circle. clip comes before
                            // clickable so the ripple stays inside the circle.
                            Surface(
                                shape = CircleShape,
                                color = electricTeal,
                                modifier = Modifier
                                    .size(44.dp)
                                    .clip(CircleShape)
                                    .clickable { viewModel.togglePlayback(context) }
                                    .testTag("play_pause_button")
                            ) {
                                Box(contentAlignment = Alignment.Center) {
                                    Icon(
                                        imageVector = if (uiState.playing) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                                        contentDescription = stringResource(R.string.cd_play_pause),
                                        tint = obsidianBg,
                                        modifier = Modifier.size(26.dp)
                                    )
                                }
                            }
                            IconButton(onClick = { viewModel.stepFrame(5) }, modifier = Modifier.size(38.dp), content = nextFrameIcon)
                        }
                        // The background tint shows multiSelectMode. A tap only toggles that mode
                        // and does not change the current selection here.
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = if (uiState.multiSelectMode) electricTeal.copy(alpha = 0.2f) else deckSurface,
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .clickable { viewModel.toggleMultiSelect() }
                                .padding(horizontal = 8.dp, vertical = 6.dp)
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(Icons.Rounded.CheckBox, "تحديد متعدد", tint = if (uiState.multiSelectMode) electricTeal else Color.Gray, modifier = Modifier.size(16.dp))
                                Spacer(Modifier.width(4.dp))
                                // Shows a fixed label while nothing is selected, and otherwise the
                                // number of selected clips. With three clips selected, it reads
                                // "3".
                                Text(
                                    text = if (uiState.selectedClipIds.isEmpty()) "متعدد" else "${uiState.selectedClipIds.size}",
                                    color = if (uiState.multiSelectMode) electricTeal else Color.LightGray,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        }
                    }

                    // أزرار سريعة
                    LazyRow(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Split sets no enabled flag, so it keeps the default true and is tappable
                        // even with no selection. The view model decides what to do in that case.
                        item { QuickActionChip(vector = Icons.Rounded.ContentCut, label = "تقسيم", color = cineCoral, onClick = { viewModel.splitSelectedAtPlayhead() }, testTag = "split_clip_button") }
                        // Always calls reorderSelectedClip with moveForward = true, so this chip moves
                        // the selection in one direction only.
                        item { QuickActionChip(vector = Icons.Rounded.SwapHoriz, label = "ترتيب", color = electricTeal, enabled = uiState.selectedClipIds.isNotEmpty(), onClick = { viewModel.reorderSelectedClip(moveForward = true) }) }
                        item { QuickActionChip(vector = Icons.Rounded.ContentCopy, label = "نسخ", color = amberGold, enabled = uiState.selectedClipIds.isNotEmpty(), onClick = { viewModel.copySelectedClips() }) }
                        // Paste depends on the clipboard, not on the selection, so it stays
                        // available after the copied clips are deleted or deselected.
                        item { QuickActionChip(vector = Icons.Rounded.ContentPaste, label = "لصق", color = amberGold, enabled = uiState.clipboardClips.isNotEmpty(), onClick = { viewModel.pasteClipsAtPlayhead() }) }
                        item { QuickActionChip(vector = Icons.Rounded.DeleteOutline, label = "حذف", color = cineCoral, enabled = uiState.selectedClipIds.isNotEmpty(), onClick = { viewModel.deleteSelectedClips() }, testTag = "delete_clip_button") }
                    }
                }
            }

            // Timeline
            TimelineCanvas(
                tracks = uiState.project.tracks,
                durationSec = uiState.project.durationSec,
                playheadSec = uiState.playheadSec,
                pxPerSec = uiState.pxPerSec,
                selectedClipIds = uiState.selectedClipIds,
                onSeek = viewModel::seekTo,
                onSelectClip = viewModel::selectClip,
                onMoveClip = viewModel::moveClipByDelta,
                onTrimClip = viewModel::trimClip,
                onToggleMute = viewModel::toggleTrackMute
            )

            // المحرر
            ContextualInspectorPanel(
                activeTab = uiState.activeInspector,
                clip = uiState.primarySelectedClip,
                project = uiState.project,
                onClose = { viewModel.setInspectorTab(InspectorTab.NONE) },
                onUpdateText = viewModel::updateSelectedText,
                onAddNewText = { viewModel.addTextClip() },
                onUpdateFilters = viewModel::updateSelectedFilters,
                onUpdateTransitions = viewModel::updateSelectedTransitions,
                onUpdateAudio = viewModel::updateSelectedAudio,
                onPickSystemAudio = { audioLauncher.launch(arrayOf("audio/*")) },
                onAddPresetAudio = { label -> viewModel.addAudioClip(uri = "", label = label, durationSec = 8.0) },
                onChangeAspectRatio = viewModel::setAspectRatio,
                onUpdateWatermark = viewModel::updateWatermark,
                onInspectJson = { showTimelineJson.value = true }
            )

            // Dock
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(studioSurface)
                    .border(0.5.dp, trackBorder)
                    .padding(horizontal = 6.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Opens the system photo picker for both images and videos. The result comes back
                // through mediaLauncher above.
                DockToolButton(Icons.Rounded.AddPhotoAlternate, "وسائط", false, electricTeal,
                    { mediaLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)) }, "dock_add_media")
                DockToolButton(Icons.Rounded.Title, "نص", uiState.activeInspector == InspectorTab.TEXT, amberGold,
                    {
                        // With no selection, or with a non-text clip selected, the code is not
                        // "text", so a new text clip is added. The text inspector opens directly
                        // only when the primary clip is already a text clip.
                        if (uiState.primarySelectedClip?.mediaKind?.code != "text") viewModel.addTextClip()
                        else viewModel.setInspectorTab(InspectorTab.TEXT)
                    }, "dock_text")
                DockToolButton(Icons.Rounded.Audiotrack, "صوت", uiState.activeInspector == InspectorTab.AUDIO, violetAudio,
                    { viewModel.setInspectorTab(InspectorTab.AUDIO) }, "dock_audio")
                DockToolButton(Icons.Rounded.Tune, "فلاتر", uiState.activeInspector == InspectorTab.FILTERS, electricTeal,
                    { viewModel.setInspectorTab(InspectorTab.FILTERS) }, "dock_filters")
                DockToolButton(Icons.Rounded.AutoAwesome, "انتقالات", uiState.activeInspector == InspectorTab.TRANSITIONS, cineCoral,
                    { viewModel.setInspectorTab(InspectorTab.TRANSITIONS) }, "dock_transitions")
                DockToolButton(Icons.Rounded.VideoSettings, "الأبعاد", uiState.activeInspector == InspectorTab.EXPORT_SETTINGS, amberGold,
                    { viewModel.setInspectorTab(InspectorTab.EXPORT_SETTINGS) }, "dock_settings")
            }
        }
    }

    // The dialogs are composed after the Scaffold, so they draw above it. The flag is cleared
    // before the save call, so the dialog closes even if the save reports an error later.
    if (showSaveAsDialog.value) {
        SaveAsTemplateDialog(
            defaultTitle = uiState.project.title,
            onDismiss = { showSaveAsDialog.value = false },
            onSave = { title, category, description ->
                showSaveAsDialog.value = false
                viewModel.saveCurrentProjectAsTemplate(title, category, description)
            }
        )
    }

    if (showTimelineJson.value) {
        TimelineJsonDialog(project = uiState.project, onDismiss = { showTimelineJson.value = false })
    }

    // Composed on every pass without a local flag. It receives exportState as is, and its dismiss
    // action goes to dismissExportDialog.
    ExportProgressDialog(exportState = uiState.exportState, onDismiss = { viewModel.dismissExportDialog() })
}

/**
 * A rounded action chip for the quick-action row. When disabled it dims the fill, hides the
 * border, grays the icon and label, and ignores taps.
 */
@Composable
private fun QuickActionChip(
    vector: ImageVector, label: String, color: Color,
    enabled: Boolean = true, onClick: () -> Unit, testTag: String = ""
) {
    val base = if (enabled) deckSurface else deckSurface.copy(alpha = 0.4f)
    val shape = RoundedCornerShape(10.dp)
    // Modifier order matters here: clip and border come before clickable, so the ripple and the
    // touch feedback follow the 10 dp rounded shape.
    val m = Modifier.clip(shape).border(1.dp, if (enabled) trackBorder else Color.Transparent, shape).clickable(enabled = enabled, onClick = onClick)
    // testTag is added only for a non-blank tag. The default empty tag leaves the chip untagged,
    // so only the chips that pass a tag can be found in UI tests.
    Surface(modifier = if (testTag.isNotBlank()) m.testTag(testTag) else m, shape = shape, color = base) {
        Row(modifier = Modifier.padding(horizontal = 10.dp, vertical = 7.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Icon(vector, label, tint = if (enabled) color else Color.Gray, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(5.dp))
            Text(label, color = if (enabled) Color.White else Color.Gray, style = MaterialTheme.typography.labelMedium)
        }
    }
}

/**
 * A dock entry with an icon above a label. The selected state is drawn with the accent color
 * passed in, and the dock decides selection by comparing against activeInspector.
 */
@Composable
private fun DockToolButton(
    vector: ImageVector, label: String, selected: Boolean, color: Color, onClick: () -> Unit, testTag: String
) {
    // A selected button gets a faint wash of its own accent color at 16% alpha. An unselected one
    // has no background.
    val bg = if (selected) color.copy(alpha = 0.16f) else Color.Transparent
    // padding comes after clickable, so the padded area is also part of the touch target. testTag
    // is always applied, because every dock button passes one.
    val m = Modifier.clip(RoundedCornerShape(12.dp)).background(bg).clickable(onClick = onClick).padding(horizontal = 10.dp, vertical = 6.dp).testTag(testTag)
    Column(modifier = m, horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(vector, label, tint = if (selected) color else Color.White, modifier = Modifier.size(22.dp))
        Spacer(Modifier.height(2.dp))
        // Unselected labels use a fixed light gray instead of white, so the icon stays the
        // brighter element of the pair.
        Text(label, color = if (selected) color else Color(0xFFCBD5E1), style = MaterialTheme.typography.labelMedium)
    }
}
