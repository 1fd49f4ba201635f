/*
 * Builds the playback storage objects: a Room database named music_database, its PlayItemDao, a
 * Gson, and two SharedPreferenceStore instances named "play" and "current_track" that share the
 * given Gson.
 */
package app.play

import android.content.Context

import androidx.room.Room

import app.playback.model.PlayItemDao
import app.prefs.PreferenceStore
import app.prefs.SharedPreferenceStore

import com.google.gson.Gson
import timber.log.Timber

import com.dalteno.sambaplayer.play.db.MusicDatabase

abstract class PlayModule {

    companion object {
        internal fun provideMusicDatabase(
            appContext: Context,
        ): MusicDatabase {
            return Room.databaseBuilder(
                appContext,
                MusicDatabase::class.java,
                "music_database",

                )
                .fallbackToDestructiveMigration()
                .build()
        }

        internal fun provideMusicDao(musicDatabase: MusicDatabase): PlayItemDao {
            return musicDatabase.trackDao()
        }

        internal fun provideGson(): Gson {
            // Logs the companion object's identity hash in hex, marking each call in the log.
            Timber.d("*${Integer.toHexString(System.identityHashCode(this))}*")
            return Gson()
        }

        internal fun providePlayStore(context: Context, gson: Gson): PreferenceStore {
            Timber.d("*${Integer.toHexString(System.identityHashCode(this))}*")
            return SharedPreferenceStore("play", context, gson)
        }

        /**
         * This store differs from providePlayStore only in its name.
         */
        internal fun provideCurrentTrackStore(
            context: Context,
            gson: Gson
        ): PreferenceStore {
            Timber.d("*${Integer.toHexString(System.identityHashCode(this))}*")
            return SharedPreferenceStore("current_track", context, gson)
        }
    }
}
