// Stand-in for Firebase Auth's FirebaseAuth: signs in with a phone credential checked against the codes PhoneAuthProvider sent.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.UUID

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    /** Succeeds only for the code sent under the credential's verification id; the uid follows from the phone number. */
    fun signInWithCredential(credential: PhoneAuthCredential): Task<AuthResult> {
        val source = TaskCompletionSource<AuthResult>()
        val sent = PhoneAuthProvider.sentCodes[credential.verificationId]
        if (sent == null || sent.second != credential.smsCode) {
            source.setException(FirebaseAuthInvalidCredentialsException("The SMS code is wrong"))
        } else {
            val phone = sent.first
            val user = FirebaseUser(UUID.nameUUIDFromBytes(phone.toByteArray()).toString(), phone)
            currentUser = user
            source.setResult(AuthResult(user))
        }
        return source.task
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
