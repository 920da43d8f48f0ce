// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: a sign-in with a wrong code.
package com.google.firebase.auth

import com.google.firebase.FirebaseException

class FirebaseAuthInvalidCredentialsException(message: String) : FirebaseException(message)
