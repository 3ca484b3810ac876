/*
 * Runs the studio UI in one activity. The activity draws edge to edge and sets themed content that
 * opens StudioShell for one fixed local user. StudioShell gets a StudioViewModel keyed by that
 * user id and collects its projects, templates, render jobs and toast flows. It then shows either
 * the editor for the open project or the tabbed shell. Two remembered states, selectedTab and
 * openProject, decide what is shown: the home and templates callbacks set openProject, and the
 * editor's back action clears it.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.data.local.MontageRepository
import com.example.data.model.VideoProject
import com.example.ui.editor.EditorScreen
import com.example.ui.exports.ExportsScreen
import com.example.ui.home.HomeScreen
import com.example.ui.templates.TemplatesScreen
import com.example.ui.theme.MontageStudioTheme
import com.example.ui.theme.TextSecondary
import com.example.ui.theme.electricTeal
import com.example.ui.theme.obsidianBg
import com.example.ui.theme.studioSurface
import com.example.viewmodel.EditorViewModel
import com.example.viewmodel.StudioViewModel
import com.example.viewmodel.UiState

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Transparent bars let content draw behind the status and navigation bars; the Scaffold's
        // innerPadding, applied on the Row below, keeps the shell's content out from under them.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT)
        )
        setContent {
            MontageStudioTheme(true) {
                AppContent()
            }
        }
    }
}

/**
 * This single id keys the StudioViewModel, is passed into it, and prefixes every editor key, so
 * all models here share it.
 */
private const val LOCAL_USER_ID = "local_studio"

@Composable
fun AppContent() {
    StudioShell(userId = LOCAL_USER_ID, userName = null)
}

@Composable
private fun StudioShell(
    userId: String,
    userName: String?
) {
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed by userId in the activity's ViewModelStore, so recompositions and configuration
    // changes get the same instance; the factory runs only when no model exists under that key.
    val studioViewModel: StudioViewModel = viewModel(
        key = userId,
        factory = viewModelFactory {
            initializer {
                // MontageRepository needs the application from the creation extras; checkNotNull
                // throws IllegalStateException if it is absent rather than continuing without it.
                val application = checkNotNull(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                StudioViewModel(MontageRepository(application), userId)
            }
        }
    )

    // Each flow is collected only while the lifecycle is at least STARTED, and every new value
    // recomposes the shell.
    val projectsState by studioViewModel.projectsState.collectAsStateWithLifecycle()
    val customTemplatesState by studioViewModel.customTemplatesState.collectAsStateWithLifecycle()
    val renderJobsState by studioViewModel.renderJobsState.collectAsStateWithLifecycle()
    val toastMessage by studioViewModel.toastMessage.collectAsStateWithLifecycle()

    // Observe toasts
    LaunchedEffect(toastMessage) {
        // showSnackbar suspends until the snackbar is dismissed or times out, so consumeToast runs
        // after that. If toastMessage changes first, the effect restarts and the old coroutine is
        // cancelled before consuming. A null message does nothing.
        toastMessage?.let {
            snackbarHostState.showSnackbar(it)
            studioViewModel.consumeToast()
        }
    }

    // Navigation state
    var selectedTab by remember { mutableStateOf(StudioTab.PROJECTS) }
    // A non-null value shows only the editor, keyed by user and project id, e.g.
    // "local_studio_editor_p7", or by the project's hashCode when the id is blank.
    var openProject by remember { mutableStateOf<VideoProject?>(null) }

    // Editor screen overlay
    openProject?.let { project ->
        val editorKey = "${userId}_editor_${project.id.ifBlank { project.hashCode() }}"
        // Editor ViewModel scoped per opened project
        val editorViewModel: EditorViewModel = viewModel(
            key = editorKey,
            factory = viewModelFactory {
                // The initializer runs only the first time editorKey is seen in the store.
                // Reopening the same project reuses the existing EditorViewModel and its state,
                // and the project value passed here is then ignored.
                // The editor shares the shell's repository, so what it saves, exports or saves as a
                // template reaches the tabs, and no stale copy of the store writes over it.
                initializer {
                    EditorViewModel(studioViewModel.repository, project)
                }
            }
        )
        // Setting openProject to null makes the next composition skip this block and show the
        // tabs; the EditorViewModel stays in the store under its key.
        EditorScreen(
            viewModel = editorViewModel,
            onNavigateBack = { openProject = null }
        )
        // The early return leaves only the editor composed. The states remembered above keep their
        // values, so closing the editor returns to the same tab; plain remember does not survive
        // configuration changes.
        return
    }

    val builtInTemplates = studioViewModel.builtInTemplates
    val customTemplates = (customTemplatesState as? UiState.Success)?.data ?: emptyList()
    // Custom templates count as zero until their state is Success, e.g. 6 built-in with customs
    // still loading gives 6, and with 2 loaded gives 8.
    val templateCount = builtInTemplates.size + customTemplates.size
    // Only status exactly "done" counts, so done, rendering, done gives 2; any non-Success state
    // gives 0. HomeScreen receives this as mp4Count.
    val exportsCount = (renderJobsState as? UiState.Success)?.data?.count { it.status == "done" } ?: 0

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // At 599.dp the bottom bar is used; from 600.dp the side rail sits in the Row instead, so
        // only one of them is ever shown.
        val isExpanded = maxWidth >= 600.dp

        Scaffold(
            bottomBar = {
                if (!isExpanded) {
                    NavigationBar(
                        containerColor = studioSurface
                    ) {
                        // Item order follows StudioTab.entries; the label string doubles as the
                        // icon's content description, and the tab's tag becomes the test tag.
                        StudioTab.entries.forEach { tab ->
                            NavigationBarItem(
                                selected = selectedTab == tab,
                                onClick = { selectedTab = tab },
                                icon = {
                                    Icon(
                                        tab.icon,
                                        contentDescription = stringResource(tab.labelRes)
                                    )
                                },
                                label = { Text(stringResource(tab.labelRes)) },
                                colors = NavigationBarItemDefaults.colors(
                                    selectedIconColor = obsidianBg,
                                    selectedTextColor = electricTeal,
                                    indicatorColor = electricTeal,
                                    unselectedIconColor = TextSecondary,
                                    unselectedTextColor = TextSecondary
                                ),
                                modifier = Modifier.testTag(tab.tag)
                            )
                        }
                    }
                }
            },
            snackbarHost = { SnackbarHost(snackbarHostState) },
            containerColor = obsidianBg
        ) { innerPadding ->
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
            ) {
                // Side navigation on wide screens
                if (isExpanded) {
                    NavigationRail(
                        containerColor = studioSurface
                    ) {
                        // Same items as the bottom bar with the rail's default colors; a click
                        // only changes selectedTab.
                        StudioTab.entries.forEach { tab ->
                            NavigationRailItem(
                                selected = selectedTab == tab,
                                onClick = { selectedTab = tab },
                                icon = {
                                    Icon(
                                        tab.icon,
                                        contentDescription = stringResource(tab.labelRes)
                                    )
                                },
                                label = { Text(stringResource(tab.labelRes)) },
                                modifier = Modifier.testTag(tab.tag)
                            )
                        }
                    }
                }

                // The when covers every StudioTab, so a new tab needs a branch here; weight(1f)
                // lets each screen fill the width beside the rail.
                when (selectedTab) {
                    StudioTab.PROJECTS -> {
                        // The created project comes back through the callback and is set as
                        // openProject, which opens the editor on the next composition.
                        HomeScreen(
                            projectsState = projectsState,
                            templateCount = templateCount,
                            mp4Count = exportsCount,
                            userName = userName,
                            onCreateProject = { title, aspect ->
                                studioViewModel.createBlankProject(title, aspect) { created ->
                                    openProject = created
                                }
                            },
                            onOpenProject = { project ->
                                openProject = project
                            },
                            onDeleteProject = studioViewModel::deleteProject,
                            onGoToTemplates = { selectedTab = StudioTab.TEMPLATES },
                            onSignOut = null,
                            modifier = Modifier.weight(1f)
                        )
                    }
                    StudioTab.TEMPLATES -> {
                        // Applying a template builds a project from the entered title, aspect
                        // ratio and placeholder values, and opens the result in the editor the
                        // same way.
                        TemplatesScreen(
                            builtInTemplates = builtInTemplates,
                            customTemplatesState = customTemplatesState,
                            onApplyTemplate = { template, projectTitle, aspectRatio, valueMap ->
                                studioViewModel.createProjectFromTemplate(
                                    template = template,
                                    projectTitle = projectTitle,
                                    aspectRatio = aspectRatio,
                                    placeholderValues = valueMap
                                ) { created ->
                                    openProject = created
                                }
                            },
                            onDeleteCustomTemplate = studioViewModel::deleteCustomTemplate,
                            modifier = Modifier.weight(1f)
                        )
                    }
                    StudioTab.EXPORTS -> {
                        ExportsScreen(
                            renderJobsState = renderJobsState,
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }
        }
    }
}
