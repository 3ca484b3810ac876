/*
 * Keeps video projects, saved templates and render jobs in three in-memory state flows, and
 * mirrors all of them into one JSON file in the app's private files directory. The constructor
 * loads that file once. Each observe call returns a sorted view of one flow. Each save, delete or
 * job update changes a flow under one shared lock and then rewrites the whole file. Saves first
 * normalize their input (blank ids, text lengths, numeric ranges, timestamps), and the JSON codecs
 * at the end turn each object into a flat record and back, passing tracks and placeholders through
 * TimelineMapper as plain maps and lists.
 */
package com.example.data.local

import android.content.Context
import android.util.Log

import com.example.data.model.AspectRatioPreset
import com.example.data.model.LocalTimestamp
import com.example.data.model.RenderJob
import com.example.data.model.TemplateCategory
import com.example.data.model.TimelineMapper
import com.example.data.model.VideoProject
import com.example.data.model.VideoTemplate
import com.example.data.model.computeTimelineDuration

import java.io.File
import java.io.IOException
import java.util.UUID

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

import org.json.JSONArray
import org.json.JSONObject

/**
 * Fully offline store for Video Montage projects, custom-saved templates and
 * render jobs. Every object is persisted as a single JSON document inside the
 * app's private files directory. There is no network access of any kind.
 *
 * Design notes:
 *  - Reads are exposed as [Flow]s backed by in-memory state.
 *  - Writes re-serialize the entire store and replace the file on every mutation.
 */
class MontageRepository(context: Context) {

    /**
     * Only this File is kept, not the Context, and the name is fixed, so every instance reads and
     * writes the same store.
     */
    private val storeFile: File = File(context.applicationContext.filesDir, "montage_store.json")
    /**
     * Guards each read-modify-write of a flow together with persist(), so two writers cannot
     * interleave and the file always reflects one consistent snapshot of all three lists.
     */
    private val lock = Any()

    /**
     * These flows are the source of truth: observers see a change as soon as a value is assigned,
     * and persist() serializes whatever they hold at that moment.
     */
    private val projectsFlow = MutableStateFlow<List<VideoProject>>(emptyList())
    private val templatesFlow = MutableStateFlow<List<VideoTemplate>>(emptyList())
    private val jobsFlow = MutableStateFlow<List<RenderJob>>(emptyList())

    /**
     * Runs before any caller can observe, so the first emission already holds the stored data; if
     * load() throws, all three flows stay empty.
     */
    init {
        runCatching { load() }.onFailure {
            // A corrupt store must never crash the app - start clean instead.
            Log.w(TAG, "Could not read local store", it)
        }
    }

    // ---------- Projects ----------

    fun observeProjects(userId: String): Flow<List<VideoProject>> =
        projectsFlow.map { all ->
            all.sortedByDescending { it.updatedAt?.seconds ?: it.createdAt?.seconds ?: 0L }
        }

    /**
     * Upserts a project after normalizing it; any exception, including a failed file write, comes
     * back as a failed Result instead of being thrown.
     */
    suspend fun saveProject(project: VideoProject): Result<VideoProject> = runCatching {
        // For example, a title of only spaces becomes the fixed default title, and a 150-character
        // title keeps its first 100 characters.
        val title = project.title.trim().take(100).ifBlank { "مشروع جديد" }
        val preset = AspectRatioPreset.fromCode(project.aspectRatio)
        // The stored duration is derived from the tracks, not taken from the caller: a computed
        // 0.2 s becomes 0.5 s and 5000 s becomes 3600 s.
        val duration = computeTimelineDuration(project.tracks).coerceIn(0.5, 3600.0)
        val now = LocalTimestamp.now()
        // An fps of 25 falls back to 30, and width and height always come from the preset. Tracks
        // beyond 10 and placeholders beyond 20 are dropped. createdAt survives a re-save while
        // updatedAt is reset each time.
        val normalized = project.copy(
            id = project.id.ifBlank { "proj_${UUID.randomUUID()}" },
            title = title,
            aspectRatio = preset.code,
            durationSec = duration,
            fps = if (project.fps in listOf(24, 30, 60)) project.fps else 30,
            resolutionWidth = preset.width,
            resolutionHeight = preset.height,
            watermarkText = project.watermarkText.trim().take(40),
            tracks = project.tracks.take(10),
            placeholders = project.placeholders.take(20),
            createdAt = project.createdAt ?: now,
            updatedAt = now
        )
        synchronized(lock) {
            // Removing any entry with the same id before appending makes this an
            // insert-or-replace; the replaced project moves to the end of the list, which
            // observers hide by sorting.
            val remaining = projectsFlow.value.filterNot { it.id == normalized.id }
            projectsFlow.value = remaining + normalized
            persist()
        }
        // Callers should use this returned copy, since it carries the generated id needed later
        // for delete or createRenderJob.
        normalized
    }

    /**
     * An unknown id leaves the list unchanged, but the file is still rewritten and the Result is a
     * success.
     */
    suspend fun deleteProject(projectId: String): Result<Unit> = runCatching {
        synchronized(lock) {
            projectsFlow.value = projectsFlow.value.filterNot { it.id == projectId }
            persist()
        }
    }

    // ---------- Custom templates ----------

    fun observeCustomTemplates(userId: String): Flow<List<VideoTemplate>> =
        templatesFlow.map { all ->
            all.sortedByDescending { it.updatedAt?.seconds ?: 0L }
        }

    /**
     * Follows the saveProject pattern, but the duration here is the template's own field clamped
     * to 1–600 s rather than one computed from its tracks.
     */
    suspend fun saveCustomTemplate(template: VideoTemplate): Result<VideoTemplate> = runCatching {
        val now = LocalTimestamp.now()
        // Category and aspect ratio are round-tripped through fromCode, so the stored code is
        // always whatever those lookups return for the input.
        val normalized = template.copy(
            id = template.id.ifBlank { "tpl_${UUID.randomUUID()}" },
            title = template.title.trim().take(80).ifBlank { "قالب مخصص" },
            description = template.description.trim().take(280),
            category = TemplateCategory.fromCode(template.category).code,
            aspectRatio = AspectRatioPreset.fromCode(template.aspectRatio).code,
            durationSec = template.durationSec.coerceIn(1.0, 600.0),
            accentColorHex = template.accentColorHex.take(9),
            tracks = template.tracks.take(10),
            placeholders = template.placeholders.take(20),
            createdAt = template.createdAt ?: now,
            updatedAt = now
        )
        synchronized(lock) {
            val remaining = templatesFlow.value.filterNot { it.id == normalized.id }
            templatesFlow.value = remaining + normalized
            persist()
        }
        normalized
    }

    /**
     * Same as deleteProject: a missing id still triggers a rewrite and reports success.
     */
    suspend fun deleteCustomTemplate(templateId: String): Result<Unit> = runCatching {
        synchronized(lock) {
            templatesFlow.value = templatesFlow.value.filterNot { it.id == templateId }
            persist()
        }
    }

    // ---------- Render jobs ----------

    fun observeRenderJobs(userId: String): Flow<List<RenderJob>> =
        jobsFlow.map { all -> all.sortedByDescending { it.createdAt?.seconds ?: 0L } }

    /**
     * Returns only the new job's id; the job starts pending at progress 0 and is then advanced by
     * the update, complete and fail methods below.
     */
    suspend fun createRenderJob(project: VideoProject): Result<String> = runCatching {
        // A blank id throws IllegalArgumentException, which runCatching turns into a failed Result
        // before anything is stored.
        require(project.id.isNotBlank()) { "Project must be saved before creating a render job" }
        val now = LocalTimestamp.now()
        // Title and aspect ratio are copied at creation time, so later edits to the project do not
        // change this job.
        val job = RenderJob(
            id = "job_${UUID.randomUUID()}",
            userId = project.userId,
            projectId = project.id,
            projectTitle = project.title.trim().take(100).ifBlank { "فيديو مصدّر" },
            status = "pending",
            progress = 0,
            aspectRatio = AspectRatioPreset.fromCode(project.aspectRatio).code,
            createdAt = now,
            updatedAt = now
        )
        synchronized(lock) {
            // Appended without a filter, since the UUID-based id cannot already be in the list.
            jobsFlow.value = jobsFlow.value + job
            persist()
        }
        job.id
    }

    /**
     * Clamped to 0–99, so 120 is stored as 99 and -5 as 0. Only completeRenderJob ever sets 100.
     */
    suspend fun updateRenderProgress(jobId: String, progress: Int): Result<Unit> = runCatching {
        updateJob(jobId) { it.copy(status = "processing",
            progress = progress.coerceIn(0, 99), updatedAt = LocalTimestamp.now()) }
    }

    /**
     * The output URI is cut to its first 500 characters before storing.
     */
    suspend fun completeRenderJob(jobId: String, outputUri: String): Result<Unit> = runCatching {
        updateJob(jobId) {
            it.copy(status = "done", progress = 100,
                outputUri = outputUri.take(500), updatedAt = LocalTimestamp.now())
        }
    }

    /**
     * Progress is left at its last value, so a failed job shows how far it got.
     */
    suspend fun failRenderJob(jobId: String, errorMessage: String): Result<Unit> = runCatching {
        updateJob(jobId) {
            it.copy(status = "failed", errorMessage = errorMessage.take(300),
                updatedAt = LocalTimestamp.now())
        }
    }

    /**
     * Maps over every job and applies transform only to the matching id. An unknown id leaves the
     * list as it was, yet the file is still rewritten.
     */
    private fun updateJob(jobId: String, transform: (RenderJob) -> RenderJob) {
        synchronized(lock) {
            jobsFlow.value = jobsFlow.value.map {
                if (it.id == jobId) transform(it) else it
            }
            persist()
        }
    }

    // ---------- Persistence ----------

    private fun persist() {
        // Failures are logged and thrown on, so a caller's Result fails when the file was not
        // written.
        runCatching {
            // Builds the whole document from the current flow values. Every caller shown holds the
            // lock, so the three lists are read as one snapshot.
            val root = JSONObject().apply {
                // The version number is written but load() does not read it.
                put("version", 1)
                put("projects", JSONArray().apply {
                    projectsFlow.value.forEach { put(projectToJson(it)) }
                })
                put("templates", JSONArray().apply {
                    templatesFlow.value.forEach { put(templateToJson(it)) }
                })
                put("jobs", JSONArray().apply {
                    jobsFlow.value.forEach { put(jobToJson(it)) }
                })
            }
            // Write to a temp file, then swap it in.
            val tempFile = File(storeFile.parentFile, storeFile.name + ".tmp")
            // Kotlin's writeText encodes as UTF-8 by default, so non-Latin titles survive the
            // round trip.
            tempFile.writeText(root.toString())
            if (storeFile.exists()) storeFile.delete()
            // A failed rename becomes an IOException, which the onFailure below logs and
            // getOrThrow rethrows to the calling save or delete.
            if (!tempFile.renameTo(storeFile)) throw IOException("Could not replace ${storeFile.name}")
        }.onFailure { Log.w(TAG, "Could not persist local store", it) }.getOrThrow()
    }

    /**
     * Reads the whole file and replaces all three lists; it is only called from init.
     */
    private fun load() {
        // On first launch there is no file, so the flows keep their empty initial values.
        if (!storeFile.exists()) return
        // Malformed text throws here, before any flow is assigned, and init catches it.
        val root = JSONObject(storeFile.readText())
        val projects = mutableListOf<VideoProject>()
        root.optJSONArray("projects")?.let { arr ->
            for (i in 0 until arr.length()) {
                // Entries that are not objects are skipped and records whose codec returns null
                // are dropped, so one bad record does not lose the rest.
                arr.optJSONObject(i)?.let { o -> projectFromJson(o)?.let(projects::add) }
            }
        }
        val templates = mutableListOf<VideoTemplate>()
        root.optJSONArray("templates")?.let { arr ->
            for (i in 0 until arr.length()) {
                arr.optJSONObject(i)?.let { o -> templateFromJson(o)?.let(templates::add) }
            }
        }
        val jobs = mutableListOf<RenderJob>()
        root.optJSONArray("jobs")?.let { arr ->
            for (i in 0 until arr.length()) {
                arr.optJSONObject(i)?.let { o -> jobFromJson(o)?.let(jobs::add) }
            }
        }
        // All three lists are assigned only after every array has been parsed.
        projectsFlow.value = projects
        templatesFlow.value = templates
        jobsFlow.value = jobs
    }

    // ---------- JSON codecs ----------

    private fun projectToJson(p: VideoProject): JSONObject = JSONObject().apply {
        put("id", p.id)
        put("userId", p.userId)
        put("title", p.title)
        put("aspectRatio", p.aspectRatio)
        put("durationSec", p.durationSec)
        put("fps", p.fps)
        put("resolutionWidth", p.resolutionWidth)
        put("resolutionHeight", p.resolutionHeight)
        put("watermarkEnabled", p.watermarkEnabled)
        put("watermarkText", p.watermarkText)
        // Each track goes through TimelineMapper as a map, and JSONObject's map constructor turns
        // it into nested JSON.
        put("tracks", JSONArray().apply { p.tracks.forEach { put(JSONObject(TimelineMapper.trackToMap(it))) } })
        put("placeholders", JSONArray().apply {
            p.placeholders.forEach { put(JSONObject(TimelineMapper.placeholderToMap(it))) }
        })
        // Written only when present; on read, a missing or blank value becomes null again.
        p.sourceTemplateId?.let { put("sourceTemplateId", it) }
        // A null timestamp is written as 0. On read, millis() passes that 0 to
        // LocalTimestamp.fromMillis.
        put("createdAt", p.createdAt?.toMillis() ?: 0L)
        put("updatedAt", p.updatedAt?.toMillis() ?: 0L)
    }

    private fun templateToJson(t: VideoTemplate): JSONObject = JSONObject().apply {
        put("id", t.id)
        put("authorId", t.authorId)
        put("title", t.title)
        put("category", t.category)
        put("aspectRatio", t.aspectRatio)
        put("durationSec", t.durationSec)
        put("description", t.description)
        put("accentColorHex", t.accentColorHex)
        put("previewDrawableKey", t.previewDrawableKey)
        put("tracks", JSONArray().apply { t.tracks.forEach { put(JSONObject(TimelineMapper.trackToMap(it))) } })
        put("placeholders", JSONArray().apply {
            t.placeholders.forEach { put(JSONObject(TimelineMapper.placeholderToMap(it))) }
        })
        put("publicVisible", t.publicVisible)
        put("builtIn", t.builtIn)
        put("createdAt", t.createdAt?.toMillis() ?: 0L)
        put("updatedAt", t.updatedAt?.toMillis() ?: 0L)
    }

    private fun jobToJson(j: RenderJob): JSONObject = JSONObject().apply {
        put("id", j.id)
        put("userId", j.userId)
        put("projectId", j.projectId)
        put("projectTitle", j.projectTitle)
        put("status", j.status)
        put("progress", j.progress)
        put("aspectRatio", j.aspectRatio)
        // Optional fields are omitted when null, and jobFromJson maps a missing or blank value
        // back to null.
        j.outputUri?.let { put("outputUri", it) }
        j.errorMessage?.let { put("errorMessage", it) }
        put("createdAt", j.createdAt?.toMillis() ?: 0L)
        put("updatedAt", j.updatedAt?.toMillis() ?: 0L)
    }

    /**
     * Missing fields fall back to the defaults below, for example 30 fps and 1080×1920. Any
     * exception while building yields null, so load() drops just this record.
     */
    private fun projectFromJson(o: JSONObject): VideoProject? = runCatching {
        VideoProject(
            id = o.optString("id"),
            userId = o.optString("userId"),
            title = o.optString("title", "مشروع جديد"),
            aspectRatio = o.optString("aspectRatio", AspectRatioPreset.PORTRAIT_9_16.code),
            durationSec = o.optDouble("durationSec", 12.0),
            fps = o.optInt("fps", 30),
            resolutionWidth = o.optInt("resolutionWidth", 1080),
            resolutionHeight = o.optInt("resolutionHeight", 1920),
            watermarkEnabled = o.optBoolean("watermarkEnabled", false),
            watermarkText = o.optString("watermarkText", "Montage Studio"),
            tracks = TimelineMapper.mapToTracks(o.optJSONArray("tracks")?.toList()),
            placeholders = TimelineMapper.mapToPlaceholders(o.optJSONArray("placeholders")?.toList()),
            sourceTemplateId = o.optString("sourceTemplateId").ifBlank { null },
            createdAt = millis(o, "createdAt"),
            updatedAt = millis(o, "updatedAt")
        )
    }.getOrNull()

    /**
     * Same approach as projectFromJson: a missing title stays empty here, while colour and preview
     * key get fixed defaults.
     */
    private fun templateFromJson(o: JSONObject): VideoTemplate? = runCatching {
        VideoTemplate(
            id = o.optString("id"),
            authorId = o.optString("authorId"),
            title = o.optString("title"),
            category = o.optString("category", TemplateCategory.SOCIAL.code),
            aspectRatio = o.optString("aspectRatio", AspectRatioPreset.PORTRAIT_9_16.code),
            durationSec = o.optDouble("durationSec", 10.0),
            description = o.optString("description"),
            accentColorHex = o.optString("accentColorHex", "#00E5C4"),
            previewDrawableKey = o.optString("previewDrawableKey", "studio"),
            tracks = TimelineMapper.mapToTracks(o.optJSONArray("tracks")?.toList()),
            placeholders = TimelineMapper.mapToPlaceholders(o.optJSONArray("placeholders")?.toList()),
            publicVisible = o.optBoolean("publicVisible", false),
            builtIn = o.optBoolean("builtIn", false),
            createdAt = millis(o, "createdAt"),
            updatedAt = millis(o, "updatedAt")
        )
    }.getOrNull()

    /**
     * A job saved without a status reads back as pending, and one without a progress reads back as
     * 0.
     */
    private fun jobFromJson(o: JSONObject): RenderJob? = runCatching {
        RenderJob(
            id = o.optString("id"),
            userId = o.optString("userId"),
            projectId = o.optString("projectId"),
            projectTitle = o.optString("projectTitle"),
            status = o.optString("status", "pending"),
            progress = o.optInt("progress", 0),
            aspectRatio = o.optString("aspectRatio", AspectRatioPreset.PORTRAIT_9_16.code),
            outputUri = o.optString("outputUri").ifBlank { null },
            errorMessage = o.optString("errorMessage").ifBlank { null },
            createdAt = millis(o, "createdAt"),
            updatedAt = millis(o, "updatedAt")
        )
    }.getOrNull()

    /**
     * optLong returns 0 when the key is missing or not numeric, so such records reach fromMillis
     * with 0.
     */
    private fun millis(o: JSONObject, key: String): LocalTimestamp? =
        LocalTimestamp.fromMillis(o.optLong(key, 0L))

    /** Converts a [JSONArray] into a `List<Any?>` using only primitives / nested maps and lists. */
    private fun JSONArray.toList(): List<Any?> =
        (0 until length()).map { index -> unwrap(opt(index)) }

    /**
     * Recursively turns JSON containers into Kotlin maps and lists and JSONObject.NULL into null.
     * For example, {"a":[1,null]} becomes mapOf("a" to listOf(1, null)), which is the shape
     * TimelineMapper reads.
     */
    private fun unwrap(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { unwrap(value.opt(it)) }
        is JSONArray -> value.toList()
        JSONObject.NULL -> null
        else -> value
    }

    /**
     * The TAG is shared by both warning logs, from loading and from persisting.
     */
    private companion object {
        private const val TAG = "MontageRepository"
    }
}
