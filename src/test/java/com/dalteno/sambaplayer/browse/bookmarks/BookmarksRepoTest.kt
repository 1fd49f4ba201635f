/*
 * Runs BookmarksRepo on the Room database that BookmarksModule builds and checks that editing a
 * bookmark updates it in place. Queries come back as LiveData filled off the main thread, so every
 * read goes through await.
 */
package com.dalteno.sambaplayer.browse.bookmarks

import android.os.Looper
import androidx.lifecycle.LiveData
import app.bookmarks.Bookmark
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BookmarksRepoTest {
    private val ctx = RuntimeEnvironment.getApplication()

    private fun newRepo() = BookmarksRepo(BookmarksModule.provideBookmarkDao(BookmarksModule.provideDatabase(ctx)))

    /** Observes [live] until [check] holds on its value (Room runs the query off the main thread). */
    private fun <T> await(live: LiveData<T>, check: (T?) -> Boolean): T? {
        // The LiveData needs an active observer to load at all; the empty one is left registered.
        live.observeForever { }
        // Polls up to 500 times with 10 ms sleeps, about five seconds, and drains the main looper
        // each round so posted values arrive.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check(live.value)) return live.value
            Thread.sleep(10)
        }
        throw AssertionError("not reached: ${live.value}")
    }

    private fun describe(list: List<Bookmark>?) = list?.map {
        when (it) {
            is Bookmark.Smb -> "${it.name}|${it.hostName}|${it.hostIp}|${it.smbPath}|${it.user}|${it.password}"
            is Bookmark.Local -> "${it.name}|${it.localPath}"
        }
    }

    @Test
    fun aChangedBookmarkKeepsItsPlaceAndTakesTheNewNameAndLogin() {
        val repo = newRepo()
        repo.addBookmark(Bookmark.Smb(0, "Music", "nas", "127.0.0.1", "music/rock", "user", "pw"))
        repo.addBookmark(Bookmark.Local(0, "Phone", "/sdcard/Music"))
        val all = repo.getBookmarksLiveData()
        await(all) { it?.size == 2 }

        // Found by its place alone, as the browser looks it up for the folder it shows.
        val smb = await(repo.getBookmarkLiveData(Bookmark.Smb(0, "", "nas", "127.0.0.1", "music/rock", null, null))) { it != null } as Bookmark.Smb
        // The edit reuses the looked-up bookmarkId. The list must still hold it first, before the
        // local bookmark, now with the new name and password.
        repo.changeBookmark(Bookmark.Smb(smb.bookmarkId, "Rock", "nas", "127.0.0.1", "music/rock", "user", "pw2"))
        assertEquals(listOf("Rock|nas|127.0.0.1|music/rock|user|pw2", "Phone|/sdcard/Music"),
            describe(await(all) { describe(it)!![0] == "Rock|nas|127.0.0.1|music/rock|user|pw2" }))
    }
}
