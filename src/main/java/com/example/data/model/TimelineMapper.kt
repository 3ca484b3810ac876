package com.example.data.model

/**
 * محوّل بين الحالة الداخلية (tracks كـ List<TimelineTrack>) وقائمة من خرائط
 * بحقول نصّية/رقمية/منطقية فقط — لا كائنات مخصّصة.
 * الكتابة والقراءة متماثلتان وثابتتا المفاتيح.
 */
object TimelineMapper {

    // ---------- إلى الخريطة ----------

    fun trackToMap(track: TimelineTrack): Map<String, Any?> = mapOf(
        "id" to track.id,
        "type" to track.type.code,
        "titleAr" to track.titleAr,
        "muted" to track.muted,
        "clips" to track.clips.map { clipToMap(it) }
    )

    // القيم العشرية تُخزَّن كـ Double في الخريطة
    fun clipToMap(clip: TimelineClip): Map<String, Any?> = mapOf(
        "id" to clip.id,
        "label" to clip.label,
        "mediaKind" to clip.mediaKind.code,
        "startSec" to clip.startSec,
        "durationSec" to clip.durationSec,
        "sourceUri" to clip.sourceUri,
        "trimInSec" to clip.trimInSec,
        "trimOutSec" to clip.trimOutSec,
        "x" to clip.transform.x.toDouble(),
        "y" to clip.transform.y.toDouble(),
        "scale" to clip.transform.scale.toDouble(),
        "rotation" to clip.transform.rotation.toDouble(),
        "brightness" to clip.filters.brightness.toDouble(),
        "contrast" to clip.filters.contrast.toDouble(),
        "saturation" to clip.filters.saturation.toDouble(),
        "transitionInType" to clip.transitionIn.type.code,
        "transitionInDur" to clip.transitionIn.durationSec.toDouble(),
        "transitionOutType" to clip.transitionOut.type.code,
        "transitionOutDur" to clip.transitionOut.durationSec.toDouble(),
        "volume" to clip.volume.toDouble(),
        "fadeInSec" to clip.fadeInSec.toDouble(),
        "fadeOutSec" to clip.fadeOutSec.toDouble(),
        "textContent" to clip.textContent,
        "font" to clip.textStyle.font,
        "fontSize" to clip.textStyle.sizeSp,
        "textColor" to clip.textStyle.colorHex,
        "strokeColor" to clip.textStyle.strokeColorHex,
        "strokeWidth" to clip.textStyle.strokeWidth.toDouble(),
        "textAlign" to clip.textStyle.align,
        "textBgColor" to clip.textStyle.bgColorHex,
        "textAnimation" to clip.textAnimation.code,
        "accentColorHex" to clip.accentColorHex,
        "secondaryColorHex" to clip.secondaryColorHex,
        "placeholderKey" to clip.placeholderKey
    )

    /**
     * This mirrors mapToPlaceholders below, but that reader drops entries whose key is blank, so
     * such placeholders do not survive a round trip.
     */
    fun placeholderToMap(ph: TemplatePlaceholder): Map<String, Any?> = mapOf(
        "key" to ph.key,
        "type" to ph.type,
        "labelAr" to ph.labelAr,
        "defaultValue" to ph.defaultValue
    )

    // ---------- من الخريطة ----------

    fun mapToTracks(raw: Any?): List<TimelineTrack> {
        // Anything that is not a list, including null, falls back to defaultEmptyTracks() instead
        // of failing.
        val list = raw as? List<*> ?: return defaultEmptyTracks()
        // Entries that are not maps are dropped. The cast is unchecked because generics are
        // erased, so only "is a Map" is tested and the keys are never verified as Strings.
        val result = list.mapNotNull { entry ->
            val m = entry as? Map<String, Any?> ?: return@mapNotNull null
            // The type is resolved first because the id and title fallbacks below are both built
            // from it.
            val type = TrackType.fromCode(m["type"] as? String)
            // A missing or non-list "clips" value gives a track with no clips rather than dropping
            // the track.
            val rawClips = m["clips"] as? List<*> ?: emptyList<Any>()
            // A blank or missing id becomes "track_" plus the type code, so two id-less tracks of
            // the same type end up sharing one id.
            TimelineTrack(
                id = (m["id"] as? String)?.takeIf { it.isNotBlank() } ?: "track_${type.code}",
                type = type,
                titleAr = (m["titleAr"] as? String)?.takeIf { it.isNotBlank() } ?: type.labelAr,
                muted = (m["muted"] as? Boolean) ?: false,
                clips = rawClips.mapNotNull { it as? Map<String, Any?> }
                    .mapNotNull { mapToClip(it) }
            )
        }
        // An empty list, or one where every entry was dropped, gives the same result as missing
        // input.
        return result.ifEmpty { defaultEmptyTracks() }
    }

    /**
     * Each field is read through Number, so stored Int or Double values both work. Each missing or
     * wrongly typed field gets a fixed default instead of an error, so this never returns null,
     * and the caller's second mapNotNull never drops a clip.
     */
    private fun mapToClip(m: Map<String, Any?>): TimelineClip {
        // Duration defaults to 3.0 and has a floor of 0.4. For example, 0.1 becomes 0.4 and a
        // missing value becomes 3.0.
        val duration = ((m["durationSec"] as? Number)?.toDouble() ?: 3.0).coerceAtLeast(0.4)
        val trimIn = ((m["trimInSec"] as? Number)?.toDouble() ?: 0.0).coerceAtLeast(0.0)
        // trimOut defaults to the already-clamped duration. For example, durationSec 0.2 with no
        // trimOutSec gives duration 0.4 and trimOut 0.4. Its order relative to trimIn is not
        // checked here.
        val trimOut = ((m["trimOutSec"] as? Number)?.toDouble() ?: duration).coerceAtLeast(0.4)
        // The nanoTime fallback id differs on every read, so reading the same id-less data twice
        // gives clips with different ids. volume is clamped to 0..1.5, so 2.0 becomes 1.5.
        // fontSize is clamped to 16..120 only when present, and the default 42 is used otherwise.
        return TimelineClip(
            id = (m["id"] as? String)?.takeIf { it.isNotBlank() } ?: "clip_${System.nanoTime()}",
            label = (m["label"] as? String)?.takeIf { it.isNotBlank() } ?: "مقطع",
            mediaKind = MediaKind.fromCode(m["mediaKind"] as? String),
            startSec = ((m["startSec"] as? Number)?.toDouble() ?: 0.0).coerceAtLeast(0.0),
            durationSec = duration,
            sourceUri = (m["sourceUri"] as? String) ?: "",
            trimInSec = trimIn,
            trimOutSec = trimOut,
            transform = ClipTransform(
                x = (m["x"] as? Number)?.toFloat() ?: 0.5f,
                y = (m["y"] as? Number)?.toFloat() ?: 0.5f,
                scale = (m["scale"] as? Number)?.toFloat() ?: 1f,
                rotation = (m["rotation"] as? Number)?.toFloat() ?: 0f
            ),
            filters = ClipFilters(
                brightness = (m["brightness"] as? Number)?.toFloat() ?: 1f,
                contrast = (m["contrast"] as? Number)?.toFloat() ?: 1f,
                saturation = (m["saturation"] as? Number)?.toFloat() ?: 1f
            ),
            transitionIn = ClipTransition(
                TransitionType.fromCode(m["transitionInType"] as? String),
                (m["transitionInDur"] as? Number)?.toFloat() ?: 0.5f
            ),
            transitionOut = ClipTransition(
                TransitionType.fromCode(m["transitionOutType"] as? String),
                (m["transitionOutDur"] as? Number)?.toFloat() ?: 0.5f
            ),
            volume = ((m["volume"] as? Number)?.toFloat() ?: 1f).coerceIn(0f, 1.5f),
            fadeInSec = ((m["fadeInSec"] as? Number)?.toFloat() ?: 0f).coerceAtLeast(0f),
            fadeOutSec = ((m["fadeOutSec"] as? Number)?.toFloat() ?: 0f).coerceAtLeast(0f),
            textContent = (m["textContent"] as? String) ?: "",
            textStyle = TextStyleConfig(
                font = (m["font"] as? String)?.takeIf { it.isNotBlank() } ?: "Cairo",
                sizeSp = (m["fontSize"] as? Number)?.toInt()?.coerceIn(16, 120) ?: 42,
                colorHex = (m["textColor"] as? String)?.takeIf { it.isNotBlank() } ?: "#FFFFFF",
                strokeColorHex = (m["strokeColor"] as? String)?.takeIf { it.isNotBlank() } ?: "#000000",
                strokeWidth = (m["strokeWidth"] as? Number)?.toFloat() ?: 3f,
                align = (m["textAlign"] as? String)?.takeIf { it.isNotBlank() } ?: "center",
                bgColorHex = (m["textBgColor"] as? String) ?: ""
            ),
            textAnimation = TextAnimationType.fromCode(m["textAnimation"] as? String),
            accentColorHex = (m["accentColorHex"] as? String)?.takeIf { it.isNotBlank() } ?: "#00E5C4",
            secondaryColorHex = (m["secondaryColorHex"] as? String)?.takeIf { it.isNotBlank() } ?: "#12263A",
            placeholderKey = (m["placeholderKey"] as? String) ?: ""
        )
    }

    fun mapToPlaceholders(raw: Any?): List<TemplatePlaceholder> {
        // Unlike tracks, a missing or non-list value gives an empty list with no defaults.
        val list = raw as? List<*> ?: return emptyList()
        return list.mapNotNull { entry ->
            val m = entry as? Map<String, Any?> ?: return@mapNotNull null
            // A missing or non-string key drops the entry, because the key is the only field
            // without a fallback.
            val key = (m["key"] as? String) ?: return@mapNotNull null
            if (key.isBlank()) return@mapNotNull null
            // A blank label falls back to the key itself, so every placeholder read here has a
            // non-blank label.
            TemplatePlaceholder(
                key = key,
                type = (m["type"] as? String)?.takeIf { it.isNotBlank() } ?: "text",
                labelAr = (m["labelAr"] as? String)?.takeIf { it.isNotBlank() } ?: key,
                defaultValue = (m["defaultValue"] as? String) ?: ""
            )
        }
    }

    // ---------- JSON قياسي ----------

    /**
     * يحوّل المشروع إلى مخطط JSON قياسي للخط الزمني.
     */
    fun toCanonicalTimelineJson(project: VideoProject): String {
        // Unlike clipToMap, this output is written per track type and leaves out fields such as
        // label, placeholderKey, accent colors and placeholder labels. It is therefore not read
        // back by mapToTracks.
        val root = org.json.JSONObject()
        root.put("version", "1.0")
        root.put("duration", project.durationSec)
        root.put("fps", project.fps)
        // The chain works because JSONObject.put returns the same object.
        root.put("resolution", org.json.JSONObject().put("width", project.resolutionWidth).put("height", project.resolutionHeight))
        root.put("aspectRatio", project.aspectRatio)

        val tracksArray = org.json.JSONArray()
        project.tracks.forEach { track ->
            val trackObj = org.json.JSONObject()
            trackObj.put("id", track.id)
            trackObj.put("type", track.type.code)
            
            val clipsArray = org.json.JSONArray()
            track.clips.forEach { clip ->
                val clipObj = org.json.JSONObject()
                clipObj.put("id", clip.id)
                clipObj.put("start", clip.startSec)
                // org.json rejects NaN and infinite numbers by throwing JSONException, so a
                // non-finite start or duration makes the whole export fail.
                clipObj.put("duration", clip.durationSec)

                // A track whose type matches none of these branches still gets clips with only id,
                // start and duration.
                when (track.type) {
                    TrackType.VIDEO -> {
                        val src = clip.sourceUri.ifBlank { "scene://${clip.id}" }
                        clipObj.put("source", src)
                        clipObj.put("trim", org.json.JSONObject().put("in", clip.trimInSec).put("out", clip.trimOutSec))
                        clipObj.put("transform", org.json.JSONObject().put("x", clip.transform.x).put("y", clip.transform.y).put("scale", clip.transform.scale).put("rotation", clip.transform.rotation))
                        
                        val filtersArray = org.json.JSONArray()
                        // A filter is written only when its value differs from the neutral 1f,
                        // using an exact float comparison. For example, brightness 1.2 is written
                        // and 1.0 is not. If all three are neutral, an empty array is still
                        // written.
                        if (clip.filters.brightness != 1f) filtersArray.put(org.json.JSONObject().put("type", "brightness").put("value", clip.filters.brightness))
                        if (clip.filters.contrast != 1f) filtersArray.put(org.json.JSONObject().put("type", "contrast").put("value", clip.filters.contrast))
                        if (clip.filters.saturation != 1f) filtersArray.put(org.json.JSONObject().put("type", "saturation").put("value", clip.filters.saturation))
                        clipObj.put("filters", filtersArray)
                        
                        // JSONObject.NULL is used because putting a plain null would remove the
                        // key. This way a NONE transition still appears as an explicit JSON null.
                        clipObj.put("transitionIn", if (clip.transitionIn.type == TransitionType.NONE) org.json.JSONObject.NULL else org.json.JSONObject().put("type", clip.transitionIn.type.code).put("duration", clip.transitionIn.durationSec))
                        clipObj.put("transitionOut", if (clip.transitionOut.type == TransitionType.NONE) org.json.JSONObject.NULL else org.json.JSONObject().put("type", clip.transitionOut.type.code).put("duration", clip.transitionOut.durationSec))
                        clipObj.put("volume", clip.volume)
                    }
                    // Text clips export only x and y from the transform, so scale and rotation are
                    // not written. The background color and the timing fields are also left out.
                    TrackType.TEXT -> {
                        clipObj.put("text", clip.textContent)
                        clipObj.put("style", org.json.JSONObject()
                            .put("font", clip.textStyle.font)
                            .put("size", clip.textStyle.sizeSp)
                            .put("color", clip.textStyle.colorHex)
                            .put("align", clip.textStyle.align)
                            .put("stroke", org.json.JSONObject().put("color", clip.textStyle.strokeColorHex).put("width", clip.textStyle.strokeWidth)))
                        clipObj.put("animation", clip.textAnimation.code)
                        clipObj.put("position", org.json.JSONObject().put("x", clip.transform.x).put("y", clip.transform.y))
                    }
                    TrackType.AUDIO -> {
                        // A blank audio source becomes a preset reference built from the clip
                        // label, which is used as-is without escaping.
                        val src = clip.sourceUri.ifBlank { "preset://${clip.label}" }
                        clipObj.put("source", src)
                        clipObj.put("volume", clip.volume)
                        clipObj.put("fadeIn", clip.fadeInSec)
                        clipObj.put("fadeOut", clip.fadeOutSec)
                    }
                }
                clipsArray.put(clipObj)
            }
            trackObj.put("clips", clipsArray)
            tracksArray.put(trackObj)
        }
        root.put("tracks", tracksArray)
        
        // Only key, type and default are exported, and labelAr is not written.
        val placeholdersArray = org.json.JSONArray()
        project.placeholders.forEach { ph ->
            placeholdersArray.put(org.json.JSONObject()
                .put("key", ph.key)
                .put("type", ph.type)
                .put("default", if (ph.defaultValue.isBlank()) org.json.JSONObject.NULL else ph.defaultValue))
        }
        root.put("placeholders", placeholdersArray)
        
        // toString(2) pretty-prints the whole tree with a two-space indent.
        return root.toString(2)
    }
}
