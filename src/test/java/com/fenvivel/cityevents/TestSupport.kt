package com.fenvivel.cityevents

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenvivel.cityevents.models.user.User
import com.fenvivel.cityevents.stubs.FunctionsServer
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.TimeUnit

/** Runs what is queued on the main looper. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Signed out, an empty database and no loaded account: the state of a new install. */
fun resetApp() {
    FirebaseAuth.getInstance().signOut()
    FirebaseDatabase.getInstance().getReference("").setValue(null)
    User.myAccount.value = null
    idle()
}

/** The code the sign-in stand-in last "sent" to this phone. */
fun smsCode(phone: String): String =
    ShadowLog.getLogsForTag("SMS").last { it.msg.startsWith("$phone:") }.msg.substringAfter(": ")

/** Signs in through the sign-in stand-in and returns the uid. */
fun signIn(phone: String): String {
    val activity = Robolectric.buildActivity(Activity::class.java).get()
    var id = ""
    PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, activity,
        object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {}
            override fun onVerificationFailed(e: com.google.firebase.FirebaseException) {}
            override fun onCodeSent(verificationId: String?, token: PhoneAuthProvider.ForceResendingToken?) {
                id = verificationId!!
            }
        })
    idle()
    FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(id, smsCode(phone)))
    idle()
    return FirebaseAuth.getInstance().currentUser!!.uid
}

/** Signs in and stores a profile, as a registered user has. */
fun signInWithProfile(phone: String, name: String, surname: String): String {
    val uid = signIn(phone)
    write("users/$uid", mapOf("phone" to phone, "name" to name, "surname" to surname))
    return uid
}

fun write(path: String, value: Any?) {
    FirebaseDatabase.getInstance().getReference(path).setValue(value)
    idle()
}

/** The value at path, as the app would read it. */
fun read(path: String): Any? {
    var value: Any? = null
    FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
        override fun onCancelled(error: DatabaseError) {}
    })
    idle()
    return value
}

/** Starts the cloud functions replacement and points the app at it. */
fun startFunctions(): FunctionsServer = FunctionsServer().also {
    System.setProperty("cityevents.functions", it.start())
}

/** Waits for a background post to come back to the main looper. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        Thread.sleep(20)
        idle()
    }
}

/** The texts of all text views under view, in layout order. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
