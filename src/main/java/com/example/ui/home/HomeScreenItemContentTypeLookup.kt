/*
 * Adapts a per-project content-type function into an index-based lookup over a fixed list.
 */
package com.example.ui.home

import com.example.data.model.VideoProject

private class HomeScreenItemContentTypeLookup(val contentType: (VideoProject) -> Any?, val items: List<VideoProject>) : Function1<Int, Any?> { override operator fun invoke(index: Int): Any? = contentType(items[index]) }
