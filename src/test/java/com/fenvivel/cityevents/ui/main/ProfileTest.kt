/*
 * Robolectric tests of UserBioActivity and User's account calls. save opens the bio screen with
 * the given intent, types name and surname into its first two text fields, taps the first menu
 * item and returns the activity; the tests then read users/uid back from the database. They check
 * that a new user gets a record, a display name and MainActivity, that an edit stores only the
 * changed fields, and that User's updates survive a fresh read.
 */
package com.fenvivel.cityevents.ui.main

import android.content.Intent
import android.location.Location
import android.widget.EditText
import com.fenvivel.cityevents.*
import com.fenvivel.cityevents.models.user.User
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val phone = "+375291234567"

    private fun save(intent: Intent, name: String, surname: String): UserBioActivity {
        val a = Robolectric.buildActivity(UserBioActivity::class.java, intent).setup().visible().get()
        val f = mutableListOf<EditText>()
        // Depth-first walk of the window's views, so f holds the EditTexts in layout order: name
        // goes into the first and surname into the second.
        fun walk(v: android.view.View) { if (v is EditText) f += v else if (v is android.view.ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) } }
        walk(a.window.decorView)
        f[0].setText(name)
        f[1].setText(surname)
        // Taps the first options menu item, which these tests rely on to save the form.
        shadowOf(a).clickMenuItem(0)
        idle()
        return a
    }

    @Test
    fun newUserBioCreatesRecordAndOpensMain() {
        resetApp()
        val uid = signIn(phone)
        val a = save(Intent(RuntimeEnvironment.getApplication(), UserBioActivity::class.java)
            .putExtra("createNewUser", true).putExtra("phone", phone), "Anna", "Ivanova")
        val rec = read("users/$uid") as Map<*, *>
        assertEquals(listOf(phone, "Anna", "Ivanova"), listOf(rec["phone"], rec["name"], rec["surname"]))
        assertEquals("Anna Ivanova", FirebaseAuth.getInstance().currentUser!!.displayName)
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun editingBioWritesOnlyChangedFields() {
        resetApp()
        val uid = signInWithProfile(phone, "Anna", "Ivanova")
        // Loads Anna Ivanova into User.myAccount before the database is changed under it.
        User.getMyData({}, {})
        idle()
        write("users/$uid/name", "Anya")
        // Saving Anna again must leave the stored Anya alone, because the name did not change
        // against the loaded copy; only the surname may be written.
        val a = save(Intent(RuntimeEnvironment.getApplication(), UserBioActivity::class.java), "Anna", "Petrova")
        assertEquals(listOf("Anya", "Petrova"), listOf(read("users/$uid/name"), read("users/$uid/surname")))
        assertEquals("Anna Petrova", User.myAccount.value!!.fullName)
        // Editing closes the screen rather than starting MainActivity.
        assertTrue(a.isFinishing)
    }

    @Test
    fun userUpdatesAreReadBack() {
        resetApp()
        val uid = signInWithProfile(phone, "Anna", "Ivanova")
        // Written straight to the database, so only a read can bring 7 into the account.
        write("users/$uid/lastEvent", 7)
        User.getMyData({}, {})
        idle()
        assertEquals(7, User.myAccount.value!!.lastEvent)
        User.updateMyLocation(Location("gps").apply { latitude = 53.9; longitude = 27.0; altitude = 210.5 })
        User.updateMyBirthday("01.02.1990")
        User.updateMyPhoto("photos/anna")
        User.addFriend("f1")
        idle()
        // Dropping the cached account makes getMyData rebuild it from the database, so each update
        // above must really have been stored.
        User.myAccount.value = null
        User.getMyData({}, {})
        idle()
        val u = User.myAccount.value!!
        assertEquals(listOf(53.9, 27.0, 210.5), u.location!!.run { listOf(latitude, longitude, altitude) })
        assertEquals(listOf("01.02.1990", "photos/anna", listOf("f1")), listOf(u.birthday, u.photo, u.friendsUIDs))
    }
}
