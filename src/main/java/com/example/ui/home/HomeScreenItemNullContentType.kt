package com.example.ui.home

import com.example.data.model.VideoProject

/** Default content type for every project item: always null. */
internal object HomeScreenItemNullContentType : Function1<VideoProject, Any?> { override operator fun invoke(project: VideoProject): Any? = null }
