package com.example.ui.home

import com.example.data.model.VideoProject

/** Default content type for every project item: always null. */
internal object HomeScreenItemNullKey : Function1<VideoProject, Any?> { @Suppress("UNCHECKED_CAST") override operator fun invoke(p1: VideoProject): VideoProject? = null }
