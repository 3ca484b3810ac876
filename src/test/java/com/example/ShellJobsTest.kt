/*
 * Launches MainActivity under Robolectric and drives each studio job through its test tags and
 * texts: tabs and their layout, the project list and its counts, creating, opening and deleting
 * projects, template filters, applying and deleting templates, export jobs, leaving the editor,
 * and persistence. In ShellJobsTest, the seed rule has order 0 and the compose rule has order 1,
 * so the store is filled before the activity's repository first reads it. After acting in the UI,
 * tests read the store back through a new MontageRepository, so they check what was saved as well
 * as what was drawn. ShellCorruptStoreTest writes a store that is not valid JSON before launch and
 * checks the empty start.
 */
package com.example

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.MontageRepository
import com.example.data.model.MediaKind
import com.example.data.model.StarterTemplates
import com.example.data.model.TimelineClip
import com.example.data.model.TimelineTrack
import com.example.data.model.TrackType
import com.example.data.model.VideoProject
import com.example.data.model.VideoTemplate
import com.example.viewmodel.EditorViewModel
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * This is a getter, so the context is fetched at each use, inside the running test, and is not
 * captured once.
 */
private val ctx: Context get() = ApplicationProvider.getApplicationContext()

/** Runs before the activity starts: the app builds its repository, which reads the store, at its first frame. */
private fun beforeLaunch(block: () -> Unit) = object : ExternalResource() {
    // ExternalResource runs before() ahead of the rules it wraps. When it has order 0, the block
    // finishes before the order-1 activity rule launches.
    override fun before() = block()
}

/**
 * Polls for up to 5000 ms until "some node matches" equals present. With present = false, it waits
 * for the node to disappear. If the time runs out, waitUntil fails the test.
 */
private fun ComposeTestRule.waitFor(m: SemanticsMatcher, present: Boolean = true) =
    waitUntil(5_000) { onAllNodes(m).fetchSemanticsNodes().isNotEmpty() == present }

/**
 * Searches the unmerged tree so the number and its label stay separate nodes. For example,
 * assertStat(label, "2") passes only if a displayed "2" has the label node as a sibling.
 */
private fun ComposeTestRule.assertStat(label: String, value: String) =
    onNode(hasText(value) and hasAnySibling(hasText(label)), useUnmergedTree = true).assertIsDisplayed()

// A dialog holding a text field never gets idle under Robolectric at widths over 320dp
// (robolectric/robolectric#8460), so the tests that open one run on a 320dp phone.
private const val NARROW_PHONE = "w320dp-h891dp-xhdpi"

/**
 * The finished job is seeded with this URI, and the play test expects it back as the data of the
 * view intent.
 */
private const val DONE_URI = "content://media/external/video/media/7"

/** Each job of the studio shell, driven from MainActivity's start over a store seeded beforehand. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class ShellJobsTest {
    /**
     * This rule fills the store that the app reads at launch, and runs before the activity rule.
     */
    @get:Rule(order = 0)
    val seed = beforeLaunch {
        // The repository calls suspend, so the seed blocks until every write has finished, before
        // the activity starts.
        runBlocking {
            val repo = MontageRepository(ctx)
            // Clip arguments are start and then length. The video clip covers 0–6 and the text
            // clip covers 1–3, so p1 lasts 6.0s with 2 clips, as
            // projectListShowsDetailsAndTheCounts expects. The audio track is empty.
            repo.saveProject(VideoProject(id = "p1", title = "رحلة الصيف", aspectRatio = "16:9", tracks = listOf(
                TimelineTrack("track_v1", TrackType.VIDEO, clips = listOf(TimelineClip("v1", "مشهد", MediaKind.SCENE, 0.0, 6.0))),
                TimelineTrack("track_t1", TrackType.TEXT, clips = listOf(TimelineClip("t1", "عنوان", MediaKind.TEXT, 1.0, 2.0))),
                TimelineTrack("track_a1", TrackType.AUDIO))))
            // p2 has no tracks, so its card shows 0 clips.
            repo.saveProject(VideoProject(id = "p2", title = "فيديو المنتج", aspectRatio = "1:1"))
            // This single custom template is added to the 10 built-ins, giving the 11 that the
            // list and the templates button show.
            repo.saveCustomTemplate(VideoTemplate(id = "tpl_mine", title = "قالبي التجريبي", category = "intro"))
            // Each job refers to the saved p1 under its own title. getOrThrow makes the seed fail
            // at once if the job cannot be created.
            suspend fun job(title: String) = repo.createRenderJob(VideoProject(id = "p1", title = title)).getOrThrow()
            // The three jobs end in three different states: done with DONE_URI, failed with a
            // message, and in progress at 42. Only the done one counts toward the export stat of
            // 1.
            repo.completeRenderJob(job("تصدير ناجح"), DONE_URI)
            repo.failRenderJob(job("تصدير متعثر"), "نفدت مساحة التخزين")
            repo.updateRenderProgress(job("تصدير جار"), 42)
        }
    }

    /**
     * Launches MainActivity only after the seed rule above has run.
     */
    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun tag(t: String) = rule.onNodeWithTag(t)
    /**
     * Takes the first match because one label can belong to more than one clickable node.
     */
    private fun chip(label: String) = rule.onAllNodes(hasText(label) and hasClickAction()).onFirst().performClick()
    /**
     * Matches by substring, so the field is found when its label is only part of its text.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label, substring = true))
    /**
     * ViewModelProvider returns the instance already stored under this key in the activity's
     * ViewModelStore, or else creates a new one. The key must match the editor's own key for the
     * test to see the screen's state.
     */
    private fun editorVm(projectId: String): EditorViewModel {
        rule.waitForIdle()
        return ViewModelProvider(rule.activity)["local_studio_editor_$projectId", EditorViewModel::class.java]
    }
    /**
     * A new repository over the same store. first() takes the list that is current at the moment
     * of the call.
     */
    private fun storedProjects() = runBlocking { MontageRepository(ctx).observeProjects("").first() }
    private fun storedTemplates() = runBlocking { MontageRepository(ctx).observeCustomTemplates("").first() }

    @Test
    fun phoneShowsTheThreeTabsInABottomBar() {
        val tabs = listOf("nav_projects" to "المشاريع", "nav_templates" to "القوالب", "nav_exports" to "التصديرات")
        // Checks each tab's label, then collects the top edge of each tab.
        val tops = tabs.map { (t, label) -> tag(t).assert(hasText(label)).getBoundsInRoot().top }
        // Equal tops for all three tabs mean they sit in one row.
        assertEquals(1, tops.distinct().size)
        // The row must start in the lowest fifth of the screen. For example, with a root bottom of
        // 891dp, the tab top must be greater than 712.8dp.
        assertTrue(tops[0] > rule.onRoot().getBoundsInRoot().bottom * 0.8f)
        // The projects tab is selected at start, before any click.
        tag("nav_projects").assertIsSelected()
        tag("nav_exports").performClick()
        rule.onNodeWithText("سجل تصدير MP4").assertIsDisplayed()
        tag("nav_templates").performClick()
        rule.onNodeWithText("مكتبة القوالب الذكية").assertIsDisplayed()
    }

    /**
     * Tabs that share a left edge and have increasing tops are stacked vertically, as in a side
     * rail.
     */
    @Test
    @Config(qualifiers = "w840dp-h600dp")
    fun wideScreenStacksTheTabsInASideRail() {
        val first = tag("nav_projects").getBoundsInRoot()
        val last = tag("nav_exports").getBoundsInRoot()
        assertEquals(first.left, last.left)
        assertTrue(last.top > first.top)
    }

    @Test
    fun projectListShowsDetailsAndTheCounts() {
        tag("project_card_p1").assert(hasText("رحلة الصيف") and hasText("16:9") and hasText("6.0s") and hasText("• 2 مقاطع"))
        tag("project_card_p2").assert(hasText("فيديو المنتج") and hasText("1:1") and hasText("• 0 مقاطع"))
        // Two seeded projects.
        rule.assertStat("مشاريعي", "2")
        // 10 built-in templates plus the one seeded custom template.
        rule.assertStat("القوالب", "11")
        rule.assertStat("تصدير MP4", "1") // only the done job of three
    }

    /**
     * This test opens a dialog with a text field, so it runs on the 320dp phone.
     */
    @Test
    @Config(qualifiers = NARROW_PHONE)
    fun createBlankProjectSavesItAndOpensTheEditor() {
        tag("new_project_button").performClick()
        tag("project_title_input").performTextReplacement("حملة الخريف")
        // Chooses the 1:1 ratio option, and the test later checks it in the editor and in the
        // store.
        rule.onNodeWithText("مربع 1:1 (سوشيال)").performClick()
        tag("confirm_create_project_button").performClick()
        // Waits because creating the project and opening the editor do not finish within one idle
        // pass.
        rule.waitFor(hasTestTag("editor_back_button"))
        rule.onNodeWithText("حملة الخريف").assertIsDisplayed()
        rule.onNodeWithText("1:1 • 30fps").assertIsDisplayed()
        // Confirms the ratio was saved, not only displayed.
        assertEquals("1:1", storedProjects().single { it.title == "حملة الخريف" }.aspectRatio)
    }

    @Test
    fun openProjectInTheEditorThenDeleteItAfterConfirming() {
        tag("project_card_p1").performClick()
        tag("editor_back_button").assertIsDisplayed()
        rule.onNodeWithText("16:9 • 30fps").assertIsDisplayed()
        tag("editor_back_button").performClick()
        // Restricts the delete icon to p1's card, because every card has one.
        rule.onNode(hasContentDescription("delete") and hasAnyAncestor(hasTestTag("project_card_p1"))).performClick()
        rule.onNodeWithText("حذف المشروع").assertIsDisplayed()
        tag("project_card_p1").assertExists()
        rule.onNodeWithText("حذف").performClick()
        // First waits for the card to go, then for the message that confirms deletion.
        rule.waitFor(hasTestTag("project_card_p1"), present = false)
        rule.waitFor(hasText("تم حذف المشروع"))
        // Only p2 is left in the store.
        assertEquals(listOf("p2"), storedProjects().map { it.id })
    }

    @Test
    fun browseTemplatesOpensTheTemplatesTab() {
        // The button's label carries the template count (11).
        tag("browse_templates_button").assert(hasText("القوالب (11)")).performClick()
        tag("nav_templates").assertIsSelected()
        rule.onNodeWithText("مكتبة القوالب الذكية").assertIsDisplayed()
    }

    @Test
    fun templatesFilterByAllMineAndCategory() {
        tag("nav_templates").performClick()
        // The header shows the 10 built-in and 1 custom template counts.
        rule.onNodeWithText("10 قوالب جاهزة + 1 قوالب مخصصة بنظام {{placeholders}}").assertIsDisplayed()
        // The first scrollable node is the template list. It is used at the end to scroll each
        // card into view.
        val list = rule.onAllNodes(hasScrollToNodeAction()).onFirst()
        tag("template_card_tpl_mine").assert(hasText("قالبي المخصص"))
        // The custom filter shows the custom card and hides the built-ins.
        chip("قوالبي المخصصة")
        tag("template_card_tpl_mine").assertIsDisplayed()
        tag("template_card_tpl_intro_neon").assertDoesNotExist()
        // The category chip shows only that category. It hides the custom card, whose category is
        // intro, and the intro built-in.
        chip("سوشيال")
        tag("template_card_tpl_social_hook").assertIsDisplayed()
        tag("template_card_tpl_mine").assertDoesNotExist()
        tag("template_card_tpl_intro_neon").assertDoesNotExist()
        chip("الكل")
        tag("template_card_tpl_mine").assertIsDisplayed()
        // After returning to the full list, each built-in card must be reachable by scrolling.
        StarterTemplates.builtInTemplates.forEach { list.performScrollToNode(hasTestTag("template_card_${it.id}")) }
    }

    @Test
    @Config(qualifiers = NARROW_PHONE)
    fun applyTemplateWithTitleRatioAndPlaceholderOpensANewProject() {
        tag("nav_templates").performClick()
        // Uses the button inside the neon intro card, because each card has one.
        rule.onNode(hasText("استخدم القالب") and hasAnyAncestor(hasTestTag("template_card_tpl_intro_neon"))).performClick()
        // Fills the project name field, then the field for the template's title placeholder.
        field("اسم المشروع").performTextReplacement("افتتاحية المتجر")
        field("العنوان الرئيسي").performTextReplacement("تخفيضات الصيف")
        rule.onNodeWithText("1:1").performClick()
        tag("apply_template_confirm_button").performClick()
        rule.waitFor(hasTestTag("editor_back_button"))
        rule.onNodeWithText("افتتاحية المتجر").assertIsDisplayed()
        rule.onNodeWithText("1:1 • 30fps").assertIsDisplayed()
        val project = storedProjects().single { it.title == "افتتاحية المتجر" }
        // The new project records the template it came from.
        assertEquals("tpl_intro_neon", project.sourceTemplateId)
        // The value typed for the placeholder must appear in the text of some clip.
        assertTrue(project.tracks.flatMap { it.clips }.any { "تخفيضات الصيف" in it.textContent })
    }

    @Test
    fun deleteACustomTemplate() {
        tag("nav_templates").performClick()
        // Built-in cards have no delete button; only the custom card offers one.
        rule.onNode(hasContentDescription("حذف القالب") and hasAnyAncestor(hasTestTag("template_card_tpl_intro_neon"))).assertDoesNotExist()
        rule.onNode(hasContentDescription("حذف القالب") and hasAnyAncestor(hasTestTag("template_card_tpl_mine"))).performClick()
        rule.waitFor(hasTestTag("template_card_tpl_mine"), present = false)
        // The header's custom count drops from 1 to 0.
        rule.onNodeWithText("10 قوالب جاهزة + 0 قوالب مخصصة بنظام {{placeholders}}").assertIsDisplayed()
        // The deletion also reached the store.
        assertTrue(storedTemplates().isEmpty())
    }

    @Test
    fun exportsShowEachJobsStateAndPlayTheFinishedOne() {
        tag("nav_exports").performClick()
        // Each job's title, state and detail appear: the failed job's message and the running
        // job's 42%.
        listOf("تصدير ناجح", "مكتمل", "تصدير متعثر", "فشل التصدير", "نفدت مساحة التخزين", "تصدير جار", "جاري التصيير", "42%")
            .forEach { rule.onNodeWithText(it).assertIsDisplayed() }
        // Only the done job has buttons: play, then share.
        val buttons = rule.onAllNodes(hasClickAction() and hasAnyAncestor(hasScrollToNodeAction()))
        // Exactly two buttons means the failed and running jobs have none.
        buttons.assertCountEquals(2)
        buttons[0].performClick()
        // Robolectric records started intents instead of launching them. nextStartedActivity
        // returns the play intent so its action, MIME type and URI can be checked.
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("video/mp4", intent.type)
        assertEquals(DONE_URI, intent.dataString)
    }

    @Test
    fun backButtonAndSystemBackStopPlaybackAndReturnToTheTabs() {
        tag("project_card_p1").performClick()
        // Fetched once and checked again after the project is reopened, so the same keyed instance
        // must serve both visits.
        val vm = editorVm("p1")
        tag("play_pause_button").performClick()
        assertTrue(vm.state.value.playing)
        tag("editor_back_button").performClick()
        // Leaving with the editor's back button stops playback.
        assertFalse(vm.state.value.playing)
        tag("nav_projects").assertIsDisplayed()

        tag("project_card_p1").performClick()
        tag("play_pause_button").performClick()
        assertTrue(vm.state.value.playing)
        // Back must be dispatched on the UI thread. waitForIdle then lets the back handler's
        // effects settle before the checks.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
        assertFalse(vm.state.value.playing)
        tag("nav_projects").assertIsDisplayed()
    }

    @Test
    @Config(qualifiers = NARROW_PHONE)
    fun editorSavesReachTheTabsThroughOneRepositoryAndSurviveRecreation() {
        tag("project_card_p2").performClick()
        // Sets the title through the view model instead of typing it.
        editorVm("p2").updateProjectTitle("فيديو المنتج النهائي")
        tag("dock_text").performClick() // adds a text clip
        tag("save_project_button").performClick()
        // Waits for the save confirmation before the next step.
        rule.waitFor(hasText("تم حفظ المشروع سحابياً"))
        tag("save_as_template_button").performClick()
        rule.onNodeWithText("حفظ في قوالبي").performClick()
        // Matched by substring because the message contains more than this text.
        rule.waitFor(hasText("تم حفظ المشروع كقالب جديد", substring = true))
        tag("editor_back_button").performClick()

        // Ends on the projects tab so that it can run again after recreation starting from the
        // same place.
        fun tabsShowTheEdits() {
            // The card shows the new title and the clip added from the dock.
            tag("project_card_p2").assert(hasText("فيديو المنتج النهائي") and hasText("• 1 مقاطع"))
            tag("nav_templates").performClick()
            chip("قوالبي المخصصة")
            // The saved template's title is the project title with a suffix.
            rule.onNodeWithText("فيديو المنتج النهائي - قالب").assertIsDisplayed()
            tag("nav_projects").performClick()
        }
        tabsShowTheEdits()
        // Destroys and rebuilds the activity, so the tabs must reload the edits from the store.
        rule.activityRule.scenario.recreate()
        tabsShowTheEdits()
        // and what a restart reads back from montage_store.json
        assertEquals("فيديو المنتج النهائي", storedProjects().single { it.id == "p2" }.title)
        assertTrue(storedTemplates().any { it.title == "فيديو المنتج النهائي - قالب" })
    }
}

/** A montage_store.json that is not JSON: the app starts clean with the empty state. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class ShellCorruptStoreTest {
    /**
     * Writes a truncated JSON store before the activity rule launches the app.
     */
    @get:Rule(order = 0)
    val garbage = beforeLaunch { File(ctx.filesDir, "montage_store.json").writeText("{\"projects\": [ garbage") }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * An unreadable store leaves no projects and no exports. Only the 10 built-in templates count.
     */
    @Test
    fun corruptStoreStartsCleanWithTheEmptyState() {
        rule.onNodeWithText("لا توجد مشاريع بعد").assertIsDisplayed()
        rule.assertStat("مشاريعي", "0")
        rule.assertStat("تصدير MP4", "0")
        rule.assertStat("القوالب", "10")
    }
}
