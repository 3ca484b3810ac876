/*
 * Defines the template filter tabs, each paired with its Arabic display label.
 */
package com.example.ui.templates

enum class TemplateFilterTab(val labelAr: String) {
    ALL("الكل"),
    MY_TEMPLATES("قوالبي المخصصة"),
    INTRO("مقدمات"),
    SOCIAL("سوشيال"),
    SLIDESHOW("عروض شرائح"),
    OUTRO("خواتيم")
}
