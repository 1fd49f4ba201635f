package com.dalteno.sambaplayer.play.model

import app.playlist.PlayItem

class DbOut {

  enum class Op { INSERT, MODIFY, DELETE }

  private val pendingChanges = HashMap<PlayItem, Op>()
  /**
   * A later INSERT or DELETE replaces any earlier op, but MODIFY never replaces one, so an INSERT
   * followed by a MODIFY stays INSERT.
   */
  fun recordChange(newItem: PlayItem, operation: Op) {
    when (operation) {
      Op.INSERT, Op.DELETE -> {
        // DELETE and INSERT override any other op
        pendingChanges[newItem] = operation
      }
      Op.MODIFY            -> {
        // MODIFY only overrides if there is not already an op for this track
        if (pendingChanges[newItem] == null) {
          pendingChanges[newItem] = operation
        }
      }
    }
  }

  fun recordChanges(newItems: Collection<PlayItem>, operation: Op) {
    newItems.forEach { recordChange(it, operation) }
  }

  fun getChanges(op: Op): List<PlayItem> {
    return pendingChanges
      .filter {
        // Identity comparison works because each enum constant is a single instance.
        it.value === op
      }.map {
        it.key
      }
  }

  var currentItem: PlayItem? = null
  var complete = false
  var isUpdating = false

}
