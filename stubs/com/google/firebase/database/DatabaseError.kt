// Stand-in for the Firebase Realtime Database's DatabaseError: why a read was cancelled (the in-process tree never cancels one).
package com.google.firebase.database

class DatabaseError(val message: String)
