/*
 * Checks the rules MontageRepository applies on save: title trimming and cutting, ratio presets,
 * fps, duration from tracks, ids, and upsert. It also checks failures when the store cannot be
 * written, template field limits, and the status and progress of render jobs. Each test creates a
 * new repository in setUp, and the helpers block on its suspend calls. Reads take the first
 * emission of the observed flows.
 */
package com.example.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.MontageRepository
import com.example.data.model.LocalTimestamp
import com.example.data.model.MediaKind
import com.example.data.model.TimelineClip
import com.example.data.model.TimelineTrack
import com.example.data.model.TrackType
import com.example.data.model.VideoProject
import com.example.data.model.VideoTemplate
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class RulesRepositoryTest {
    private lateinit var repo: MontageRepository

    @Before
    fun setUp() {
        repo = MontageRepository(ApplicationProvider.getApplicationContext())
    }

    /**
     * Returns the project as the repository normalised it, and fails the test if saving failed.
     */
    private fun save(p: VideoProject) = runBlocking { repo.saveProject(p).getOrThrow() }
    private fun projects() = runBlocking { repo.observeProjects("u").first() }
    /**
     * single fails if the id is missing or appears twice.
     */
    private fun job(id: String) = runBlocking { repo.observeRenderJobs("u").first().single { it.id == id } }
    /**
     * One clip of length 2 that ends at end. For example, track(7.5) gives a clip from 5.5 to 7.5.
     */
    private fun track(end: Double) = listOf(TimelineTrack("v", TrackType.VIDEO,
        clips = listOf(TimelineClip("c", "c", MediaKind.VIDEO, end - 2.0, 2.0))))

    @Test
    fun saveProjectTrimsAndCutsTitleAndDefaultsBlankOne() {
        // Spaces are trimmed, titles longer than 100 characters are cut to 100, and a blank title
        // gets the default.
        assertEquals("رحلة", save(VideoProject(title = "  رحلة  ")).title)
        assertEquals("x".repeat(100), save(VideoProject(title = "x".repeat(150))).title)
        assertEquals("مشروع جديد", save(VideoProject(title = "   ")).title)
    }

    @Test
    fun saveProjectTakesResolutionFromPresetAndNormalisesFps() {
        // A known ratio overrides the given size with its preset (16:9 gives 1920×1080), and fps
        // 25 becomes 30.
        val wide = save(VideoProject(aspectRatio = "16:9", resolutionWidth = 7, resolutionHeight = 7, fps = 25))
        assertEquals(listOf(1920, 1080, 30), listOf(wide.resolutionWidth, wide.resolutionHeight, wide.fps))
        // An unknown ratio such as 4:3 falls back to 9:16 at 1080×1920. Fps values of 60 and 24
        // are kept.
        val unknown = save(VideoProject(aspectRatio = "4:3", fps = 60))
        assertEquals(listOf("9:16", "1080", "1920", "60"),
            listOf(unknown.aspectRatio, "${unknown.resolutionWidth}", "${unknown.resolutionHeight}", "${unknown.fps}"))
        assertEquals(24, save(VideoProject(fps = 24)).fps)
    }

    @Test
    fun saveProjectComputesDurationFromTracksClamped() {
        // Duration comes from the tracks, not the given value, and is capped at 3600. Empty tracks
        // give 3.0.
        assertEquals(7.5, save(VideoProject(durationSec = 99.0, tracks = track(7.5))).durationSec, 1e-9)
        assertEquals(3600.0, save(VideoProject(tracks = track(4000.0))).durationSec, 1e-9)
        assertEquals(3.0, save(VideoProject(tracks = emptyList())).durationSec, 1e-9)
    }

    @Test
    fun saveProjectGivesIdWhenBlankAndUpsertsById() {
        val first = save(VideoProject(title = "أ"))
        assertTrue(first.id.startsWith("proj_"))
        val created = first.createdAt
        save(first.copy(title = "ب"))
        assertEquals(listOf("ب"), projects().map { it.title })
        assertEquals(created, projects().single().createdAt)
        val other = save(VideoProject(title = "ج"))
        assertTrue(other.id != first.id)
        assertEquals(2, projects().size)
    }

    @Test
    fun saveAndDeleteFailWhenTheStoreCannotBeWritten() = runBlocking {
        val kept = save(VideoProject(title = "أ"))
        // A folder where the store's temporary file goes: writing it fails, as on a full disk.
        File(ApplicationProvider.getApplicationContext<Context>().filesDir, "montage_store.json.tmp").mkdirs()
        // Both calls report the failure in their Result instead of throwing.
        assertTrue(repo.saveProject(VideoProject(title = "ب")).isFailure)
        assertTrue(repo.deleteProject(kept.id).isFailure)
    }

    @Test
    fun saveCustomTemplateNormalisesFields() {
        // The given createdAt must be kept, while updatedAt is set later than 5 seconds.
        val created = LocalTimestamp(5, 0)
        val t = runBlocking {
            // Padding gives " d zzz…". Trimming makes it start "d z", and it is then cut to 280.
            // An unknown category becomes social, 2:1 becomes 9:16, and the color is cut to its
            // first 9 characters.
            repo.saveCustomTemplate(VideoTemplate(title = "  ", description = " d ".padEnd(400, 'z'),
                category = "nope", aspectRatio = "2:1", durationSec = 0.2, accentColorHex = "#112233445566",
                createdAt = created)).getOrThrow()
        }
        assertTrue(t.id.startsWith("tpl_"))
        assertEquals("قالب مخصص", t.title)
        assertEquals(280, t.description.length)
        assertTrue(t.description.startsWith("d z"))
        assertEquals(listOf("social", "9:16", "#11223344"), listOf(t.category, t.aspectRatio, t.accentColorHex))
        // 0.2 is raised to a minimum of 1.0.
        assertEquals(1.0, t.durationSec, 1e-9)
        assertEquals(created, t.createdAt)
        assertTrue(t.updatedAt!!.seconds > 5)
        // A 90-character title is cut to 80, and 900 seconds is capped at 600.
        val long = runBlocking { repo.saveCustomTemplate(VideoTemplate(title = "y".repeat(90), durationSec = 900.0)).getOrThrow() }
        assertEquals(80, long.title.length)
        assertEquals(600.0, long.durationSec, 1e-9)
    }

    @Test
    fun createRenderJobRefusesUnsavedProject() = runBlocking {
        // A blank id means the project was never saved. The call fails with
        // IllegalArgumentException and stores no job.
        val result = repo.createRenderJob(VideoProject(id = " "))
        assertTrue(result.exceptionOrNull() is IllegalArgumentException)
        assertTrue(repo.observeRenderJobs("u").first().isEmpty())
        val id = repo.createRenderJob(save(VideoProject())).getOrThrow()
        assertEquals("pending", job(id).status)
    }

    private fun newJob() = runBlocking { repo.createRenderJob(save(VideoProject())).getOrThrow() }

    @Test
    fun updateRenderProgressClampsTo99AndMarksProcessing() = runBlocking {
        val id = newJob()
        // 150 is capped at 99, so only completion reaches 100. Any progress update sets the status
        // to processing.
        repo.updateRenderProgress(id, 150)
        assertEquals("processing" to 99, job(id).let { it.status to it.progress })
        // Negative progress is raised to 0.
        repo.updateRenderProgress(id, -4)
        assertEquals(0, job(id).progress)
    }

    @Test
    fun completeRenderJobSetsDoneWithUri() = runBlocking {
        val id = newJob()
        // Completion sets status done, progress 100 and the output URI.
        repo.completeRenderJob(id, "content://out/1")
        assertEquals(Triple("done", 100, "content://out/1"), job(id).let { Triple(it.status, it.progress, it.outputUri) })
    }

    @Test
    fun failRenderJobKeepsProgressAndStoresMessage() = runBlocking {
        val id = newJob()
        repo.updateRenderProgress(id, 40)
        // Failure keeps the progress reached (40) and stores the message.
        repo.failRenderJob(id, "تعذر الترميز")
        assertEquals(Triple("failed", 40, "تعذر الترميز"), job(id).let { Triple(it.status, it.progress, it.errorMessage) })
    }
}
