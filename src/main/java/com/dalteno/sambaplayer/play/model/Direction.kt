/*
 * Two-constant enum, FWD and BWD, carrying no data or behaviour.
 */
package com.dalteno.sambaplayer.play.model

enum class Direction  {
    FWD,
    BWD
}
