/*
 * Checks how Mp4ExportCollector turns export events into EditorViewModel export state and, when it
 * has a job id, into MontageRepository render-job updates. setUp gives each test a fresh
 * repository and a view model over an empty project. newJob saves a project and creates a render
 * job for it, job reads that job back from observeRenderJobs, and export reads the view model's
 * current export state. Events are emitted directly, without an exporter running.
 */
package com.example.viewmodel

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.MontageRepository
import com.example.data.model.VideoProject
import com.example.engine.ExportProgressEvent
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class Mp4ExportCollectorTest {
    private lateinit var context: Context
    private lateinit var repo: MontageRepository
    private lateinit var vm: EditorViewModel

    @Before
    fun setUp() {
        context = ApplicationProvider.getApplicationContext()
        repo = MontageRepository(context)
        vm = EditorViewModel(repo, VideoProject())
    }

    /**
     * getOrThrow makes a failed save or failed job creation fail the test immediately.
     */
    private fun newJob() = runBlocking { repo.createRenderJob(repo.saveProject(VideoProject()).getOrThrow()).getOrThrow() }
    /**
     * Takes the first list emitted for "u" and picks the job by id; single() fails if the job is
     * absent or appears twice.
     */
    private fun job(id: String) = runBlocking { repo.observeRenderJobs("u").first().single { it.id == id } }
    private val export get() = vm.state.value.exportState

    @Test
    fun progressUpdatesUiAndReportsToRepositoryInSteps() = runBlocking {
        val id = newJob()
        // Each test passes a fresh IntRef, which holds 0.
        val collector = Mp4ExportCollector(vm, id, Ref.IntRef())
        val stored = listOf(5, 10, 25, 30, 50, 96).map { pct ->
            collector.emit(ExportProgressEvent.Progress(pct, "مرحلة $pct"))
            // The UI state follows every event, whatever the repository does with it.
            assertEquals(ExportUiState(true, pct, "مرحلة $pct"), export)
            job(id).progress
        }
        // Only 25 and 50 reach the repository: 10 is less than 20 above the start value 0.
        assertEquals(listOf(0, 0, 25, 25, 50, 50), stored)
        // Progress events alone are enough to move the job to processing.
        assertEquals("processing", job(id).status)
    }

    @Test
    fun completedMarksJobDoneAndUiAt100() = runBlocking {
        val id = newJob()
        Mp4ExportCollector(vm, id, Ref.IntRef()).emit(ExportProgressEvent.Completed("content://media/9", "m.mp4"))
        // Completion marks the job done at 100 with the output URI, and stops the UI's running
        // flag while keeping the URI.
        assertEquals(Triple("done", 100, "content://media/9"), job(id).let { Triple(it.status, it.progress, it.outputUri) })
        assertEquals(Triple(false, 100, "content://media/9"), export.let { Triple(it.running, it.progress, it.outputUri) })
    }

    @Test
    fun failedMarksJobFailedAndShowsReason() = runBlocking {
        val id = newJob()
        Mp4ExportCollector(vm, id, Ref.IntRef()).emit(ExportProgressEvent.Failed("نفدت الذاكرة"))
        assertEquals("failed" to "نفدت الذاكرة", job(id).let { it.status to it.errorMessage })
        // A failure resets UI progress to 0 and stores the message both on the job and as the UI's
        // errorText.
        assertEquals(ExportUiState(false, 0, errorText = "نفدت الذاكرة"), export)
    }

    @Test
    fun withoutJobIdOnlyUiStateChanges() = runBlocking {
        val collector = Mp4ExportCollector(vm, null, Ref.IntRef())
        collector.emit(ExportProgressEvent.Progress(50, "s"))
        assertEquals(50, export.progress)
        collector.emit(ExportProgressEvent.Completed("content://media/1", "a.mp4"))
        assertEquals(100, export.progress)
        collector.emit(ExportProgressEvent.Failed("x"))
        assertEquals("x", export.errorText)
        // With a null job id nothing is stored, so the repository's store file is never created.
        assertFalse(File(context.filesDir, "montage_store.json").exists())
    }
}
