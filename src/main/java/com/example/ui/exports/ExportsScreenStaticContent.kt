/*
 * Keeps Compose UI fragments as lambda-typed values on one object: a list header, a loading
 * spinner, an empty-state card, and the contents of a play button and a share button. The lambdas
 * with a LazyItemScope receiver can be handed to a lazy list as item content, and the RowScope
 * ones can fill a row-based slot. Each val is created once, when the object is initialized, so
 * every call site gets the same lambda instance and not a new one per recomposition. None of them
 * reads or holds state, so they can be shared freely.
 */
package com.example.ui.exports

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayCircleOutline
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.VideoFile
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.ui.theme.amberGold
import com.example.ui.theme.electricTeal
import com.example.ui.theme.studioSurface
import com.example.ui.theme.trackBorder

/**
 * Kotlin creates this object once, on first access, and every val below is set up at that point.
 */
internal object ExportsScreenStaticContent {
    /**
     * The body uses nothing from LazyItemScope, so the receiver only limits where the header can
     * be invoked. The Column puts a 4dp gap between the title and the subtitle.
     */
    internal val exportsHeader: @Composable LazyItemScope.() -> Unit = {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("سجل تصدير MP4", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.headlineMedium)
            Text("تُحفظ الفيديوهات المصدّرة مباشرة في معرض الجهاز (Movies/MontageStudio)", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
    }

    /**
     * The 40dp padding applies on every side, so the row is about 80dp taller than the spinner.
     * With no progress value given, the indicator is indeterminate.
     */
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = electricTeal)
        }
    }

    // Content of the empty-state card
    internal val emptyExportsContent: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(28.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null contentDescription makes screen readers skip the icon, so the texts below
            // carry the whole message.
            Icon(Icons.Rounded.VideoFile, contentDescription = null, modifier = Modifier.size(44.dp), tint = electricTeal)
            Text(
                "\u0644\u0627 \u062a\u0648\u062c\u062f \u0645\u0644\u0641\u0627\u062a MP4 \u0645\u0635\u062f\u0651\u0631\u0629 \u0628\u0639\u062f",
                style = MaterialTheme.typography.titleMedium
            )
            // The onSurfaceVariant color sets this text apart from the titleMedium line above.
            Text(
                "\u0627\u0641\u062a\u062d \u0623\u064a \u0645\u0634\u0631\u0648\u0639 \u0648\u0627\u0636\u063a\u0637 \u00ab\u062a\u0635\u062f\u064a\u0631 MP4\u00bb \u0644\u0625\u0646\u062a\u0627\u062c \u0641\u064a\u062f\u064a\u0648 H.264 \u0639\u0627\u0644\u064a \u0627\u0644\u062c\u0648\u062f\u0629.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }

    /**
     * Reads emptyExportsContent only when it is composed, not during object initialization, so the
     * order of the two declarations does not matter.
     */
    internal val emptyExportsCard: @Composable LazyItemScope.() -> Unit = {
        Surface(
            modifier = Modifier.fillMaxWidth().border(1.dp, trackBorder, RoundedCornerShape(18.dp)),
            shape = RoundedCornerShape(18.dp),
            color = studioSurface,
            content = emptyExportsContent
        )
    }

    /**
     * The RowScope receiver fits the content parameter of Material3 buttons, which lay out the
     * icon, the 6dp spacer and the label in one horizontal line.
     */
    internal val playButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.PlayCircleOutline, contentDescription = null, tint = electricTeal)
        Spacer(Modifier.width(6.dp))
        Text("\u062a\u0634\u063a\u064a\u0644")
    }

    /**
     * Only the icon and its tint differ from playButtonContent, so a change to the spacing should
     * be made in both.
     */
    internal val shareButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Share, contentDescription = null, tint = amberGold)
        Spacer(Modifier.width(6.dp))
        Text("\u0645\u0634\u0627\u0631\u0643\u0629")
    }
}
