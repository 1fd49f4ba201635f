package com.dalteno.sambaplayer.play.db

import androidx.room.Database
import androidx.room.RoomDatabase
import app.playback.model.LocalTrackEntry
import app.playback.model.PlayItemDao
import app.playback.model.PlayItemEntry
import app.playback.model.PlaylistEntry
import app.playback.model.SmbTrackEntry
import app.playback.model.TrackEntry

@Database(entities = [
  PlaylistEntry::class, PlayItemEntry::class, TrackEntry::class, SmbTrackEntry::class, LocalTrackEntry::class
],
  version=4)
/**
 * Room database of the five entities, at schema version 4 (MusicDatabase_Impl).
 */
abstract class MusicDatabase : RoomDatabase() {

  abstract fun trackDao(): PlayItemDao
}
