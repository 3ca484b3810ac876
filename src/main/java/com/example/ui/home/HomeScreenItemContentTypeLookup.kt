package com.example.ui.home

import com.example.data.model.VideoProject

/**
 * Maps an index to its item's content type, which may be null.
 */
private class HomeScreenItemContentTypeLookup(val contentType: (VideoProject) -> Any?, val items: List<VideoProject>) : Function1<Int, Any?> { @Suppress("UNCHECKED_CAST") override operator fun invoke(p1: Int): Any? { val item = items[p1]
                        return contentType(item) } }
