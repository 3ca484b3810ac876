package com.example.data.model

/**
 * VideoTemplate — a reusable video blueprint made of timeline tracks and
 * placeholders.
 */
data class VideoTemplate(
    val id: String = "",
    val authorId: String = "",
    val title: String = "",
    /** One of [TemplateCategory] codes, stored raw. */
    val category: String = TemplateCategory.SOCIAL.code,
    /** One of [AspectRatioPreset] codes. */
    val aspectRatio: String = AspectRatioPreset.PORTRAIT_9_16.code,
    val durationSec: Double = 10.0,
    val description: String = "",
    /** Accent swatch colour as a hex string. */
    val accentColorHex: String = "#00E5C4",
    /** Key of the preview drawable. */
    val previewDrawableKey: String = "studio",
    val tracks: List<TimelineTrack> = emptyList(),
    val placeholders: List<TemplatePlaceholder> = emptyList(),
    val publicVisible: Boolean = false,
    val builtIn: Boolean = false,
    val createdAt: LocalTimestamp? = null,
    val updatedAt: LocalTimestamp? = null
) {
    /**
     * Derived on each read, not stored: it sits outside the constructor, so equals, hashCode and
     * copy only see the raw category string.
     */
    val categoryEnum: TemplateCategory get() = TemplateCategory.fromCode(category)
    /**
     * Derived the same way from the raw aspectRatio code.
     */
    val aspectPreset: AspectRatioPreset get() = AspectRatioPreset.fromCode(aspectRatio)
}
