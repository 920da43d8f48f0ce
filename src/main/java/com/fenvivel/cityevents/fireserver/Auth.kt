/*
 * Drives Firebase phone-number sign-in through one shared singleton. authPhone asks Firebase to
 * send an SMS code and stores the verification id it returns. tryEnterCode turns a typed code into
 * a credential, while instant auto-verification produces one directly; both paths end in
 * signInWithPhoneAuthCredential. On success it flags VerificationActivity as complete, then opens
 * either MainActivity or UserBioActivity, whichever User.getMyData calls back. The stored id must
 * exist before tryEnterCode runs.
 */
package com.fenvivel.cityevents.fireserver

import android.app.Activity
import android.util.Log
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.FirebaseException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.fenvivel.cityevents.models.user.User
import com.fenvivel.cityevents.ui.main.MainActivity
import com.fenvivel.cityevents.ui.main.UserBioActivity
import com.fenvivel.cityevents.ui.main.VerificationActivity
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.singleTop
import org.jetbrains.anko.startActivity

/**
 * Auth and functions auth
 *
 */

object Auth {

    /**
     * Written only by onCodeSent and read by tryEnterCode, so a code can be entered only after an
     * SMS request has reported success.
     */
    private var mVerificationId: String? = null
    private var mResendToken: PhoneAuthProvider.ForceResendingToken? = null

    /**
     * Checks only the locally cached current user and makes no network call.
     */
    fun isUserSigned(): Boolean{
        val auth = FirebaseAuth.getInstance()
        return auth.currentUser != null
    }

    fun authPhone(phoneNumber: String, activity: Activity, correctSent:()->Unit,errorSent:()->Unit){
        // Firebase waits up to 60 seconds for auto-retrieval, and the callbacks are tied to the
        // given activity's lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                activity,
                object : PhoneAuthProvider.OnVerificationStateChangedCallbacks(){
                    // Runs when Firebase verifies the number without the user typing the code, so
                    // tryEnterCode is skipped on this path.
                    override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                        Log.d("CityEvents","onVerificationCompleted")
                        signInWithPhoneAuthCredential(credential,activity,phoneNumber)
                    }

                    // Runs for any failure Firebase reports; the UI callback fires before the log
                    // line.
                    override fun onVerificationFailed(e: FirebaseException) {
                        errorSent()
                        Log.d("CityEvents","onVerificationFailed $e")
                    }

                    // Each new request overwrites both values, so only the latest verification id
                    // is used for entered codes.
                    override fun onCodeSent(verificationId: String?, token: PhoneAuthProvider.ForceResendingToken?) {
                        correctSent()
                        Log.d("CityEvents","onCodeSend")
                        mVerificationId = verificationId
                        mResendToken = token
                    }
                }
        )
    }


    /**
     * The number is passed along only so the profile-creation screen receives it.
     */
    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential,activity: Activity,number: String) {

        val auth = FirebaseAuth.getInstance()
        auth.signInWithCredential(credential)
                .addOnCompleteListener(activity, OnCompleteListener<AuthResult> { task ->
                    if (task.isSuccessful) {
                        Log.d("CityEvents","success")
                        // Set before fetching user data, so the flag is already true whichever
                        // screen opens next.
                        VerificationActivity.verificationComplete = true
                        // The first callback reopens MainActivity with singleTop, which reuses an
                        // instance already on top of the stack; the second opens UserBioActivity
                        // with the createNewUser flag and the phone number.
                        User.getMyData ({
                            activity.startActivity(activity.intentFor<MainActivity>().singleTop())
                        },{
                            activity.startActivity<UserBioActivity>("createNewUser" to true,"phone" to number)}
                        )
                    } else {
                        Log.d("CityEvents","error")
                        // Only rejected codes show a toast; every other failure is just logged.
                        if (task.exception is FirebaseAuthInvalidCredentialsException) {
                            Toast.makeText(activity,"Wrong code",Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }

    /**
     * Requires an earlier onCodeSent; if mVerificationId is still null, the !! throws a
     * NullPointerException.
     */
    fun tryEnterCode(smsCode: String, activity: Activity,number: String){
        val credential = PhoneAuthProvider.getCredential(mVerificationId!!, smsCode)
        signInWithPhoneAuthCredential(credential,activity,number)
    }

}
