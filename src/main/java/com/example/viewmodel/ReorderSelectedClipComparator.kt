package com.example.viewmodel

import com.example.data.model.TimelineClip

/** Orders clips by their start time. */
class ReorderSelectedClipComparator : Comparator<TimelineClip> {
    /**
     * Clips with equal startSec compare as 0; no other field breaks ties.
     */
    override fun compare(a: TimelineClip, b: TimelineClip): Int =
        compareValues(a.startSec, b.startSec)
}
