// Stand-in for the Firebase Realtime Database's DataSnapshot: the value at a path.
package com.google.firebase.database

class DataSnapshot internal constructor(val value: Any?)
