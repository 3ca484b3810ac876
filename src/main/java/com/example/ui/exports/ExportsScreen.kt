/*
 * Turns a UiState of render jobs into a scrollable list of limited width whose first item is
 * always the header, followed by a spinner, an error card, an empty-state card or one card per
 * job. Each job card maps the status string to a label and color, then adds at most one block that
 * depends on the status: a progress bar with a percent for "pending" or "processing", the error
 * text for "failed", or play and share buttons for "done". Content that captures nothing comes
 * from ExportsScreenStaticContent; the error card and the job cards are built inline because they
 * read the state or the job.
 */
package com.example.ui.exports

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.data.model.RenderJob
import com.example.ui.editor.playVideo
import com.example.ui.editor.shareVideo
import com.example.ui.theme.amberGold
import com.example.ui.theme.deckSurface
import com.example.ui.theme.electricTeal
import com.example.ui.theme.errorCrimson
import com.example.ui.theme.jetBrainsMonoFontFamily
import com.example.ui.theme.obsidianBg
import com.example.ui.theme.studioSurface
import com.example.ui.theme.successMint
import com.example.ui.theme.trackBorder
import com.example.viewmodel.UiState

/** The MP4 export history: one card per render job, newest state as the repository reports it. */
@Composable
fun ExportsScreen(
    renderJobsState: UiState<List<RenderJob>>,
    modifier: Modifier = Modifier,
) {
    // The Box paints the background over the whole area and pins the list to the top center, so a
    // list narrower than the screen sits in the middle.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(obsidianBg),
        contentAlignment = Alignment.TopCenter,
    ) {
        // widthIn comes before fillMaxSize, so the list fills at most 760 dp: a 1200 dp window
        // gets a centered list 760 dp wide, and a 411 dp phone gets the full 411 dp. The 14 dp
        // spacing also separates the header from the first item.
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 760.dp)
                .fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The header is added in every state, so the title stays visible while loading or
            // after an error.
            item(content = ExportsScreenStaticContent.exportsHeader)
            when (renderJobsState) {
                is UiState.Loading -> item(content = ExportsScreenStaticContent.loadingItem)
                is UiState.Error -> item {
                    // Built inline rather than taken from the static object because it captures
                    // the error message; the card uses the error color at 14% alpha and the text
                    // uses it at full strength.
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        color = MaterialTheme.colorScheme.error.copy(alpha = 0.14f),
                    ) {
                        Text(
                            text = renderJobsState.message,
                            modifier = Modifier.padding(16.dp),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
                is UiState.Success -> if (renderJobsState.data.isEmpty()) {
                    item(content = ExportsScreenStaticContent.emptyExportsCard)
                } else {
                    // No key is given, so items are tracked by their position, in the order the
                    // repository returns them.
                    items(renderJobsState.data) { job -> RenderJobCard(job) }
                }
            }
        }
    }
}

/** Title, ratio and status; the progress bar while the job runs, its error once it failed, and play/share once done. */
@Composable
private fun RenderJobCard(job: RenderJob) {
    // Read here during composition because the click lambdas below run outside it and cannot read
    // composition locals themselves.
    val context = LocalContext.current
    // Any status other than the three the repository writes later counts as waiting ("pending").
    val (statusLabel, statusColor) = when (job.status) {
        "done" -> "مكتمل" to successMint
        "failed" -> "فشل التصدير" to errorCrimson
        "processing" -> "جاري التصيير" to electricTeal
        else -> "في الانتظار" to amberGold
    }
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, trackBorder, RoundedCornerShape(18.dp)),
        shape = RoundedCornerShape(18.dp),
        color = studioSurface,
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // weight(1f) gives the title whatever width the ratio chip and the status label leave,
            // and with one line and an ellipsis a long title is cut short instead of pushing them
            // off the row.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = job.projectTitle,
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Surface(shape = RoundedCornerShape(6.dp), color = deckSurface) {
                    Text(
                        text = job.aspectRatio,
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        color = electricTeal,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                Text(statusLabel, color = statusColor, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
            }
            // Only these two exact status strings show the bar; any other unfinished value gets
            // the waiting label from the mapping above but no bar.
            if (job.status == "pending" || job.status == "processing") {
                // progress holds a percentage, so it is divided by 100 and clamped: 45 gives 0.45,
                // 130 gives 1.0 and -5 gives 0.0.
                LinearProgressIndicator(
                    progress = { (job.progress / 100f).coerceIn(0f, 1f) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                        .clip(RoundedCornerShape(3.dp)),
                    color = electricTeal,
                    trackColor = deckSurface,
                )
                // The label prints job.progress as it is, so 45 reads "45%"; only the bar value is
                // clamped.
                Text("${job.progress}%", color = electricTeal, fontFamily = jetBrainsMonoFontFamily, style = MaterialTheme.typography.labelSmall)
            }
            // A failed job with no message shows only the red status label. The null check also
            // lets errorMessage pass to Text as a non-null String.
            if (job.status == "failed" && job.errorMessage != null) {
                Text(job.errorMessage, color = errorCrimson, style = MaterialTheme.typography.bodySmall)
            }
            // A done job without an output URI shows no buttons; with one, both buttons receive
            // the same URI.
            if (job.status == "done" && job.outputUri != null) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The same play and share as ExportProgressDialog's.
                    OutlinedButton(
                        onClick = { playVideo(context, job.outputUri) },
                        modifier = Modifier.weight(1f),
                        content = ExportsScreenStaticContent.playButtonContent,
                    )
                    OutlinedButton(
                        onClick = { shareVideo(context, job.outputUri) },
                        modifier = Modifier.weight(1f),
                        content = ExportsScreenStaticContent.shareButtonContent,
                    )
                }
            }
        }
    }
}
