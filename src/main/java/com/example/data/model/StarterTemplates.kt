/*
 * Holds the app's ten built-in video templates as constant data and turns them into editable
 * projects. A caller picks a VideoTemplate from builtInTemplates, collects values keyed by that
 * template's placeholder keys, and passes both to instantiateProjectFromTemplate. That function
 * copies every track and rewrites each clip: it fills {{key}} tokens in text and labels, moves
 * media values into sourceUri and mediaKind, scales text size for the target preset and assigns a
 * fresh random id. extractPlaceholdersFromTracks works in the other direction, scanning an
 * existing timeline to build a placeholder list. Neither function keeps state between calls, and
 * the template list is only read.
 */
package com.example.data.model

import java.util.UUID

/**
 * A singleton with no mutable fields. Both functions read only their arguments, so they can be
 * called in any order and from any thread. The one source of nondeterminism is the random clip id
 * generated during instantiation, which means instantiating the same template twice never yields
 * equal projects.
 */
object StarterTemplates {

    /**
     * Ten templates in four groups: three INTRO, three SOCIAL, two SLIDESHOW and two OUTRO. Every
     * template has exactly three tracks, always in the order track_v1 (VIDEO), track_t1 (TEXT),
     * track_a1 (AUDIO); four of them leave the audio track empty. In each template the latest clip
     * end equals durationSec. For example, tpl_social_hook ends its scene clips at 4+4+4 = 12.
     * Clips on a video track follow each other with no gap. Clip ids such as "c1" and "t1" repeat
     * across templates, so they are unique only within one template. Every "text" placeholder has
     * a non-blank default, and every "video" or "image" placeholder has an empty one.
     */
    val builtInTemplates: List<VideoTemplate> = listOf(
            // --- 1. INTRO CLASSICS ---
            VideoTemplate(
                id = "tpl_intro_neon",
                title = "مقدمة ريلز نيون",
                category = TemplateCategory.INTRO.code,
                aspectRatio = AspectRatioPreset.PORTRAIT_9_16.code,
                durationSec = 9.0,
                description = "افتتاحية سريعة بألوان نيون وتأثير صعود نصي مثالية لمقاطع TikTok وReels.",
                accentColorHex = "#00E5C4",
                previewDrawableKey = "reel",
                placeholders = listOf(
                    TemplatePlaceholder("title", "text", "العنوان الرئيسي", "عنوان الفيديو"),
                    TemplatePlaceholder("subtitle", "text", "الوصف الفرعي", "مونتاج سينمائي سريع"),
                    TemplatePlaceholder("video_1", "video", "الفيديو الرئيسي", "")
                ),
                tracks = listOf(
                    TimelineTrack(
                        id = "track_v1",
                        type = TrackType.VIDEO,
                        titleAr = "الفيديو",
                        clips = listOf(
                            TimelineClip(
                                id = "c1",
                                label = "{{video_1}}",
                                mediaKind = MediaKind.SCENE,
                                startSec = 0.0,
                                durationSec = 5.0,
                                transform = ClipTransform(scale = 1.08f),
                                filters = ClipFilters(saturation = 1.15f, contrast = 1.25f),
                                transitionIn = ClipTransition(TransitionType.ZOOM, 0.5f),
                                transitionOut = ClipTransition(TransitionType.FADE, 0.5f),
                                accentColorHex = "#00E5C4",
                                secondaryColorHex = "#0B1E33",
                                placeholderKey = "video_1"
                            ),
                            TimelineClip(
                                id = "c2",
                                label = "مشهد ذروة نيون",
                                mediaKind = MediaKind.SCENE,
                                startSec = 5.0,
                                durationSec = 4.0,
                                transform = ClipTransform(scale = 1.05f),
                                filters = ClipFilters(saturation = 1.2f, contrast = 1.3f),
                                transitionIn = ClipTransition(TransitionType.SLIDE, 0.4f),
                                transitionOut = ClipTransition(TransitionType.FADE, 0.5f),
                                accentColorHex = "#FF5C39",
                                secondaryColorHex = "#1A102B"
                            )
                        )
                    ),
                    TimelineTrack(
                        id = "track_t1",
                        type = TrackType.TEXT,
                        titleAr = "النصوص",
                        clips = listOf(
                            TimelineClip(
                                id = "t1",
                                label = "العنوان",
                                mediaKind = MediaKind.TEXT,
                                startSec = 0.5,
                                durationSec = 4.0,
                                textContent = "{{title}}",
                                textStyle = TextStyleConfig(
                                    font = "Cairo",
                                    sizeSp = 48,
                                    colorHex = "#FFFFFF",
                                    strokeColorHex = "#000000",
                                    strokeWidth = 4f,
                                    align = "center"
                                ),
                                textAnimation = TextAnimationType.SLIDE_UP,
                                transform = ClipTransform(x = 0.5f, y = 0.45f),
                                placeholderKey = "title"
                            ),
                            TimelineClip(
                                id = "t2",
                                label = "العنوان الفرعي",
                                mediaKind = MediaKind.TEXT,
                                startSec = 1.5,
                                durationSec = 4.0,
                                textContent = "{{subtitle}}",
                                textStyle = TextStyleConfig(
                                    font = "Cairo",
                                    sizeSp = 28,
                                    colorHex = "#00E5C4",
                                    strokeColorHex = "#000000",
                                    strokeWidth = 2f,
                                    align = "center"
                                ),
                                textAnimation = TextAnimationType.FADE_IN,
                                transform = ClipTransform(x = 0.5f, y = 0.62f),
                                placeholderKey = "subtitle"
                            )
                        )
                    ),
                    TimelineTrack(
                        id = "track_a1",
                        type = TrackType.AUDIO,
                        titleAr = "الصوت",
                        clips = listOf(
                            TimelineClip(
                                id = "a1",
                                label = "إيقاع إلكتروني حماسي",
                                mediaKind = MediaKind.AUDIO,
                                startSec = 0.0,
                                durationSec = 9.0,
                                volume = 0.8f,
                                fadeInSec = 0.5f,
                                fadeOutSec = 1.0f
                            )
                        )
                    )
                ),
                builtIn = true
            ),

            VideoTemplate(
                id = "tpl_intro_cinema",
                title = "مقدمة سينمائية ذهبية",
                category = TemplateCategory.INTRO.code,
                aspectRatio = AspectRatioPreset.LANDSCAPE_16_9.code,
                durationSec = 10.0,
                description = "تدرج ألوان دافئ لليوتيوب والوثائقيات مع حركة تكبير ناعمة وعنوان بارز.",
                accentColorHex = "#FFB020",
                previewDrawableKey = "cinema",
                placeholders = listOf(
                    TemplatePlaceholder("title", "text", "اسم القناة أو الحلقة", "رحلة الإبداع"),
                    TemplatePlaceholder("video_1", "video", "اللقطة الافتتاحية", "")
                ),
                tracks = listOf(
                    TimelineTrack(
                        id = "track_v1",
                        type = TrackType.VIDEO,
                        titleAr = "الفيديو",
                        clips = listOf(
                            TimelineClip(
                                id = "c1",
                                label = "{{video_1}}",
                                mediaKind = MediaKind.SCENE,
                                startSec = 0.0,
                                durationSec = 10.0,
                                transform = ClipTransform(scale = 1.04f),
                                filters = ClipFilters(saturation = 1.18f, contrast = 1.12f),
                                transitionIn = ClipTransition(TransitionType.FADE, 0.8f),
                                transitionOut = ClipTransition(TransitionType.FADE, 0.8f),
                                accentColorHex = "#FFB020",
                                secondaryColorHex = "#1A140A",
                                placeholderKey = "video_1"
                            )
                        )
                    ),
                    TimelineTrack(
                        id = "track_t1",
                        type = TrackType.TEXT,
                        titleAr = "النصوص",
                        clips = listOf(
                            TimelineClip(
                                id = "t1",
                                label = "العنوان السينمائي",
                                mediaKind = MediaKind.TEXT,
                                startSec = 1.5,
                                durationSec = 6.5,
                                textContent = "{{title}}",
                                textStyle = TextStyleConfig(
                                    font = "Cairo",
                                    sizeSp = 54,
                                    colorHex = "#FFF5DC",
                                    strokeColorHex = "#120C04",
                                    strokeWidth = 4f,
                                    align = "center"
                                ),
                                textAnimation = TextAnimationType.SCALE_POP,
                                transform = ClipTransform(x = 0.5f, y = 0.5f),
                                placeholderKey = "title"
                            )
                        )
                    ),
                    TimelineTrack(
                        id = "track_a1",
                        type = TrackType.AUDIO,
                        titleAr = "الصوت",
                        clips = listOf(
                            TimelineClip(
                                id = "a1",
                                label = "موسيقى أوركسترا هادئة",
                                mediaKind = MediaKind.AUDIO,
                                startSec = 0.0,
                                durationSec = 10.0,
                                volume = 0.7f,
                                fadeInSec = 1.0f,
                                fadeOutSec = 1.5f
                            )
                        )
                    )
                ),
                builtIn = true
            ),

            VideoTemplate(
                id = "tpl_intro_tech",
                title = "افتتاحية تقنية حديثة",
                category = TemplateCategory.INTRO.code,
                aspectRatio = AspectRatioPreset.LANDSCAPE_16_9.code,
                durationSec = 8.0,
                description = "تصميم تقني نظيف لعروض المنتجات والشركات الناشئة مع نص بآلة كاتبة.",
                accentColorHex = "#38BDF8",
                previewDrawableKey = "studio",
                placeholders = listOf(
                    TemplatePlaceholder("title", "text", "اسم المنتج", "الجيل القادم"),
                    TemplatePlaceholder("logo", "image", "صورة الشعار", "")
                ),
                tracks = listOf(
                    TimelineTrack(
                        id = "track_v1",
                        type = TrackType.VIDEO,
                        titleAr = "الفيديو",
                        clips = listOf(
                            TimelineClip(
                                id = "c1",
                                label = "{{logo}}",
                                mediaKind = MediaKind.SCENE,
                                startSec = 0.0,
                                durationSec = 4.0,
                                transitionIn = ClipTransition(TransitionType.ZOOM, 0.4f),
                                accentColorHex = "#38BDF8",
                                secondaryColorHex = "#0B162C",
                                placeholderKey = "logo"
                            ),
                            TimelineClip(
                                id = "c2",
                                label = "خلفية تقنية",
                                mediaKind = MediaKind.SCENE,
                                startSec = 4.0,
                                durationSec = 4.0,
                                transitionIn = ClipTransition(TransitionType.SLIDE, 0.4f),
                                accentColorHex = "#00E5C4",
                                secondaryColorHex = "#091826"
                            )
                        )
                    ),
                    TimelineTrack(
                        id = "track_t1",
                        type = TrackType.TEXT,
                        titleAr = "النصوص",
                        clips = listOf(
                            TimelineClip(
                                id = "t1",
                                label = "شعار المنتج",
                                mediaKind = MediaKind.TEXT,
                                startSec = 0.8,
                                durationSec = 6.2,
                                textContent = "{{title}}",
                                textStyle = TextStyleConfig(
                                    font = "Cairo",
                                    sizeSp = 44,
                                    colorHex = "#E0F2FE",
                                    strokeColorHex = "#020617",
                                    strokeWidth = 3f,
                                    align = "center"
                                ),
                                textAnimation = TextAnimationType.TYPEWRITER,
                                transform = ClipTransform(x = 0.5f, y = 0.72f),
                                placeholderKey = "title"
                            )
                        )
                    ),
                    TimelineTrack(id = "track_a1", type = TrackType.AUDIO, titleAr = "الصوت", clips = emptyList())
                ),
                builtIn = true
            ),

            // --- 2. SOCIAL HOOK & PROMO ---
            VideoTemplate(
                id = "tpl_social_hook",
                title = "ريلز خطاف سريع",
                category = TemplateCategory.SOCIAL.code,
                aspectRatio = AspectRatioPreset.PORTRAIT_9_16.code,
                durationSec = 12.0,
                description = "ثلاث لقطات متتالية سريعة الإيقاع مع عناوين كبيرة لجذب الانتباه في أول 3 ثوانٍ.",
                accentColorHex = "#FF5C39",
                previewDrawableKey = "reel",
                placeholders = listOf(
                    TemplatePlaceholder("title", "text", "جملة الجذب (Hook)", "3 أسرار لمونتاج احترافي"),
                    TemplatePlaceholder("video_1", "video", "اللقطة الأولى", ""),
                    TemplatePlaceholder("video_2", "video", "اللقطة الثانية", "")
                ),
                tracks = listOf(
                    TimelineTrack(
                        id = "track_v1",
                        type = TrackType.VIDEO,
                        titleAr = "الفيديو",
                        clips = listOf(
                            TimelineClip(
                                id = "c1",
                                label = "{{video_1}}",
                                mediaKind = MediaKind.SCENE,
                                startSec = 0.0,
                                durationSec = 4.0,
                                transitionOut = ClipTransition(TransitionType.SLIDE, 0.35f),
                                accentColorHex = "#FF5C39",
                                secondaryColorHex = "#240C10",
                                placeholderKey = "video_1"
                            ),
                            TimelineClip(
                                id = "c2",
                                label = "{{video_2}}",
                                mediaKind = MediaKind.SCENE,
                                startSec = 4.0,
                                durationSec = 4.0,
                                transitionIn = ClipTransition(TransitionType.ZOOM, 0.35f),
                                transitionOut = ClipTransition(TransitionType.FADE, 0.35f),
                                accentColorHex = "#00E5C4",
                                secondaryColorHex = "#092128",
                                placeholderKey = "video_2"
                            ),
                            TimelineClip(
                                id = "c3",
                                label = "الخاتمة السريعة",
                                mediaKind = MediaKind.SCENE,
                                startSec = 8.0,
                                durationSec = 4.0,
                                accentColorHex = "#8B7BFF",
                                secondaryColorHex = "#171130"
                            )
                        )
                    ),
                    TimelineTrack(
                        id = "track_t1",
                        type = TrackType.TEXT,
                        titleAr = "النصوص",
                        clips = listOf(
                            TimelineClip(
                                id = "t1",
                                label = "الخطاف",
                                mediaKind = MediaKind.TEXT,
                                startSec = 0.2,
                                durationSec = 3.6,
                                textContent = "{{title}}",
                                textStyle = TextStyleConfig(
                                    font = "Cairo",
                                    sizeSp = 44,
                                    colorHex = "#FFFFFF",
                                    strokeColorHex = "#000000",
                                    strokeWidth = 4f,
                                    align = "center",
                                    bgColorHex = "#CCFF5C39"
                                ),
                                textAnimation = TextAnimationType.SCALE_POP,
                                transform = ClipTransform(x = 0.5f, y = 0.35f),
                                placeholderKey = "title"
                            ),
                            TimelineClip(
                                id = "t2",
                                label = "دعوة للمتابعة",
                                mediaKind = MediaKind.TEXT,
                                startSec = 8.4,
                                durationSec = 3.2,
                                textContent = "احفظ الفيديو وشارك رأيك!",
                                textStyle = TextStyleConfig(
                                    font = "Cairo",
                                    sizeSp = 34,
                                    colorHex = "#FFE66D",
                                    strokeColorHex = "#000000",
                                    strokeWidth = 3f,
                                    align = "center"
                                ),
                                textAnimation = TextAnimationType.SLIDE_UP,
                                transform = ClipTransform(x = 0.5f, y = 0.78f)
                            )
                        )
                    ),
                    TimelineTrack(
                        id = "track_a1",
                        type = TrackType.AUDIO,
                        titleAr = "الصوت",
                        clips = listOf(
                            TimelineClip(
                                id = "a1",
                                label = "موسيقى ترند سوشيال",
                                mediaKind = MediaKind.AUDIO,
                                startSec = 0.0,
                                durationSec = 12.0,
                                volume = 0.85f,
                                fadeInSec = 0.3f,
                                fadeOutSec = 0.8f
                            )
                        )
                    )
                ),
                builtIn = true
            ),

            VideoTemplate(
                id = "tpl_social_promo",
                title = "إعلان منتج مربع",
                category = TemplateCategory.SOCIAL.code,
                aspectRatio = AspectRatioPreset.SQUARE_1_1.code,
                durationSec = 10.0,
                description = "قالب مربع 1:1 لإنستغرام وفيسبوك لإبراز سعر المنتج وعرض التخفيض بوضوح.",
                accentColorHex = "#22C55E",
                previewDrawableKey = "studio",
                placeholders = listOf(
                    TemplatePlaceholder("title", "text", "اسم المنتج", "سماعة ستوديو برو"),
                    TemplatePlaceholder("cta", "text", "عرض السعر / الطلب", "خصم 30% اليوم فقط"),
                    TemplatePlaceholder("video_1", "video", "صورة أو فيديو المنتج", "")
                ),
                tracks = listOf(
                    TimelineTrack(
                        id = "track_v1",
                        type = TrackType.VIDEO,
                        titleAr = "الفيديو",
                        clips = listOf(
                            TimelineClip(
                                id = "c1",
                                label = "{{video_1}}",
                                mediaKind = MediaKind.SCENE,
                                startSec = 0.0,
                                durationSec = 10.0,
                                transform = ClipTransform(scale = 1.06f),
                                filters = ClipFilters(saturation = 1.12f, contrast = 1.18f),
                                transitionIn = ClipTransition(TransitionType.ZOOM, 0.5f),
                                accentColorHex = "#22C55E",
                                secondaryColorHex = "#0A1F18",
                                placeholderKey = "video_1"
                            )
                        )
                    ),
                    TimelineTrack(
                        id = "track_t1",
                        type = TrackType.TEXT,
                        titleAr = "النصوص",
                        clips = listOf(
                            TimelineClip(
                                id = "t1",
                                label = "اسم المنتج",
                                mediaKind = MediaKind.TEXT,
                                startSec = 0.6,
                                durationSec = 5.0,
                                textContent = "{{title}}",
                                textStyle = TextStyleConfig(
                                    font = "Cairo",
                                    sizeSp = 44,
                                    colorHex = "#FFFFFF",
                                    strokeColorHex = "#052E16",
                                    strokeWidth = 3f,
                                    align = "center"
                                ),
                                textAnimation = TextAnimationType.SLIDE_UP,
                                transform = ClipTransform(x = 0.5f, y = 0.30f),
                                placeholderKey = "title"
                            ),
                            TimelineClip(
                                id = "t2",
                                label = "العرض",
                                mediaKind = MediaKind.TEXT,
                                startSec = 4.8,
                                durationSec = 4.8,
                                textContent = "{{cta}}",
                                textStyle = TextStyleConfig(
                                    font = "Cairo",
                                    sizeSp = 38,
                                    colorHex = "#052E16",
                                    strokeColorHex = "#FFFFFF",
                                    strokeWidth = 0f,
                                    align = "center",
                                    bgColorHex = "#FF22C55E"
                                ),
                                textAnimation = TextAnimationType.SCALE_POP,
                                transform = ClipTransform(x = 0.5f, y = 0.76f),
                                placeholderKey = "cta"
                            )
                        )
                    ),
                    TimelineTrack(id = "track_a1", type = TrackType.AUDIO, titleAr = "الصوت", clips = emptyList())
                ),
                builtIn = true
            ),

            VideoTemplate(
                id = "tpl_social_podcast",
                title = "اقتباس بودكاست متحرك",
                category = TemplateCategory.SOCIAL.code,
                aspectRatio = AspectRatioPreset.PORTRAIT_9_16.code,
                durationSec = 11.0,
                description = "عرض اقتباسات صوتية وحوارات بخلفية داكنة أنيقة ونصوص متدرجة.",
                accentColorHex = "#8B7BFF",
                previewDrawableKey = "studio",
                placeholders = listOf(
                    TemplatePlaceholder("title", "text", "نص الاقتباس", "الاستمرارية تصنع الفرق الحقيقي"),
                    TemplatePlaceholder("subtitle", "text", "اسم المتحدث", "بودكاست صناعة المحتوى")
                ),
                tracks = listOf(
                    TimelineTrack(
                        id = "track_v1",
                        type = TrackType.VIDEO,
                        titleAr = "الفيديو",
                        clips = listOf(
                            TimelineClip(
                                id = "c1",
                                label = "خلفية بودكاست",
                                mediaKind = MediaKind.SCENE,
                                startSec = 0.0,
                                durationSec = 11.0,
                                accentColorHex = "#8B7BFF",
                                secondaryColorHex = "#110D24"
                            )
                        )
                    ),
                    TimelineTrack(
                        id = "track_t1",
                        type = TrackType.TEXT,
                        titleAr = "النصوص",
                        clips = listOf(
                            TimelineClip(
                                id = "t1",
                                label = "الاقتباس",
                                mediaKind = MediaKind.TEXT,
                                startSec = 0.5,
                                durationSec = 9.5,
                                textContent = "« {{title}} »",
                                textStyle = TextStyleConfig(
                                    font = "Cairo",
                                    sizeSp = 40,
                                    colorHex = "#F8FAFC",
                                    strokeColorHex = "#0F172A",
                                    strokeWidth = 3f,
                                    align = "center"
                                ),
                                textAnimation = TextAnimationType.TYPEWRITER,
                                transform = ClipTransform(x = 0.5f, y = 0.48f),
                                placeholderKey = "title"
                            ),
                            TimelineClip(
                                id = "t2",
                                label = "المتحدث",
                                mediaKind = MediaKind.TEXT,
                                startSec = 1.5,
                                durationSec = 8.5,
                                textContent = "{{subtitle}}",
                                textStyle = TextStyleConfig(
                                    font = "Cairo",
                                    sizeSp = 26,
                                    colorHex = "#C4B5FD",
                                    strokeColorHex = "#000000",
                                    strokeWidth = 2f,
                                    align = "center"
                                ),
                                textAnimation = TextAnimationType.FADE_IN,
                                transform = ClipTransform(x = 0.5f, y = 0.72f),
                                placeholderKey = "subtitle"
                            )
                        )
                    ),
                    TimelineTrack(
                        id = "track_a1",
                        type = TrackType.AUDIO,
                        titleAr = "الصوت",
                        clips = listOf(
                            TimelineClip(
                                id = "a1",
                                label = "موسيقى لو-فاي خلفية",
                                mediaKind = MediaKind.AUDIO,
                                startSec = 0.0,
                                durationSec = 11.0,
                                volume = 0.55f,
                                fadeInSec = 1.0f,
                                fadeOutSec = 1.5f
                            )
                        )
                    )
                ),
                builtIn = true
            ),

            // --- 3. SLIDESHOWS & STORIES ---
            VideoTemplate(
                id = "tpl_slide_travel",
                title = "عرض صور السفر",
                category = TemplateCategory.SLIDESHOW.code,
                aspectRatio = AspectRatioPreset.LANDSCAPE_16_9.code,
                durationSec = 12.0,
                description = "ثلاث شرائح متناسقة بانتقالات تلاشي وانزلاق لتوثيق رحلاتك ولحظاتك.",
                accentColorHex = "#F59E0B",
                previewDrawableKey = "cinema",
                placeholders = listOf(
                    TemplatePlaceholder("title", "text", "عنوان الرحلة", "ذكريات الصيف"),
                    TemplatePlaceholder("video_1", "image", "الصورة الأولى", ""),
                    TemplatePlaceholder("video_2", "image", "الصورة الثانية", "")
                ),
                tracks = listOf(
                    TimelineTrack(
                        id = "track_v1",
                        type = TrackType.VIDEO,
                        titleAr = "الفيديو",
                        clips = listOf(
                            TimelineClip(
                                id = "c1",
                                label = "{{video_1}}",
                                mediaKind = MediaKind.SCENE,
                                startSec = 0.0,
                                durationSec = 4.0,
                                transitionIn = ClipTransition(TransitionType.FADE, 0.5f),
                                transitionOut = ClipTransition(TransitionType.SLIDE, 0.5f),
                                accentColorHex = "#F59E0B",
                                secondaryColorHex = "#241908",
                                placeholderKey = "video_1"
                            ),
                            TimelineClip(
                                id = "c2",
                                label = "{{video_2}}",
                                mediaKind = MediaKind.SCENE,
                                startSec = 4.0,
                                durationSec = 4.0,
                                transitionIn = ClipTransition(TransitionType.SLIDE, 0.5f),
                                transitionOut = ClipTransition(TransitionType.ZOOM, 0.5f),
                                accentColorHex = "#06B6D4",
                                secondaryColorHex = "#07202B",
                                placeholderKey = "video_2"
                            ),
                            TimelineClip(
                                id = "c3",
                                label = "لقطة الختام",
                                mediaKind = MediaKind.SCENE,
                                startSec = 8.0,
                                durationSec = 4.0,
                                transitionIn = ClipTransition(TransitionType.FADE, 0.5f),
                                accentColorHex = "#EC4899",
                                secondaryColorHex = "#250B1C"
                            )
                        )
                    ),
                    TimelineTrack(
                        id = "track_t1",
                        type = TrackType.TEXT,
                        titleAr = "النصوص",
                        clips = listOf(
                            TimelineClip(
                                id = "t1",
                                label = "اسم الرحلة",
                                mediaKind = MediaKind.TEXT,
                                startSec = 0.8,
                                durationSec = 4.5,
                                textContent = "{{title}}",
                                textStyle = TextStyleConfig(
                                    font = "Cairo",
                                    sizeSp = 48,
                                    colorHex = "#FFFFFF",
                                    strokeColorHex = "#000000",
                                    strokeWidth = 3f,
                                    align = "center"
                                ),
                                textAnimation = TextAnimationType.SLIDE_UP,
                                transform = ClipTransform(x = 0.5f, y = 0.80f),
                                placeholderKey = "title"
                            )
                        )
                    ),
                    TimelineTrack(
                        id = "track_a1",
                        type = TrackType.AUDIO,
                        titleAr = "الصوت",
                        clips = listOf(
                            TimelineClip(
                                id = "a1",
                                label = "موسيقى غيتار دافئة",
                                mediaKind = MediaKind.AUDIO,
                                startSec = 0.0,
                                durationSec = 12.0,
                                volume = 0.75f,
                                fadeInSec = 1.0f,
                                fadeOutSec = 1.5f
                            )
                        )
                    )
                ),
                builtIn = true
            ),

            VideoTemplate(
                id = "tpl_slide_portfolio",
                title = "معرض أعمال إبداعي",
                category = TemplateCategory.SLIDESHOW.code,
                aspectRatio = AspectRatioPreset.SQUARE_1_1.code,
                durationSec = 10.0,
                description = "اعرض أعمالك التصميمية أو الفوتوغرافية بتنسيق مربع أنيق وانتقالات تكبير.",
                accentColorHex = "#14B8A6",
                previewDrawableKey = "studio",
                placeholders = listOf(
                    TemplatePlaceholder("title", "text", "اسم المصمم / الاستوديو", "معرض الأعمال 2026"),
                    TemplatePlaceholder("video_1", "image", "العمل الأول", "")
                ),
                tracks = listOf(
                    TimelineTrack(
                        id = "track_v1",
                        type = TrackType.VIDEO,
                        titleAr = "الفيديو",
                        clips = listOf(
                            TimelineClip(
                                id = "c1",
                                label = "{{video_1}}",
                                mediaKind = MediaKind.SCENE,
                                startSec = 0.0,
                                durationSec = 5.0,
                                transitionIn = ClipTransition(TransitionType.ZOOM, 0.5f),
                                accentColorHex = "#14B8A6",
                                secondaryColorHex = "#082221",
                                placeholderKey = "video_1"
                            ),
                            TimelineClip(
                                id = "c2",
                                label = "عرض تفصيلي",
                                mediaKind = MediaKind.SCENE,
                                startSec = 5.0,
                                durationSec = 5.0,
                                transitionIn = ClipTransition(TransitionType.FADE, 0.5f),
                                accentColorHex = "#6366F1",
                                secondaryColorHex = "#131336"
                            )
                        )
                    ),
                    TimelineTrack(
                        id = "track_t1",
                        type = TrackType.TEXT,
                        titleAr = "النصوص",
                        clips = listOf(
                            TimelineClip(
                                id = "t1",
                                label = "عنوان المعرض",
                                mediaKind = MediaKind.TEXT,
                                startSec = 0.5,
                                durationSec = 9.0,
                                textContent = "{{title}}",
                                textStyle = TextStyleConfig(
                                    font = "Cairo",
                                    sizeSp = 40,
                                    colorHex = "#F0FDFA",
                                    strokeColorHex = "#042F2E",
                                    strokeWidth = 3f,
                                    align = "center"
                                ),
                                textAnimation = TextAnimationType.FADE_IN,
                                transform = ClipTransform(x = 0.5f, y = 0.82f),
                                placeholderKey = "title"
                            )
                        )
                    ),
                    TimelineTrack(id = "track_a1", type = TrackType.AUDIO, titleAr = "الصوت", clips = emptyList())
                ),
                builtIn = true
            ),

            // --- 4. OUTROS & SUBSCRIBES ---
            VideoTemplate(
                id = "tpl_outro_subscribe",
                title = "خاتمة اشتراك يوتيوب",
                category = TemplateCategory.OUTRO.code,
                aspectRatio = AspectRatioPreset.LANDSCAPE_16_9.code,
                durationSec = 8.0,
                description = "شاشة نهاية احترافية تشجع المشاهدين على الاشتراك وتفعيل الجرس.",
                accentColorHex = "#EF4444",
                previewDrawableKey = "cinema",
                placeholders = listOf(
                    TemplatePlaceholder("title", "text", "رسالة الشكر", "شكراً للمشاهدة!"),
                    TemplatePlaceholder("cta", "text", "دعوة الاشتراك", "اشترك في القناة وفعل الجرس")
                ),
                tracks = listOf(
                    TimelineTrack(
                        id = "track_v1",
                        type = TrackType.VIDEO,
                        titleAr = "الفيديو",
                        clips = listOf(
                            TimelineClip(
                                id = "c1",
                                label = "خلفية شاشة النهاية",
                                mediaKind = MediaKind.SCENE,
                                startSec = 0.0,
                                durationSec = 8.0,
                                transitionIn = ClipTransition(TransitionType.FADE, 0.6f),
                                accentColorHex = "#EF4444",
                                secondaryColorHex = "#240A0E"
                            )
                        )
                    ),
                    TimelineTrack(
                        id = "track_t1",
                        type = TrackType.TEXT,
                        titleAr = "النصوص",
                        clips = listOf(
                            TimelineClip(
                                id = "t1",
                                label = "رسالة الشكر",
                                mediaKind = MediaKind.TEXT,
                                startSec = 0.5,
                                durationSec = 7.0,
                                textContent = "{{title}}",
                                textStyle = TextStyleConfig(
                                    font = "Cairo",
                                    sizeSp = 50,
                                    colorHex = "#FFFFFF",
                                    strokeColorHex = "#000000",
                                    strokeWidth = 3f,
                                    align = "center"
                                ),
                                textAnimation = TextAnimationType.SCALE_POP,
                                transform = ClipTransform(x = 0.5f, y = 0.38f),
                                placeholderKey = "title"
                            ),
                            TimelineClip(
                                id = "t2",
                                label = "زر الاشتراك",
                                mediaKind = MediaKind.TEXT,
                                startSec = 1.4,
                                durationSec = 6.2,
                                textContent = "{{cta}}",
                                textStyle = TextStyleConfig(
                                    font = "Cairo",
                                    sizeSp = 32,
                                    colorHex = "#FFFFFF",
                                    strokeColorHex = "#7F1D1D",
                                    strokeWidth = 0f,
                                    align = "center",
                                    bgColorHex = "#FFEF4444"
                                ),
                                textAnimation = TextAnimationType.SLIDE_UP,
                                transform = ClipTransform(x = 0.5f, y = 0.66f),
                                placeholderKey = "cta"
                            )
                        )
                    ),
                    TimelineTrack(
                        id = "track_a1",
                        type = TrackType.AUDIO,
                        titleAr = "الصوت",
                        clips = listOf(
                            TimelineClip(
                                id = "a1",
                                label = "نغمة خاتمة ناعمة",
                                mediaKind = MediaKind.AUDIO,
                                startSec = 0.0,
                                durationSec = 8.0,
                                volume = 0.65f,
                                fadeInSec = 0.5f,
                                fadeOutSec = 1.5f
                            )
                        )
                    )
                ),
                builtIn = true
            ),

            VideoTemplate(
                id = "tpl_outro_social",
                title = "خاتمة متابعة حساباتك",
                category = TemplateCategory.OUTRO.code,
                aspectRatio = AspectRatioPreset.PORTRAIT_9_16.code,
                durationSec = 7.0,
                description = "خاتمة عمودية أنيقة لعرض اسم حسابك وشعارك في نهاية الريلز والستوري.",
                accentColorHex = "#A855F7",
                previewDrawableKey = "reel",
                placeholders = listOf(
                    TemplatePlaceholder("title", "text", "اسم الحساب (@handle)", "@your_account"),
                    TemplatePlaceholder("logo", "image", "صورة البروفايل أو الشعار", "")
                ),
                tracks = listOf(
                    TimelineTrack(
                        id = "track_v1",
                        type = TrackType.VIDEO,
                        titleAr = "الفيديو",
                        clips = listOf(
                            TimelineClip(
                                id = "c1",
                                label = "{{logo}}",
                                mediaKind = MediaKind.SCENE,
                                startSec = 0.0,
                                durationSec = 7.0,
                                transitionIn = ClipTransition(TransitionType.ZOOM, 0.5f),
                                accentColorHex = "#A855F7",
                                secondaryColorHex = "#1A0D2E",
                                placeholderKey = "logo"
                            )
                        )
                    ),
                    TimelineTrack(
                        id = "track_t1",
                        type = TrackType.TEXT,
                        titleAr = "النصوص",
                        clips = listOf(
                            TimelineClip(
                                id = "t1",
                                label = "تابعنا",
                                mediaKind = MediaKind.TEXT,
                                startSec = 0.4,
                                durationSec = 6.2,
                                textContent = "تابعنا للمزيد",
                                textStyle = TextStyleConfig(
                                    font = "Cairo",
                                    sizeSp = 38,
                                    colorHex = "#E9D5FF",
                                    strokeColorHex = "#000000",
                                    strokeWidth = 3f,
                                    align = "center"
                                ),
                                textAnimation = TextAnimationType.FADE_IN,
                                transform = ClipTransform(x = 0.5f, y = 0.36f)
                            ),
                            TimelineClip(
                                id = "t2",
                                label = "اسم الحساب",
                                mediaKind = MediaKind.TEXT,
                                startSec = 1.0,
                                durationSec = 5.6,
                                textContent = "{{title}}",
                                textStyle = TextStyleConfig(
                                    font = "Cairo",
                                    sizeSp = 44,
                                    colorHex = "#FFFFFF",
                                    strokeColorHex = "#3B0764",
                                    strokeWidth = 4f,
                                    align = "center"
                                ),
                                textAnimation = TextAnimationType.SLIDE_UP,
                                transform = ClipTransform(x = 0.5f, y = 0.62f),
                                placeholderKey = "title"
                            )
                        )
                    ),
                    TimelineTrack(id = "track_a1", type = TrackType.AUDIO, titleAr = "الصوت", clips = emptyList())
                ),
                builtIn = true
            )
        )

    /**
     * Instantiates a new user VideoProject from a built-in starter template by substituting placeholder values
     * and applying the target aspect ratio.
     */
    fun instantiateProjectFromTemplate(
        template: VideoTemplate,
        userId: String,
        projectTitle: String,
        targetAspectRatio: AspectRatioPreset,
        placeholderValues: Map<String, String> // placeholderKey -> final text or uri
    ): VideoProject {
        // Deep copy tracks and replace tokens
        val customizedTracks = template.tracks.map { track ->
            val customizedClips = track.clips.map { clip ->
                var customText = clip.textContent
                // The label starts as the template label. For every built-in media clip, that
                // label is the bare token (for example "{{video_1}}"). If no value is supplied for
                // it, the token survives into the project as the clip's label, because the
                // default-filling steps below only touch textContent.
                var customLabel = clip.label
                // This keeps the template clip's own sourceUri unless a media placeholder value
                // replaces it further down. A media slot left unfilled therefore keeps whatever
                // sourceUri the template clip had.
                var customUri = clip.sourceUri
                // This keeps the template kind, which is SCENE, TEXT or AUDIO in every built-in.
                // Only the media-placeholder branch below changes it, to VIDEO or IMAGE. An
                // unfilled media slot therefore stays a SCENE clip.
                var customKind = clip.mediaKind

                // Replace tokens with every non-blank value passed
                placeholderValues.forEach { (key, value) ->
                    if (value.isNotBlank()) {
                        // Substitution is plain string replacement, so every occurrence of the
                        // token is replaced, including tokens embedded in other text. For example,
                        // with title = "Hello", the text "« {{title}} »" becomes "« Hello »". A
                        // blank or whitespace-only value is skipped entirely, which leaves the
                        // token in place for the default-filling steps below. Keys absent from
                        // this clip's text simply match nothing.
                        customText = customText.replace("{{$key}}", value)
                        // A label that is exactly the token takes the value (content uris get a generic label)
                        if (customLabel == "{{$key}}") {
                            // A label is replaced only when it equals the token exactly; a token
                            // inside a longer label is left alone. For built-in media clips, this
                            // result is overwritten a few lines below by the placeholder's
                            // labelAr. That happens because each such clip also carries a matching
                            // placeholderKey of type video or image. The generic label therefore
                            // survives only for clips without that mapping.
                            customLabel = if (value.startsWith("content://")) "وسائط مخصصة" else value
                        }
                    }
                }

                // If clip has an explicit placeholderKey mapping, replace uri and mediaKind
                if (clip.placeholderKey.isNotBlank()) {
                    // A missing key and an empty value are handled the same way: both become "",
                    // so the media swap is skipped and only the default-text branch can apply.
                    val mappedValue = placeholderValues[clip.placeholderKey] ?: ""
                    // This looks up the definition by key among the template's own placeholders.
                    // If a clip's placeholderKey has no matching definition, the result is null.
                    // In that case, neither branch below changes anything.
                    val placeholderDef = template.placeholders.find { it.key == clip.placeholderKey }
                    // Only the exact type strings "video" and "image" trigger the swap; any other
                    // type string is treated like text. Because both comparisons go through
                    // placeholderDef?., a true result also proves placeholderDef is non-null. That
                    // is why the next lines can read placeholderDef.type and
                    // placeholderDef.labelAr without a safe call.
                    if (mappedValue.isNotBlank() && (placeholderDef?.type == "video" || placeholderDef?.type == "image")) {
                        // The supplied value is stored unchanged as the clip's source. It is not
                        // checked to be a uri; any non-blank string is accepted.
                        customUri = mappedValue
                        // The kind is chosen from the placeholder's declared type, not from its
                        // key or from the value. For example, tpl_slide_travel names its slots
                        // "video_1" and "video_2", but they are typed "image", so filled clips
                        // become IMAGE.
                        customKind = if (placeholderDef.type == "video") MediaKind.VIDEO else MediaKind.IMAGE
                        // This overwrites any label set by the token loop above, so a filled media
                        // clip always shows the placeholder's labelAr rather than the uri or the
                        // generic label.
                        customLabel = placeholderDef.labelAr
                    } else if (mappedValue.isBlank() && placeholderDef?.defaultValue?.isNotBlank() == true) {
                        // Fallback default value for text
                        customText = customText.replace("{{${placeholderDef.key}}}", placeholderDef.defaultValue)
                    }
                }

                // Fill any remaining text tokens with their default values
                template.placeholders.forEach { placeholder ->
                    if (placeholder.type == "text" && placeholder.defaultValue.isNotBlank()) {
                        // This runs after every other substitution, so it only fills tokens that
                        // are still present. With an empty placeholderValues map, every "{{key}}"
                        // of a text placeholder becomes that placeholder's default. A token whose
                        // placeholder is not typed "text", has a blank default, or is not declared
                        // by the template stays literally in textContent. Labels are not touched
                        // here.
                        customText = customText.replace("{{${placeholder.key}}}", placeholder.defaultValue)
                    }
                }

                // Scale text sizes down for square and landscape outputs, never below 18sp
                val customTextSize = when (targetAspectRatio) {
                    // Portrait keeps the template size unchanged. The factor depends only on the
                    // target preset, not on the template's own aspectRatio. For example, a
                    // landscape template opened as landscape is still shrunk by the landscape
                    // factor. The when has no else branch, so it compiles only while these three
                    // entries are all of AspectRatioPreset; adding a preset requires a new branch
                    // here.
                    AspectRatioPreset.PORTRAIT_9_16 -> clip.textStyle.sizeSp
                    // toInt truncates toward zero. Worked examples: 48 × 0.92 = 44.16 gives 44; 28
                    // × 0.92 = 25.76 gives 25; 19 × 0.92 = 17.48 truncates to 17 and is then
                    // raised to 18. Sizes that are already below 18 are raised to 18 as well.
                    AspectRatioPreset.SQUARE_1_1 -> (clip.textStyle.sizeSp * 0.92f).toInt().coerceAtLeast(18)
                    // Worked examples: 54 × 0.95 = 51.3 gives 51; 44 × 0.95 = 41.8 gives 41. Every
                    // clip's textStyle is rescaled this way, including scene and audio clips that
                    // carry no visible text.
                    AspectRatioPreset.LANDSCAPE_16_9 -> (clip.textStyle.sizeSp * 0.95f).toInt().coerceAtLeast(18)
                }

                // Every clip gets the prefix "c_" plus the first six characters of a random UUID
                // string. Those six characters come from the UUID's hex digits, about 16.7 million
                // combinations, and the prefix applies to text and audio clips too. Timing,
                // transform, filters, transitions, colors, volume, fades and placeholderKey are
                // copied unchanged. Filled clips therefore still record which placeholder they
                // came from.
                clip.copy(
                    id = "c_${UUID.randomUUID().toString().take(6)}",
                    label = customLabel,
                    mediaKind = customKind,
                    textContent = customText,
                    sourceUri = customUri,
                    textStyle = clip.textStyle.copy(sizeSp = customTextSize)
                )
            }
            // Only the clips are replaced. Track id, type, titleAr and order come from the template,
            // so projects keep "track_v1", "track_t1" and "track_a1", including empty audio
            // tracks.
            track.copy(clips = customizedClips)
        }

        // The project duration is recomputed from the customized tracks, not taken from
        // template.durationSec. The id is left empty and fps is fixed at 30. The export size
        // comes from the target preset, not from the template's aspectRatio. The template's
        // previewDrawableKey is not carried over; every project gets the same fixed watermarkText.
        // The template's placeholder list and its id travel with the project. A blank or
        // whitespace-only projectTitle falls back to the template title.
        return VideoProject(
            id = "",
            userId = userId,
            title = projectTitle.ifBlank { template.title },
            aspectRatio = targetAspectRatio.code,
            durationSec = computeTimelineDuration(customizedTracks),
            fps = 30,
            resolutionWidth = targetAspectRatio.width,
            resolutionHeight = targetAspectRatio.height,
            watermarkEnabled = false,
            watermarkText = "Montage Studio",
            tracks = customizedTracks,
            placeholders = template.placeholders,
            sourceTemplateId = template.id
        )
    }

    /**
     * Extract placeholders from existing timeline tracks
     */
    fun extractPlaceholdersFromTracks(tracks: List<TimelineTrack>): List<TemplatePlaceholder> {
        // mutableMapOf returns an insertion-ordered map, so the returned list follows discovery
        // order: tracks in list order, then clips in order. Keying by placeholder key means the
        // first clip to produce a key wins, and later ones with the same key are ignored.
        val foundPlaceholders = mutableMapOf<String, TemplatePlaceholder>()
        // This counts media slots across all VIDEO tracks together, not per track. It advances
        // only when a slot is actually handed out, so at most three media placeholders (video_1,
        // video_2, video_3) are ever created.
        var videoIndex = 1

        // Tokens must be double-braced names made only of ASCII letters, digits and underscores.
        // For example, "{{my_name}}" matches with key "my_name". "{{my-name}}" and "{{ title }}"
        // do not match, so such text falls through to the plain-text branch and becomes a
        // placeholder as a whole.
        val regex = Regex("\\{\\{([a-zA-Z0-9_]+)\\}\\}")

        // AUDIO tracks, and any track type other than TEXT or VIDEO, are visited but contribute
        // nothing, since neither branch below applies to them.
        tracks.forEach { track ->
            track.clips.forEach { clip ->
                // 1. Scan text content for placeholder variables like {{custom_name}}
                if (track.type == TrackType.TEXT) {
                    // findAll returns every occurrence, so a clip such as "{{title}} -
                    // {{subtitle}}" yields two keys. A repeated token in one clip yields the same
                    // key twice, and the containsKey check below keeps only the first.
                    val matches = regex.findAll(clip.textContent).toList()
                    // A clip that contains at least one token is handled only as tokens. Its
                    // surrounding literal text is never turned into a placeholder of its own, and
                    // the six-placeholder cap below does not apply to tokens.
                    if (matches.isNotEmpty()) {
                        // Token-derived placeholders get the key itself as their default. An
                        // instantiation with no supplied values would therefore print the key
                        // name, for example "title", in place of the token.
                        matches.forEach { match ->
                            val keyName = match.groupValues[1]
                            // Containment is checked across all placeholders found so far,
                            // including plain-text and video_N ones. A token named "video_1" that
                            // appears after the first media slot is therefore not added again.
                            if (!foundPlaceholders.containsKey(keyName)) {
                                // Every token placeholder is typed "text", even when its key looks
                                // like a media key. Only the VIDEO-track branch creates "video" or
                                // "image" types.
                                foundPlaceholders[keyName] = TemplatePlaceholder(
                                    key = keyName,
                                    type = "text",
                                    labelAr = "نص ($keyName)",
                                    defaultValue = keyName // pre-fill with the key name text
                                )
                            }
                        }
                    } else if (clip.textContent.isNotBlank() && foundPlaceholders.size < 6) {
                        // Plain text clips become placeholders while fewer than six are known
                        val pKey = if (!foundPlaceholders.containsKey("title")) "title" else "text_${foundPlaceholders.size + 1}"
                        // The key is "title" until that key exists, then "text_N", where N is the
                        // current map size plus one. For example, if title and video_1 are known
                        // (size 2), the next plain clip becomes "text_3". If a token already
                        // claimed that exact name, this clip is skipped. The cap counts every
                        // placeholder, so plain text clips found after six entries of any kind are
                        // ignored.
                        if (!foundPlaceholders.containsKey(pKey)) {
                            // The clip's current text becomes the default, so instantiating with
                            // no values reproduces the original wording. A blank clip label falls
                            // back to a fixed Arabic label. The clip's textContent itself is not
                            // rewritten into a token here.
                            foundPlaceholders[pKey] = TemplatePlaceholder(
                                key = pKey,
                                type = "text",
                                labelAr = clip.label.ifBlank { "عنوان" },
                                defaultValue = clip.textContent
                            )
                        }
                    }
                }
                // 2. Scan media clips (video/image layer)
                else if (track.type == TrackType.VIDEO) {
                    // Only the first three VIDEO-track clips, counted over all video tracks in
                    // order, become media slots. Every later video clip is skipped, whatever its
                    // kind.
                    if (videoIndex <= 3) {
                        // The slot key comes from position alone, not from the clip's own
                        // placeholderKey. A timeline whose clips were tied to other keys therefore
                        // gets renumbered as video_1, video_2 and video_3.
                        val pKey = "video_$videoIndex"
                        // The index advances before the containsKey check. A slot whose key was
                        // already taken, for example by a "{{video_1}}" text token, is still
                        // consumed, and that clip gets no media placeholder.
                        videoIndex++
                        if (!foundPlaceholders.containsKey(pKey)) {
                            // The type is "image" only for IMAGE clips. SCENE, VIDEO and every
                            // other kind map to "video". The default is always empty, matching the
                            // built-in media placeholders, so instantiation keeps the slot's
                            // original source until a value is supplied.
                            foundPlaceholders[pKey] = TemplatePlaceholder(
                                key = pKey,
                                type = if (clip.mediaKind == MediaKind.IMAGE) "image" else "video",
                                labelAr = "وسائط $pKey",
                                defaultValue = ""
                            )
                        }
                    }
                }
            }
        }

        // This returns a new list in discovery order. An empty track list, or tracks with no text
        // and no video clips, yields an empty list.
        return foundPlaceholders.values.toList()
    }
}
