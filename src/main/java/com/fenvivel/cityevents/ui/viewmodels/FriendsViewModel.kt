/*
 * Holds the signed-in user's friends as LiveData and loads them lazily on the first getUsers call.
 * For each UID in myAccount's friendsUIDs, loadFriends reads "users/<uid>" through Database and
 * builds a User from the snapshot map, using "Неизвестно" for missing text fields. One shared list
 * is published right away and republished as each read completes.
 */
package com.fenvivel.cityevents.ui.viewmodels

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenvivel.cityevents.fireserver.Database
import com.fenvivel.cityevents.models.user.User
import com.fenvivel.cityevents.support.toLocation

class FriendsViewModel : ViewModel(){
    /**
     * Stays null until the first getUsers call, so loading runs only once per ViewModel.
     */
    private var friends: MutableLiveData<List<User>>? = null

    fun getUsers(): LiveData<List<User>>{
        if (friends == null){
            friends = MutableLiveData()
            // do async operation to fetch users
            loadFriends()
        }
        return friends!!
    }

    private fun loadFriends() {
        val list = ArrayList<User>()
        // The !! throws if myAccount has no value.
        for (uid in User.myAccount.value!!.friendsUIDs) {
            Database.readValue("users/$uid") { snapshot ->
                val properties = snapshot.value as Map<String, Any>
                val user =
                    User(
                        uid,
                        properties["phone"]?.toString() ?: "Неизвестно",
                        properties["name"]?.toString() ?: "Неизвестно",
                        properties["surname"]?.toString() ?: "Неизвестно",
                        properties["friendsUIDs"] as MutableList<String>? ?: arrayListOf(),
                        properties["birthday"]?.toString(),
                        properties["lastPositionUpdateDate"]?.toString(),
                        (properties["location"] as? HashMap<String, Any>)?.toLocation(),
                        (properties["lastEvent"] as Number?)?.toInt(),
                        properties["photo"]?.toString()
                    )
                list.add(user)
                // The same list instance is posted each time, so with three friends whose reads
                // complete later, observers see sizes 0, then 1, 2, 3 in completion order.
                friends!!.value = list
            }
        }
        // With no friends this still publishes an empty list, so observers get a value.
        friends!!.value = list
    }

}
