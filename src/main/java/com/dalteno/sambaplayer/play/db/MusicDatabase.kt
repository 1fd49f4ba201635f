/*
 * Room database with one table, for PlayItem rows, reached through the DAO from trackDao.
 */
package com.dalteno.sambaplayer.play.db

import androidx.room.Database
import androidx.room.RoomDatabase
import app.playback.model.PlayItemDao
import app.playlist.PlayItem

@Database(entities = [
  PlayItem::class
],
  version=1)
abstract class MusicDatabase : RoomDatabase() {

  abstract fun trackDao(): PlayItemDao
}
