/*
 * Builds the app's side navigation drawer with Anko: a header card showing the signed-in user's
 * avatar, full name and phone number, above a menu of actions. The header is assembled in its own
 * Anko context and attached with addHeaderView, while menu items get ids generated at runtime that
 * the selection listener matches with a when. The avatar and name follow LiveData observed against
 * the given LifecycleOwner, so they keep updating until that lifecycle is destroyed. After any
 * selection the drawer is closed.
 */
package com.fenvivel.cityevents.ui.components

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.google.android.material.navigation.NavigationView
import com.fenvivel.cityevents.R
import com.fenvivel.cityevents.helpers.AndroidUtilities
import com.fenvivel.cityevents.models.user.User
import com.fenvivel.cityevents.ui.helpers.LayoutHelper
import com.fenvivel.cityevents.ui.helpers.getColorFromPhone
import com.fenvivel.cityevents.ui.helpers.lparams
import com.fenvivel.cityevents.ui.main.AddOrganizerActivity
import com.fenvivel.cityevents.ui.main.MainActivity
import com.fenvivel.cityevents.ui.main.SettingsActivity
import com.fenvivel.cityevents.ui.viewmodels.MainViewModel
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import java.io.File

/**
 * The activity is only used as the lifecycle owner for the header's observers, and drawer is the
 * layout this view is closed from after a menu selection.
 */
class SideBar(val activity: LifecycleOwner,
              private val model: MainViewModel,
              private val drawer: DrawerLayout) : AnkoComponent<MainActivity> {
    /**
     * The NavigationView is created with theme 0, so no extra theme wraps its context.
     */
    override fun createView(ui: AnkoContext<MainActivity>) = ui.ankoView({ NavigationView(it) }, 0) {
            val navigationView = this
            // These ids exist only inside this call. The listener below compares menuItem.itemId
            // against these same captured values, so items added elsewhere would need their own
            // branch.
            val btnAdd: Int = AndroidUtilities.generateViewId()
            val btnSettings: Int = AndroidUtilities.generateViewId()
            val btnHelp: Int = AndroidUtilities.generateViewId()
            val btnAbout: Int = AndroidUtilities.generateViewId()
            val btnAboutUs: Int = AndroidUtilities.generateViewId()

            // The header is built in a separate Anko context and then attached to the navigation view
            val header = AnkoContextImpl(ui.ctx, ui.ctx, false)
            with(header) {
                frameLayout {
                    backgroundResource = R.drawable.side_bar_image

                    // Because gravity is BOTTOM (set below), the avatar and texts sit at the
                    // bottom edge of the 170dp header image.
                    verticalLayout {
                        horizontalPadding = dip(20)
                        verticalPadding = dip(15)

                        ankoView({ CircleImageView(it) }, 0) {
                            // The observer reads User.myAccount.value rather than its argument. A
                            // null account leaves the current colour and initials untouched.
                            User.myAccount.observe(activity, Observer<User>(){
                                if(User.myAccount.value != null){
                                    circleBackgroundColor = User.myAccount.value!!.getColorFromPhone()
                                    SetInits(User.myAccount.value!!.initials)}
                            })

                            // The avatar starts from a cached file named after User.myUID. The
                            // myPhoto observer then swaps in the file named by each non-null
                            // emitted value, so a null keeps the last image.
                            setImageBitmap(AndroidUtilities.getBitmapFromFile(File(ui.ctx.cacheDir.path + "/" + User.myUID)))

                            model.myPhoto.observe(activity, Observer<String?>(){
                                if (it != null) {
                                    setImageBitmap(AndroidUtilities.getBitmapFromFile(File(ui.ctx.cacheDir.path + "/" + it)))
                                }
                            })

                            layoutParams = LayoutHelper.createFrame(80, 80)
                        }

                        textView {
                            textColor = Color.WHITE
                            // The name text is replaced on every emission of myFullName.
                            model.myFullName.observe(activity, Observer<String>(){
                                text = model.myFullName.value
                            })

                        }.lparams{
                            topMargin = dip(5)
                        }

                        textView {
                            // The phone number is read once while the header is built and is not
                            // observed, so later changes do not show until the view is rebuilt.
                            text = User.myPhoneNumber
                            textColor = Color.WHITE
                        }
                    }.lparams{
                        gravity = Gravity.BOTTOM
                    }

                    layoutParams = FrameLayout.LayoutParams(matchParent, dip(170))
                }
            }
            addHeaderView(header.view)

            // The add item is in group 3 with order 1, and the other four share group 4 with order
            // 2. The lower order value places the add item first, and equal orders keep insertion
            // order.
            menu.run {
                add(3, btnAdd, 1, ui.ctx.getString(R.string.add_corporate_account)).setIcon(R.drawable.ic_add)
                add(4, btnSettings, 2, ui.ctx.getString(R.string.settings)).setIcon(R.drawable.ic_settings)
                add(4, btnHelp, 2, ui.ctx.getString(R.string.ask)).setIcon(R.drawable.ic_help)
                add(4, btnAbout, 2, ui.ctx.getString(R.string.about_app)).setIcon(R.drawable.ic_help)
                add(4,btnAboutUs, 2, ui.ctx.getString(R.string.about_us)).setIcon(R.drawable.ic_help)
            }

            setNavigationItemSelectedListener { menuItem: MenuItem ->
                    when(menuItem.itemId) {
                        btnAdd -> {ui.ctx.startActivity<AddOrganizerActivity>()}
                        btnSettings -> {ui.ctx.startActivity<SettingsActivity>()}
                        // Shows a dialog with a prompt label and a text field for the user's
                        // question.
                        btnHelp -> {
                            ui.ctx.alert{
                                customView{
                                    verticalLayout {
                                        textView {
                                            horizontalPadding = dip(5)
                                            text = "Введите свой вопрос:"
                                        }
                                        editText()
                                        padding=dip(10)
                                    }
                                }
                                positiveButton("Отправить"){

                                }
                            }.show()
                        }
                        // Opens the external web page through an ACTION_VIEW intent started from
                        // the navigation view's context.
                        btnAboutUs->{ContextCompat.startActivity(navigationView.context,Intent(Intent.ACTION_VIEW, Uri.parse("http://www.devstudio.example")),null)}
                    }
                // The drawer closes for every item, including ids with no branch. Returning true
                // tells NavigationView to show the item as selected.
                drawer.closeDrawer(Gravity.START)
                true
            }
        }.lparams(wrapContent, matchParent, Gravity.START)
}
