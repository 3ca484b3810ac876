/*
 * Renders one project card by list index, passing open requests to a callback and recording delete
 * requests in shared state.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.example.data.model.VideoProject

internal class HomeScreenProjectItem(
    val items: List<VideoProject>,
    val onOpenProject: (VideoProject) -> Unit,
    val projectToDelete: MutableState<VideoProject?>
) {
    @Composable
    fun ProjectItem(scope: LazyItemScope, index: Int) { val project = items[index]
                                // Delete does not remove the project here; it only stores it in
                                // projectToDelete for whatever observes that state.
                                ProjectCard(
                                    project = project,
                                    onOpen = { onOpenProject(project) },
                                    onDelete = { projectToDelete.value = project }
                                ) }
}
