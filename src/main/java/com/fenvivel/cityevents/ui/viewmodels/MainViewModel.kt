/*
 * Copies the signed-in account's name and photo into LiveData when initModel runs; later account
 * changes are not picked up.
 */
package com.fenvivel.cityevents.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenvivel.cityevents.models.user.User

class MainViewModel : ViewModel() {
    var myFullName = MutableLiveData<String>()
    var myPhoto = MutableLiveData<String?>()
    fun initModel(){
        // With no account value, the template produces "null null".
        myFullName.value = "${User.myAccount.value?.name} ${User.myAccount.value?.surname}"
        myPhoto.value = User.myAccount.value?.photo
    }
}
