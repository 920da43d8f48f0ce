/*
 * Robolectric tests of VerificationActivity's six-cell SMS code screen against the Firebase auth
 * stubs. open clears the activity's class flag, runs Auth.authPhone for the phone, and then starts
 * the screen with that phone as an extra. cells walks the view tree for the EditTexts, and type
 * puts one digit in each; the right code comes from smsCode(phone). The tests cover a new phone
 * signing in and going to UserBioActivity, a wrong code followed by the right one for a known
 * phone, and the 120 s resend countdown.
 */
package com.fenvivel.cityevents.ui.main

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import com.fenvivel.cityevents.*
import com.fenvivel.cityevents.fireserver.Auth
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VerificationTest {
    private val phone = "+375291234567"

    /**
     * The PhoneAuthProvider stub logs each code under tag SMS as "phone: code", so this counts the
     * codes sent to phone.
     */
    private fun sent() = ShadowLog.getLogsForTag("SMS").count { it.msg.startsWith("$phone:") }

    private fun open(): ActivityController<VerificationActivity> {
        // Class-level flag, cleared before each screen opens so that one test's state does not
        // reach the next.
        VerificationActivity.verificationComplete = false
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        Auth.authPhone(phone, a, {}, {})
        idle()
        return Robolectric.buildActivity(VerificationActivity::class.java,
            Intent(a, VerificationActivity::class.java).putExtra("phone", phone)).setup().visible()
    }

    private fun cells(a: Activity) = mutableListOf<EditText>().also { l ->
        fun walk(v: android.view.View) { if (v is EditText) l += v else if (v is android.view.ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) } }
        walk(a.window.decorView)
    }

    private fun type(a: Activity, code: String) {
        cells(a).forEachIndexed { i, c ->
            c.setText(code[i].toString())
            // After each digit except the sixth, focus must already be on the next cell.
            if (i < 5) assertTrue(cells(a)[i + 1].hasFocus())
        }
        idle()
    }

    @Test
    fun newPhoneSignsInAndOpensBio() {
        resetApp()
        val a = open().get()
        assertEquals(6, cells(a).size)
        assertTrue(cells(a)[0].hasFocus())
        type(a, smsCode(phone))
        assertEquals(phone, FirebaseAuth.getInstance().currentUser!!.phoneNumber)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(UserBioActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("createNewUser", false))
        val n = sent()
        // Once signed in, a full countdown later no further code may be sent.
        shadowOf(a.mainLooper).idleFor(Duration.ofSeconds(121))
        assertEquals(n, sent())
    }

    @Test
    fun wrongCodeToastsThenKnownPhoneOpensMain() {
        resetApp()
        signInWithProfile(phone, "Anna", "Ivanova")
        FirebaseAuth.getInstance().signOut()
        val a = open().get()
        val code = smsCode(phone)
        // Bumps the last digit modulo 10, e.g. 123459 becomes 123450, so the code is wrong in one
        // place only.
        type(a, code.dropLast(1) + (code.last() - '0' + 1) % 10)
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(shadowOf(a).nextStartedActivity)
        type(a, code)
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun countdownResendsSmsAfter120s() {
        resetApp()
        val c = open()
        val a = c.get()
        val before = sent()
        shadowOf(a.mainLooper).idleFor(Duration.ofSeconds(119))
        assertEquals(before, sent())
        shadowOf(a.mainLooper).idleFor(Duration.ofSeconds(2))
        assertEquals(before + 1, sent())
        // Recreating must give exactly one more send in the next 121 s, not one for each activity
        // instance.
        c.recreate()
        shadowOf(a.mainLooper).idleFor(Duration.ofSeconds(121))
        assertEquals(before + 2, sent())
    }
}
