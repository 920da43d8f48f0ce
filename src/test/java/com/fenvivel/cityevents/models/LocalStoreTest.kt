/*
 * Robolectric tests for the local database: one checks insert, lookup, listing, rejection of a
 * duplicate key and deletion through the user-config DAO, and one checks that the experimental IO
 * dispatcher runs work on a different thread from the caller.
 */
package com.fenvivel.cityevents.models

import android.database.sqlite.SQLiteConstraintException
import com.fenvivel.cityevents.models.localdatabase.LocalDatabase
import kotlinx.coroutines.experimental.Dispatchers
import kotlinx.coroutines.experimental.IO
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalStoreTest {

    @Test
    fun settingsPairIsInsertedFoundListedAndDeleted() {
        // The shared instance is destroyed first, so the size checks below count only the two
        // pairs this test inserts.
        LocalDatabase.destroyInstance()
        val dao = LocalDatabase.getInstance(RuntimeEnvironment.getApplication()).userConfigDao()
        val pair = UserConfigPair("city", "Минск")
        dao.insert(pair)
        dao.insert(UserConfigPair("lang", "ru"))

        // findConfig returns a list, so a single stored key is expected as a one-element list
        // equal to the inserted pair.
        assertEquals(listOf(pair), dao.findConfig("city"))
        assertEquals(2, dao.getAll().size)
        try {
            // A second pair with the existing key "city" must raise SQLiteConstraintException; if
            // the insert succeeds, the AssertionError fails the test, and the catch accepts only
            // the expected exception.
            dao.insert(UserConfigPair("city", "Киев"))
            throw AssertionError("an existing key was inserted again")
        } catch (expected: SQLiteConstraintException) {
        }
        dao.delete(pair)
        assertTrue(dao.findConfig("city").isEmpty())
        // After deleting the "city" pair, only the "lang" pair remains, so the failed duplicate
        // insert added nothing.
        assertEquals(listOf(UserConfigPair("lang", "ru")), dao.getAll())
    }

    @Test
    fun experimentalIoDispatcherRunsOffTheCallingThread() {
        val caller = Thread.currentThread()
        // runBlocking runs on the calling thread, and withContext returns the thread that ran its
        // block, so the two threads differ only if Dispatchers.IO moved the work elsewhere.
        val worker = runBlocking { withContext(Dispatchers.IO) { Thread.currentThread() } }
        assertNotEquals(caller, worker)
    }
}
