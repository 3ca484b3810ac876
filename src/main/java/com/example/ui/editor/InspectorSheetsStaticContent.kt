/*
 * Supplies the fixed text and icon content for the inspector sheets as top-level composable
 * lambdas, each created once and shared by every caller. Lambdas with a RowScope receiver can only
 * be invoked inside a row, such as a Button's content. The plain lambdas fill icon, title and
 * label slots. Every string here is hard-coded rather than read from resources, so none of it
 * follows the device locale. The lambdas share no state.
 */
package com.example.ui.editor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Audiotrack
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Code
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.ui.theme.AmberGold

/**
 * This is the only icon in this file with a content description; the other icons pass null because
 * a text label sits beside them.
 */
internal val closeSheetIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.Close,
        contentDescription = "إغلاق اللوحة",
        tint = Color.White
    )
}

internal val addTextLayerButtonContent: @Composable RowScope.() -> Unit = {
    Text("إضافة طبقة نص متحركة جديدة عند المؤشر")
}

/**
 * The braces in {{title}} are plain characters, not a Kotlin string template, which would need a
 * dollar sign, so the placeholder is shown literally.
 */
internal val textContentLabel: @Composable () -> Unit = {
    Text("محتوى النص (يدعم {{title}})")
}

internal val audioImportButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Rounded.Audiotrack, null)
    Spacer(Modifier.width(6.dp))
    Text("استيراد صوت من الجهاز")
}

internal val watermarkTextLabel: @Composable () -> Unit = {
    Text("نص العلامة المائية")
}

/**
 * The only row-scoped icon here that takes the AmberGold tint; the audio and share icons keep the
 * default tint.
 */
internal val showTimelineJsonButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Rounded.Code, null, tint = AmberGold)
    Spacer(Modifier.width(6.dp))
    Text("عرض ونسخ Timeline JSON")
}

internal val saveTemplateTitle: @Composable () -> Unit = {
    Text("حفظ المشروع كقالب جديد")
}

internal val templateNameLabel: @Composable () -> Unit = {
    Text("اسم القالب")
}

internal val shortDescriptionLabel: @Composable () -> Unit = {
    Text("وصف مختصر")
}

/**
 * This and the cancel, close, done and play contents hold a single Text, so they use the RowScope
 * receiver only to fit the button slot type.
 */
internal val saveToMyTemplatesButtonContent: @Composable RowScope.() -> Unit = {
    Text("حفظ في قوالبي")
}

internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text("إلغاء")
}

internal val timelineJsonSpecTitle: @Composable () -> Unit = {
    Text("Timeline JSON Specification")
}

internal val closeButtonContent: @Composable RowScope.() -> Unit = {
    Text("إغلاق")
}

internal val doneButtonContent: @Composable RowScope.() -> Unit = {
    Text("تم")
}

internal val playButtonContent: @Composable RowScope.() -> Unit = {
    Text("تشغيل")
}

/**
 * Uses the same layout as mp4ButtonContent: a 16 dp icon, a 4 dp gap, then the label. The audio
 * and JSON buttons instead keep the default icon size with a 6 dp gap.
 */
internal val shareButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        Icons.Rounded.Share,
        null,
        modifier = Modifier.size(16.dp)
    )
    Spacer(Modifier.width(4.dp))
    Text("مشاركة")
}
