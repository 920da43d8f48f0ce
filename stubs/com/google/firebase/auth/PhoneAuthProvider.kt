// Stand-in for Firebase Auth's PhoneAuthProvider: "sends" a random 6-digit code by logging it (tag SMS).
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.FirebaseException
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class PhoneAuthProvider private constructor() {

    /**
     * timeout, unit and activity are ignored and a code is always sent, whereas Firebase may
     * instead call onVerificationCompleted or onVerificationFailed.
     */
    fun verifyPhoneNumber(phoneNumber: String, timeout: Long, unit: TimeUnit, activity: Activity,
                          callbacks: OnVerificationStateChangedCallbacks) {
        val code = "%06d".format(Random.nextInt(1_000_000))
        val verificationId = UUID.randomUUID().toString()
        sentCodes[verificationId] = phoneNumber to code
        Log.d("SMS", "$phoneNumber: $code")
        Handler(Looper.getMainLooper()).post { callbacks.onCodeSent(verificationId, ForceResendingToken()) }
    }

    class ForceResendingToken internal constructor()

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)

        abstract fun onVerificationFailed(e: FirebaseException)

        open fun onCodeSent(verificationId: String?, token: ForceResendingToken?) {}
    }

    companion object {
        /** Verification id -> (phone number, code). */
        internal val sentCodes = HashMap<String, Pair<String, String>>()

        @JvmStatic
        fun getInstance() = PhoneAuthProvider()

        @JvmStatic
        fun getCredential(verificationId: String, smsCode: String) = PhoneAuthCredential(verificationId, smsCode)
    }
}
