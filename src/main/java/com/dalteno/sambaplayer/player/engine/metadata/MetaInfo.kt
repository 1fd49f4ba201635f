/*
 * Holds a track's tag values, and scanned marks whether they came from a source that opened;
 * absent tags stay null.
 */
package com.dalteno.sambaplayer.player.engine.metadata

data class MetaInfo(val scanned: Boolean,
                    val title: String?,
                    val artist: String? = null,
                    val album: String? = null,
                    val genre: String? = null,
                    val trackNumber: Long? = null,
                    val year: Long? = null,
                    val duration: Long? = null)
