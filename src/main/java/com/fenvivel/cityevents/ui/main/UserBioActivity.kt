/*
 * Shows a form with first name and surname, prefilled from User.myAccount, and saves it from a
 * toolbar action. When the launching intent carries a true "createNewUser" extra, saving builds
 * and registers a new profile and opens MainActivity; otherwise it updates the existing bio and
 * goes back. The two input fields are assigned while the layout is built in onCreate and read
 * later in onOptionsItemSelected.
 */
package com.fenvivel.cityevents.ui.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.fenvivel.cityevents.R
import com.fenvivel.cityevents.models.user.User
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class UserBioActivity : AppCompatActivity(){
    /**
     * Both lateinit fields are set inside the verticalLayout builder, so reading them before
     * onCreate has run throws.
     */
    private lateinit var userName: TextInputEditText
    private lateinit var userSurname: TextInputEditText
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        verticalLayout {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.title = "Мои данные"
            ankoView({ TextInputLayout(it) }, theme = 0) {
                hint = "Имя"
                userName = ankoView({ TextInputEditText(it) }, theme = 0) {
                    setText(User.myAccount.value?.name)
                    textSize = 20f
                    layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                }
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            }
            ankoView({ TextInputLayout(it) }, theme = 0) {
                hint = "Фамилия"
                userSurname = ankoView({ TextInputEditText(it) }, theme = 0) {
                    setText(User.myAccount.value?.surname)
                    textSize = 20f
                    layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                }
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            }
        }
    }



    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Item id 0 is the id that onOptionsItemSelected treats as the save action.
        menu?.add(0, 0, 0, "OK")?.setIcon(R.drawable.ic_done)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId){
            0 ->{
                //Сохранить
                if (intent?.extras?.getBoolean("createNewUser", false) == true){
                    //Создаем профиль
                    User.myAccount.value =
                        User(
                            User.myUID,
                            User.myPhoneNumber,
                            "${userName.text}",
                            "${userSurname.text}"
                        )
                    User.registrateMe()
                    // The !! throws if no Firebase user is signed in; the display name joins the
                    // two fields with a space, so "Anna" and "Petrova" give "Anna Petrova".
                    FirebaseAuth.getInstance().currentUser!!.updateProfile(
                        UserProfileChangeRequest.Builder().setDisplayName("${userName.text} ${userSurname.text}").build()
                    )
                    // This activity is not finished here, so it stays on the back stack behind
                    // MainActivity.
                    startActivity<MainActivity>()
                    return true
                }
                // This is the edit path, reached whenever the extra is missing or false.
                User.updateMyBio(userName.text.toString(), userSurname.text.toString())
                onBackPressed()
            }
            // The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen
            // without saving.
            android.R.id.home ->{
                finish()
            }
        }
        // True is returned for every item, unknown ids included.
        return true
    }
}
