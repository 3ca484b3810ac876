package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// The screens read most colours by their lower-camel names; each such alias sits beside its colour,
// and @get:JvmName keeps its getter apart from the capitalised name's on the JVM.

// === CORE BACKGROUNDS (Cinematic Depth) ===
val ObsidianBg = Color(0xFF0A0D12)          // شاشة الخلفية — أسود مائل للأزرق
@get:JvmName("obsidianBg") val obsidianBg = ObsidianBg
/**
 * Backgrounds get lighter in this order, and the theme maps them to surfaceContainerLowest, Low,
 * plain and High, so keep that order when retuning. Values are 0xAARRGGBB, and the leading FF
 * keeps every color fully opaque.
 */
val StudioSurface = Color(0xFF121721)        // بطاقات ولوحات — رصاصي داكن
@get:JvmName("studioSurface") val studioSurface = StudioSurface
val DeckSurface = Color(0xFF1A2230)          // شريط التنقل والأدوات — أفتح قليلاً
@get:JvmName("deckSurface") val deckSurface = DeckSurface
val ElevatedDeck = Color(0xFF222C3D)         // عناصر مرفوعة — hover, active states
val TrackBorder = Color(0xFF2B374B)          // حدود المسارات — سطر رفيع أنيق
@get:JvmName("trackBorder") val trackBorder = TrackBorder

// === SIGNATURE COLORS ===
val ElectricTeal = Color(0xFF00E5C4)         // الإجراءات الرئيسية — سيان كهربائي
@get:JvmName("electricTeal") val electricTeal = ElectricTeal
val ElectricTealDim = Color(0xFF00A890)      // نسخة مخفضة للجوانب
val OnElectricTeal = Color(0xFF03231E)       // نص على زر سيان
val CineCoral = Color(0xFFFF5C39)            // التأكيد والتقديرات — مرجاني سينمائي
@get:JvmName("cineCoral") val cineCoral = CineCoral
val OnCineCoral = Color(0xFFFFFFFF)          // نص على زر مرجاني
val AmberGold = Color(0xFFFFB020)            // الشريط الزمني (playhead) — ذهبي دافئ
@get:JvmName("amberGold") val amberGold = AmberGold
val OnAmberGold = Color(0xFF2A1900)          // نص على ذهبي
val VioletAudio = Color(0xFF8B7BFF)          // مسار الصوت — بنفسجي ناعم
@get:JvmName("violetAudio") val violetAudio = VioletAudio

// === TRACK-SPECIFIC COLORS ===
val VideoTrackColor = Color(0xFF1E4D5C)      // مسار الفيديو — أزرق كحلي أنيق
@get:JvmName("videoTrackColor") val videoTrackColor = VideoTrackColor
/**
 * Each accent repeats the value of ElectricTeal, AmberGold or VioletAudio as a separate constant,
 * so changing a signature color leaves these unchanged.
 */
val VideoTrackAccent = Color(0xFF00E5C4)     // لمسة سيان على مسار الفيديو
@get:JvmName("videoTrackAccent") val videoTrackAccent = VideoTrackAccent
val TextTrackColor = Color(0xFF4F3814)       // مسار النص — بني داكن
@get:JvmName("textTrackColor") val textTrackColor = TextTrackColor
val TextTrackAccent = Color(0xFFFFB020)      // لمسة ذهبية
@get:JvmName("textTrackAccent") val textTrackAccent = TextTrackAccent
val AudioTrackColor = Color(0xFF2E2558)      // مسار الصوت — بنفسجي داكن
@get:JvmName("audioTrackColor") val audioTrackColor = AudioTrackColor
val AudioTrackAccent = Color(0xFF8B7BFF)     // لمسة بنفسجية
@get:JvmName("audioTrackAccent") val audioTrackAccent = AudioTrackAccent

// === TEXT COLORS ===
val TextPrimary = Color(0xFFF2F6FA)          // نص رئيسي — أبيض مائل للأزرق
val TextSecondary = Color(0xFF94A3B8)        // نص ثانوي — رمادي مزرق
val TextMuted = Color(0xFF64748B)            // نص باهت — تلميحات وتسميات

// === SEMANTIC COLORS ===
val ErrorCrimson = Color(0xFFFF4D6D)         // حذف / خطأ
@get:JvmName("errorCrimson") val errorCrimson = ErrorCrimson
val SuccessMint = Color(0xFF22C55E)          // تصدير ناجح / موافقة
@get:JvmName("successMint") val successMint = SuccessMint
