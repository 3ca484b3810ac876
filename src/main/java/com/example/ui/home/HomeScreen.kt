/*
 * Holds the fixed pieces of the home screen as private top-level composable lambdas: icons,
 * labels, a list header, a loading spinner, an empty-state card, and the texts of the delete and
 * new-project dialogs. Each lambda's receiver matches the slot it fills. RowScope lambdas fill
 * button content, LazyItemScope lambdas become lazy list items, and plain lambdas fill icon, title
 * or label parameters. Because each is a top-level val, every use gets the same lambda instance
 * instead of building a new one on each recomposition.
 */
package com.example.ui.home

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.VideoLibrary
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.R
import com.example.ui.theme.electricTeal
import com.example.ui.theme.studioSurface
import com.example.ui.theme.trackBorder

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
private val projectsCard: @Composable androidx.compose.foundation.lazy.LazyItemScope.() -> Unit = {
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
