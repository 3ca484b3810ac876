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
 * so each one is created only once. Its name has no "$": the Compose compiler itself emits a
 * ComposableSingletons$TemplatesScreenKt class for TemplatesScreen.kt, and the two would clash.
 */
internal object ComposableSingletonsTemplatesScreenKt {
    /**
     * Empty state for a section with no templates. It tells the user that custom templates are
     * saved from inside the video editor.
     */
    internal val `lambda$-2062664451`: @Composable () -> Unit = @Composable {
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
     * The border and the Surface share an 18.dp corner radius so the outline follows the surface's
     * rounded edge. If the radii differ, the corners will not line up.
     */
    internal val `lambda$88441186`: @Composable LazyItemScope.() -> Unit = @Composable {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, trackBorder, RoundedCornerShape(18.dp)),
            shape = RoundedCornerShape(18.dp),
            color = studioSurface,
            content = `lambda$-2062664451`
        )
    }

    internal val `lambda$1717379681`: @Composable () -> Unit = @Composable {
        // The content description lets screen readers announce the delete action, because this
        // icon has no text label beside it.
        Icon(Icons.Rounded.DeleteOutline, "حذف القالب", tint = Color.White)
    }

    internal val `lambda$-1543032475`: @Composable RowScope.() -> Unit = @Composable {
        // A null description is enough here because the text label in the same row already names
        // the action.
        Icon(Icons.Rounded.PlayArrow, null)
        Spacer(Modifier.width(6.dp))
        Text("تخصيص واستعمال القالب", fontWeight = FontWeight.Bold)
    }

    internal val `lambda$419519668`: @Composable () -> Unit = @Composable {
        Text("اسم المشروع الجديد")
    }

    internal val `lambda$-1219672007`: @Composable RowScope.() -> Unit = @Composable {
        Text("فتح في المحرر")
    }

    internal val `lambda$-306064886`: @Composable RowScope.() -> Unit = @Composable {
        Text("إلغاء")
    }
}
