// Stand-in for the Firebase Realtime Database's internals: a value read from the tree, shaped as DataSnapshot.value gives it.
package com.google.firebase.database.obfuscated

class Snapshot(@JvmField val value: Any?)
