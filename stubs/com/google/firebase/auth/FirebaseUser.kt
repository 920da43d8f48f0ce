// Stand-in for Firebase Auth's FirebaseUser: the signed-in phone number, its uid and display name.
package com.google.firebase.auth

class FirebaseUser internal constructor(val uid: String, val phoneNumber: String?) {
    var displayName: String? = null
        private set

    fun updateProfile(request: UserProfileChangeRequest) {
        displayName = request.displayName
    }
}
