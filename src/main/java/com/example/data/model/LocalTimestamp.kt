/*
 * Stores a point in time as whole seconds plus nanoseconds and converts to and from epoch
 * milliseconds.
 */
package com.example.data.model

/**
 * A lightweight custom Timestamp model.
 */
data class LocalTimestamp(
    val seconds: Long = 0L,
    val nanoseconds: Int = 0
) {
    fun toMillis(): Long {
        // Sub-millisecond nanoseconds are dropped, e.g. 12 s and 345,678,901 ns give 12,345 ms.
        return (seconds * 1000L) + (nanoseconds / 1000000L)
    }

    companion object {
        fun now(): LocalTimestamp {
            val millis = System.currentTimeMillis()
            return LocalTimestamp(
                seconds = millis / 1000L,
                nanoseconds = ((millis % 1000L) * 1000000L).toInt()
            )
        }

        fun fromMillis(millis: Long): LocalTimestamp? {
            // Zero or negative input yields null, e.g. 0 gives null.
            return if (millis > 0L) {
                LocalTimestamp(
                    seconds = millis / 1000L,
                    nanoseconds = ((millis % 1000L) * 1000000L).toInt()
                )
            } else {
                null
            }
        }
    }
}
