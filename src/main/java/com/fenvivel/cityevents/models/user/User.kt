/*
 * Holds a user's profile and, through the companion, the signed-in account's copy of it. That copy
 * lives in the observable myAccount and is mirrored to the database node users/<uid>. getMyData
 * reads the node, builds a User from its map and publishes it before calling onSuccess;
 * registrateMe writes the whole value back. Each update method changes the local copy through copy
 * and sends only the changed fields with updateChildren. Except updateMyLocation, they do nothing
 * until myAccount holds a value, and every path needs a signed-in FirebaseAuth user.
 */
package com.fenvivel.cityevents.models.user

import android.location.Location
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.fenvivel.cityevents.fireserver.Database
import com.fenvivel.cityevents.support.toLocation

data class User (
    val uid: String,
    val phone: String,
    val name: String,
    val surname: String,
    val friendsUIDs: MutableList<String> = mutableListOf(),
    val birthday: String? = null,
    val lastPositionUpdateDate: String? = null,
    val location: Location? = null,
    val lastEvent: Int? = null,
    val photo: String? = null

    ) {
    val fullName
        get() = "$name $surname"
    /**
     * Takes the first character of each part, so "Ann" and "Lee" give "AL"; an empty name or
     * surname throws.
     */
    val initials: String
        get() = "${name[0]}${surname[0]}"


    companion object {

        /**
         * Null until getMyData succeeds, and observers see every later replacement made by the
         * update methods.
         */
        val myAccount = MutableLiveData<User>()

        fun getMyData(onSuccess: () -> Unit, onFail: () -> Unit) {
            Database.readValue("users/${FirebaseAuth.getInstance().currentUser!!.uid}") { snapshot ->
                val data = snapshot.value as HashMap<String, Any>?
                if (data == null) {
                    // A missing node yields a null map, so myAccount keeps its previous value.
                    onFail()
                } else {

                    val uid = FirebaseAuth.getInstance().currentUser!!.uid
                    // Absent phone, name or surname fall back to fixed placeholder text and are
                    // never null; the optional fields below stay null when absent.
                    val phone: String = data["phone"]?.toString() ?: "Неизвестно"
                    val name: String = data["name"]?.toString() ?: "Неизвестно"
                    val surname: String = data["surname"]?.toString() ?: "Неизвестно"
                    val friendsUIDs: MutableList<String> = (data["friendsUIDs"] as MutableList<String>?) ?: mutableListOf()
                    val birthday: String? = data["birthday"]?.toString()
                    val lastPositionUpdateDate: String? = data["lastPositionUpdateDate"]?.toString()
                    // Only a stored map is turned into a Location, and any other shape gives null.
                    val location: Location? = (data["location"] as? HashMap<String, Any>)?.toLocation()
                    // Any stored Number is narrowed to Int, so a Long 7 becomes 7.
                    val lastEvent: Int? = (data["lastEvent"] as Number?)?.toInt()
                    val photo: String? = data["photo"]?.toString()


                    myAccount.value = User(
                        uid,
                        phone,
                        name,
                        surname,
                        friendsUIDs,
                        birthday,
                        lastPositionUpdateDate,
                        location,
                        lastEvent,
                        photo
                    )

                    Log.d("CityEvents", "userData $data")
                    onSuccess()
                }
            }
        }

        fun registrateMe() {
            // Writes the whole User and throws when no account is loaded.
            Database.writeValue("users/${FirebaseAuth.getInstance().currentUser!!.uid}", myAccount.value!!)
        }

        val myUID: String get() = FirebaseAuth.getInstance().currentUser!!.uid

        val myPhoneNumber: String get() = FirebaseAuth.getInstance().currentUser!!.phoneNumber!!


        /** Работа профилем **/

        fun updateMyLocation(newLocation: Location) {
            Log.d("CityEvents", "newLocation")
            FirebaseDatabase.getInstance().getReference("users/$myUID").updateChildren(mapOf("location" to newLocation))
            // The database write happens even with no account loaded, but the local copy changes
            // only when one exists.
            myAccount.value?.let { myAccount.value = it.copy(location = newLocation) }
        }

        fun updateMyBio(newName: String, newSurname: String) {
            myAccount.value?: return

            val updates = mutableMapOf<String, String>()

            if (newName != myAccount.value!!.name) {
                updates["name"] = newName
            }
            if (newSurname != myAccount.value!!.surname) {
                updates["surname"] = newSurname
            }

            // Only differing fields are sent, so a new name with the same surname sends just
            // "name"; with no change nothing is written locally or remotely.
            if (!updates.isNullOrEmpty()) {
                Log.d("ACME_DEBUG", myAccount.value.toString())
                // Copying both names is harmless because an unchanged one equals its old value.
                myAccount.value = myAccount.value!!.copy(name = newName, surname = newSurname)
                Log.d("ACME_DEBUG", myAccount.value.toString())
                FirebaseDatabase.getInstance().getReference("users/$myUID").updateChildren(updates)
            }
        }

        fun updateMyBirthday(birthday: String) {
            myAccount.value?: return

            myAccount.value = myAccount.value!!.copy(birthday = birthday)
            FirebaseDatabase.getInstance().getReference("users/$myUID").updateChildren(mapOf("birthday" to birthday))
        }

        fun updateMyPhoto(newPhotoUrl: String) {
            myAccount.value?: return

            myAccount.value = myAccount.value!!.copy(photo = newPhotoUrl)
            FirebaseDatabase.getInstance().getReference("users/$myUID").updateChildren(mapOf("photo" to newPhotoUrl))
        }

        fun addFriend(friendUID: String) {
            myAccount.value?: return

            // The current account's list is extended in place
            val friendsUIDs = myAccount.value!!.friendsUIDs
            // No duplicate check is made, so adding a UID already present appends a second entry.
            friendsUIDs.add(friendUID)

            myAccount.value = myAccount.value?.copy(friendsUIDs = friendsUIDs)
            // The whole list replaces the stored friendsUIDs value.
            FirebaseDatabase.getInstance().getReference("users/$myUID").updateChildren(mapOf("friendsUIDs" to friendsUIDs))
        }

    }
}
