package com.example.ui.home

import com.example.data.model.VideoProject

/**
 * Maps a lazy-list index to its item's key; index must be in range.
 */
private class HomeScreenItemKeyLookup(val key: (VideoProject) -> Any, val items: List<VideoProject>) : Function1<Int, Any?> { @Suppress("UNCHECKED_CAST") override operator fun invoke(p1: Int): Any? { val item = items[p1]
                        return key(item) } }
