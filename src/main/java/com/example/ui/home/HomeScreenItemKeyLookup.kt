/*
 * Adapts a per-project key function into an index-based lookup; out-of-range indices throw.
 */
package com.example.ui.home

import com.example.data.model.VideoProject

private class HomeScreenItemKeyLookup(val key: (VideoProject) -> Any, val items: List<VideoProject>) : Function1<Int, Any?> { override operator fun invoke(index: Int): Any? = key(items[index]) }
