/*
 * Exposes a user's projects, custom templates and render jobs to the UI as state flows, and runs
 * create and delete actions against MontageRepository. Each repository stream is mapped to
 * UiState.Success, turned into UiState.Error on failure, and starts as UiState.Loading. Actions
 * run in viewModelScope and report results through toastMessage or through a callback that
 * receives the saved project. The UI should call consumeToast after showing a message so that the
 * same text can be reported again.
 */
package com.example.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.MontageRepository
import com.example.data.model.AspectRatioPreset
import com.example.data.model.ClipTransition
import com.example.data.model.MediaKind
import com.example.data.model.RenderJob
import com.example.data.model.StarterTemplates
import com.example.data.model.TextAnimationType
import com.example.data.model.TextStyleConfig
import com.example.data.model.TimelineClip
import com.example.data.model.TimelineTrack
import com.example.data.model.TrackType
import com.example.data.model.TransitionType
import com.example.data.model.VideoProject
import com.example.data.model.VideoTemplate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Every query and every new project is scoped to currentUserId, which is fixed for the life of
 * this instance.
 */
class StudioViewModel(
    internal val repository: MontageRepository,
    val currentUserId: String
) : ViewModel() {

    private companion object {
        const val TAG = "StudioVM"
    }

    // Workspace observable state
    val projectsState = repository.observeProjects(currentUserId)
        .map { UiState.Success(it) as UiState<List<VideoProject>> }
        .catch { 
            // Cancellation is rethrown so the flow stops normally instead of being shown to the
            // user as a load error; only real failures reach the Error branch below.
            if (it is CancellationException) throw it
            Log.w(TAG, "Error observing projects", it)
            // After catch emits Error the upstream flow is finished, so this collection sends no
            // further updates. The state then starts as Loading, and WhileSubscribed(5000) keeps
            // the repository flow running for five seconds after the last collector leaves.
            emit(UiState.Error(it.localizedMessage ?: "تعذر تحميل المشاريع")) 
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Loading)

    // Custom Templates state
    val customTemplatesState = repository.observeCustomTemplates(currentUserId)
        .map { UiState.Success(it) as UiState<List<VideoTemplate>> }
        .catch { 
            if (it is CancellationException) throw it
            Log.w(TAG, "Error observing custom templates", it)
            emit(UiState.Error(it.localizedMessage ?: "تعذر تحميل القوالب المخصصة")) 
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Loading)

    // Render Queue state
    val renderJobsState = repository.observeRenderJobs(currentUserId)
        .map { UiState.Success(it) as UiState<List<RenderJob>> }
        .catch { 
            if (it is CancellationException) throw it
            Log.w(TAG, "Error observing render jobs", it)
            emit(UiState.Error(it.localizedMessage ?: "تعذر تحميل سجل التصدير")) 
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Loading)

    // Built-in templates
    val builtInTemplates: List<VideoTemplate> = StarterTemplates.builtInTemplates

    /**
     * Holds at most one pending message. A StateFlow skips a value equal to the current one, so
     * repeating an unconsumed message emits nothing new.
     */
    private val _toastMessage = MutableStateFlow<String?>(null)
    val toastMessage = _toastMessage.asStateFlow()

    /**
     * Resetting to null lets a later identical message be emitted again.
     */
    fun consumeToast() {
        _toastMessage.value = null
    }

    // 1. Create Blank / Empty project
    fun createBlankProject(title: String, aspectRatio: AspectRatioPreset, onCreated: (VideoProject) -> Unit) {
        // Builds a starter timeline. A five-second video scene runs from 0.0 to 5.0 seconds. A
        // text clip starts at 0.5 and runs 3.5 seconds, so it ends at 4.0. The audio track is
        // empty. All of these fit inside the 8.0-second project length. A blank title becomes a
        // fixed default, and the on-screen text then also uses its own fixed default.
        viewModelScope.launch {
            val blankProject = VideoProject(
                userId = currentUserId,
                title = title.ifBlank { "مشروع جديد" },
                aspectRatio = aspectRatio.code,
                durationSec = 8.0,
                fps = 30,
                resolutionWidth = aspectRatio.width,
                resolutionHeight = aspectRatio.height,
                tracks = listOf(
                    TimelineTrack(
                        id = "track_v1",
                        type = TrackType.VIDEO,
                        titleAr = "الفيديو",
                        clips = listOf(
                            TimelineClip(
                                id = "c_intro",
                                label = "المشهد الأول",
                                mediaKind = MediaKind.SCENE,
                                startSec = 0.0,
                                durationSec = 5.0,
                                transitionIn = ClipTransition(type = TransitionType.FADE, durationSec = 0.4f),
                                accentColorHex = "#00E5C4",
                                secondaryColorHex = "#102333"
                            )
                        )
                    ),
                    TimelineTrack(
                        id = "track_t1",
                        type = TrackType.TEXT,
                        titleAr = "النصوص",
                        clips = listOf(
                            TimelineClip(
                                id = "t_welcome",
                                label = "عنوان البداية",
                                mediaKind = MediaKind.TEXT,
                                startSec = 0.5,
                                durationSec = 3.5,
                                textContent = title.ifBlank { "عنوان الفيديو" },
                                textStyle = TextStyleConfig(font = "Cairo", sizeSp = 44, colorHex = "#FFFFFF", strokeColorHex = "#000000", 3.0f),
                                textAnimation = TextAnimationType.SLIDE_UP
                            )
                        )
                    ),
                    TimelineTrack(
                        id = "track_a1",
                        type = TrackType.AUDIO,
                        titleAr = "الصوت",
                        clips = emptyList()
                    )
                )
            )

            // The callback gets the value the repository returns, not the local blankProject. On
            // failure the exception message is shown, or fixed text if that message is null.
            repository.saveProject(blankProject)
                .onSuccess { onCreated(it) }
                .onFailure { 
                    _toastMessage.value = it.localizedMessage ?: "فشل إنشاء المشروع" 
                }
        }
    }

    // 2. Instantiate project from an existing predefined or user-created template
    fun createProjectFromTemplate(
        template: VideoTemplate,
        projectTitle: String,
        aspectRatio: AspectRatioPreset,
        placeholderValues: Map<String, String>,
        onCreated: (VideoProject) -> Unit
    ) {
        viewModelScope.launch {
            // Rebuilding tracks for the target aspect ratio and filling placeholders is done
            // entirely by StarterTemplates; this method only persists the result.
            val project = StarterTemplates.instantiateProjectFromTemplate(
                template = template,
                userId = currentUserId,
                projectTitle = projectTitle,
                targetAspectRatio = aspectRatio,
                placeholderValues = placeholderValues
            )
            // On success the toast is set before onCreated runs, so the message is already pending
            // if the callback navigates away.
            repository.saveProject(project)
                .onSuccess { 
                    _toastMessage.value = "تم تطبيق القالب بنجاح"
                    onCreated(it) 
                }
                .onFailure { 
                    _toastMessage.value = it.localizedMessage ?: "تعذر حفظ المشروع من القالب" 
                }
        }
    }

    // 3. Delete workspace project
    fun deleteProject(projectId: String) {
        viewModelScope.launch {
            // Both outcomes use fixed messages here; unlike the create paths, the failure's
            // exception text is not shown.
            repository.deleteProject(projectId)
                .onSuccess { _toastMessage.value = "تم حذف المشروع" }
                .onFailure { _toastMessage.value = "تعذر حذف المشروع" }
        }
    }

    fun deleteCustomTemplate(templateId: String) {
        viewModelScope.launch {
            // Only the outcome is reported. The list refreshes through customTemplatesState if the
            // repository's stream emits the change.
            repository.deleteCustomTemplate(templateId)
                .onSuccess { _toastMessage.value = "تم حذف القالب المخصص" }
                .onFailure { _toastMessage.value = "تعذر حذف القالب" }
        }
    }
}
