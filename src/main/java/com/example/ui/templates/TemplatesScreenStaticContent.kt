/*
 * Holds fixed pieces of the templates screen UI as composable lambda values: an empty-state card,
 * a delete icon, and the contents of buttons and a name label. They sit on a singleton object and
 * read no outside state, so callers get the same lambda instance on every recomposition. The
 * empty-state card passes emptyTemplatesContent to its Surface as content, so changing that column
 * changes the card.
 */
package com.example.ui.templates

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.ui.theme.amberGold
import com.example.ui.theme.studioSurface
import com.example.ui.theme.trackBorder

/**
 * Holds the composable lambdas of the templates screen that capture nothing,
 * so each one is created only once.
 */
internal object TemplatesScreenStaticContent {
    /**
     * Centres an icon above a title and a hint, 8 dp apart. Colours and text styles come from
     * MaterialTheme, so this must run inside the app theme.
     */
    internal val emptyTemplatesContent: @Composable () -> Unit = @Composable {
        Column(
            modifier = Modifier.padding(28.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(Icons.Rounded.AutoAwesome, null, tint = amberGold, modifier = Modifier.size(40.dp))
            Text("لا توجد قوالب في هذا القسم بعد", style = MaterialTheme.typography.titleMedium)
            Text("يمكنك حفظ أي مشروع كقالب مخصص من داخل محرر الفيديو.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
    }

    /**
     * The LazyItemScope receiver lets this be passed directly as a lazy list item. The border and
     * the Surface shape both use 18 dp corners, so the outline follows the rounded edge.
     */
    internal val emptyTemplatesCard: @Composable LazyItemScope.() -> Unit = @Composable {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, trackBorder, RoundedCornerShape(18.dp)),
            shape = RoundedCornerShape(18.dp),
            color = studioSurface,
            content = emptyTemplatesContent
        )
    }

    /**
     * This icon has no text beside it, so it carries its own content description.
     */
    internal val deleteTemplateIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.Rounded.DeleteOutline, "حذف القالب", tint = Color.White)
    }

    /**
     * The RowScope receiver matches a button's content slot. The icon has a null description
     * because the text after the 6 dp spacer labels the button.
     */
    internal val customizeTemplateButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Icon(Icons.Rounded.PlayArrow, null)
        Spacer(Modifier.width(6.dp))
        Text("تخصيص واستعمال القالب", fontWeight = FontWeight.Bold)
    }

    internal val newProjectNameLabel: @Composable () -> Unit = @Composable {
        Text("اسم المشروع الجديد")
    }

    /**
     * A button's content slot needs a RowScope receiver, even for a single text.
     */
    internal val openInEditorButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Text("فتح في المحرر")
    }

    internal val cancelButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Text("إلغاء")
    }
}
