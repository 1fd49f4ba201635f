/*
 * Pairs info with a cover; it is complete once the info is scanned and the cover is resolved.
 */
package com.dalteno.sambaplayer.player.engine.metadata

  data class MetaData(val info: MetaInfo,
                      val cover: Cover) {
  val isComplete: Boolean
    get() = info.scanned && cover !is Cover.CoverUnknown
}
