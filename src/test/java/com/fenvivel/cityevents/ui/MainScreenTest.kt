/*
 * Robolectric tests, in native graphics mode, for the main screen: the side-bar header with avatar
 * initials, colour and cached photo, the side-bar menu targets, switching bottom tabs, the friends
 * list, cropping and uploading a settings photo, and the alerts shown for AddEventActivity
 * results. start() grants location permissions and launches MainActivity from the package launch
 * intent. drawn() records the text a view draws, which is how the avatar initials are read. Tests
 * that redirect storage through the "cityevents.storage.dir" property clear it again at the end.
 */
package com.fenvivel.cityevents.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.fenvivel.cityevents.*
import com.fenvivel.cityevents.models.user.User
import com.fenvivel.cityevents.ui.adapters.FriendAdapter
import com.fenvivel.cityevents.ui.components.CircleImageView
import com.fenvivel.cityevents.ui.helpers.getColorFromPhone
import com.fenvivel.cityevents.ui.main.*
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenTest {

    /**
     * Launches from the package's launch intent, then idles so work started during setup finishes.
     */
    private fun start(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        return Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
            .setup().visible().get().also { idle() }
    }

    /**
     * Returns the view and all its descendants, parent before children.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    private inline fun <reified T : View> all(v: View) = views(v).filterIsInstance<T>()

    /**
     * Draws the view onto a 100x100 canvas that records only the strings passed to drawText; an
     * empty result means no text was drawn, as when an avatar shows a photo.
     */
    private fun drawn(v: View) = StringBuilder().also { out ->
        v.draw(object : Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { out.append(text) }
        })
    }.toString()

    /**
     * Triggers the side-bar item with the given title and returns the activity it started, or null
     * when the item starts none.
     */
    private fun menu(a: MainActivity, title: String): Intent? {
        val nav = all<NavigationView>(a.window.decorView)[0]
        val item = (0 until nav.menu.size()).map { nav.menu.getItem(it) }.first { it.title == title }
        nav.menu.performIdentifierAction(item.itemId, 0)
        idle()
        return shadowOf(a).nextStartedActivity
    }

    private fun header(a: Activity) = all<NavigationView>(a.window.decorView)[0].getHeaderView(0)

    /**
     * Selects the bottom-navigation item at index i and idles so the fragment switch completes.
     */
    private fun tab(a: Activity, i: Int) {
        val nav = all<BottomNavigationView>(a.window.decorView)[0]
        nav.selectedItemId = nav.menu.getItem(i).itemId
        idle()
    }

    @Test
    fun sideBarShowsInitialsColourNameAndPhone() {
        resetApp()
        signInWithProfile("+79001234567", "Ivan", "Petrov")
        val header = header(start())
        val avatar = all<CircleImageView>(header)[0]
        // The avatar background comes from the account's phone number, and the initials "IP" come
        // from the first letters of the name and surname.
        assertEquals(User.myAccount.value!!.getColorFromPhone(), avatar.circleBackgroundColor)
        assertEquals("IP", drawn(avatar))
        assertEquals(listOf("Ivan Petrov", "+79001234567"), texts(header))
    }

    @Test
    fun sideBarMenuOpensScreensDialogAndPage() {
        resetApp()
        signInWithProfile("+79001234567", "Ivan", "Petrov")
        val a = start()
        assertEquals(AddOrganizerActivity::class.java.name, menu(a, "Добавить корпоративный аккаунт")!!.component!!.className)
        val settings = menu(a, "Настройки")!!
        assertEquals(SettingsActivity::class.java.name, settings.component!!.className)
        // "Задать вопрос" starts no activity and shows a dialog asking for the question instead.
        assertNull(menu(a, "Задать вопрос"))
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView).contains("Введите свой вопрос:"))
        val web = menu(a, "О нас")!!
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("http", web.data!!.scheme)

        // Renaming in UserBioActivity and saving updates the header in the running MainActivity to
        // "Petr Petrov" and the initials to "PP".
        val s = Robolectric.buildActivity(SettingsActivity::class.java, settings).setup().get()
        all<Button>(s.window.decorView).first { it.text == "Имя и фамилия" }.performClick()
        val toBio = shadowOf(s).nextStartedActivity
        assertEquals(UserBioActivity::class.java.name, toBio.component!!.className)
        val bio = Robolectric.buildActivity(UserBioActivity::class.java, toBio).setup().get()
        all<EditText>(bio.window.decorView)[0].setText("Petr")
        shadowOf(bio).clickMenuItem(0)
        idle()
        assertEquals(listOf("Petr Petrov", "+79001234567"), texts(header(a)))
        assertEquals("PP", drawn(all<CircleImageView>(header(a))[0]))
    }

    @Test
    fun sideBarShowsCachedPhoto() {
        resetApp()
        val uid = signInWithProfile("+79001234567", "Ivan", "Petrov")
        // A 30x30 PNG cached under the user's id is shown by the header avatar.
        File(RuntimeEnvironment.getApplication().cacheDir, uid).outputStream().use { Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val avatar = all<CircleImageView>(header(start()))[0]
        assertEquals(30, (avatar.drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun bottomNavigationSwitchesMapAndFriends() {
        resetApp()
        signInWithProfile("+79001234567", "Ivan", "Petrov")
        val a = start()
        // Lists the classes of the visible fragments; only one tab's fragment is expected at a
        // time.
        fun shown() = a.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass }
        assertEquals(listOf(MapActivity::class.java), shown())
        tab(a, 1)
        assertEquals(listOf(FriendsActivity::class.java), shown())
        tab(a, 0)
        assertEquals(listOf(MapActivity::class.java), shown())
    }

    @Test
    fun friendsListShowsNamesAndInitials() {
        resetApp()
        signInWithProfile("+79001234567", "Ivan", "Petrov")
        val dir = java.nio.file.Files.createTempDirectory("store").toFile()
        // Store images are read from this temporary directory; only f1 has a "photo" field and a
        // matching image file, an 8x8 PNG.
        System.setProperty("cityevents.storage.dir", dir.path)
        File(dir, "images").mkdirs()
        File(dir, "images/f1").outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        write("users/f1", mapOf("phone" to "+79000000001", "name" to "Anna", "surname" to "Smirnova", "photo" to "f1.png"))
        write("users/f2", mapOf("phone" to "+79000000002", "name" to "Boris", "surname" to "Orlov", "lastEvent" to 3))
        val a = start()
        User.addFriend("f1")
        User.addFriend("f2")
        tab(a, 1)
        val list = all<RecyclerView>(a.window.decorView)[0]
        // Texts containing "Япон" are excluded, so only the two full names are compared.
        assertEquals(listOf("Anna Smirnova", "Boris Orlov"), texts(list).filter { "Япон" !in it }.sorted())
        // Waits until some avatar draws no text, meaning a photo has loaded.
        waitFor { all<CircleImageView>(list).any { drawn(it) == "" } }
        assertEquals(listOf("", "BO"), all<CircleImageView>(list).map { drawn(it) }.sorted())
        // Exactly one avatar holds a bitmap, and its height of 8 matches f1's image.
        assertEquals(8, all<CircleImageView>(list).mapNotNull { (it.drawable as? BitmapDrawable)?.bitmap }.single().height)
        // A row recycled from Anna to Boris before her photo arrives keeps Boris's initials.
        val adapter = list.adapter as FriendAdapter
        // Binds one row to each position until it shows Anna, so her index is found; it is then
        // rebound to the other friend.
        val row = adapter.createViewHolder(list, 0)
        val anna = (0..1).first { adapter.bindViewHolder(row, it); row.name.text == "Anna Smirnova" }
        adapter.bindViewHolder(row, 1 - anna)
        // Idling lets Anna's pending photo load complete; the row must still show Boris's initials
        // afterwards.
        idle()
        assertEquals("BO", drawn(row.photo))
        System.clearProperty("cityevents.storage.dir")
    }

    @Test
    fun settingsPhotoIsCroppedUploadedAndShown() {
        resetApp()
        val dir = java.nio.file.Files.createTempDirectory("store").toFile()
        System.setProperty("cityevents.storage.dir", dir.path)
        val uid = signInWithProfile("+79001234567", "Ivan", "Petrov")
        val a = start()
        val s = Robolectric.buildActivity(SettingsActivity::class.java, menu(a, "Настройки")).setup().get()
        all<Button>(s.window.decorView).first { it.text == "Фото" }.performClick()
        // The "Фото" button starts the cropper for a result; crop() runs that cropper with a
        // chosen file and returns its result to SettingsActivity.
        val toCrop = shadowOf(s).nextStartedActivityForResult.intent
        fun crop(image: File) {
            // The cropper first asks for content with ACTION_GET_CONTENT, and the chosen file is
            // sent back as the result data.
            val crop = Robolectric.buildActivity(CropImageActivity::class.java, toCrop).setup().get()
            val pick = shadowOf(crop).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
            shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
            shadowOf(s).receiveResult(toCrop, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
            idle()
        }
        // A file that is not an image shows the "Ошибка" toast.
        crop(File(dir, "bad.png").apply { writeText("not an image") })
        assertEquals("Ошибка", ShadowToast.getTextOfLatestToast())
        val image = File(dir, "in.png")
        image.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The 40x20 image ends up uploaded as 20x20, and the account's photo value matches the one
        // stored in the user record.
        crop(image)
        val photo = User.myAccount.value!!.photo!!
        assertEquals(photo, (read("users/$uid") as Map<*, *>)["photo"])
        val up = BitmapFactory.decodeFile(File(dir, "images/$uid").path)
        assertEquals(listOf(20, 20), listOf(up.width, up.height))
        val avatar = all<CircleImageView>(header(a))[0]
        assertEquals(20, (avatar.drawable as BitmapDrawable).bitmap.height)
        // The header avatar now shows the 20-pixel-high upload and draws no initials.
        assertEquals("", drawn(avatar))
        System.clearProperty("cityevents.storage.dir")
        dir.deleteRecursively()
    }

    @Test
    fun addEventResultShowsItsAlert() {
        resetApp()
        signInWithProfile("+79001234567", "Ivan", "Petrov")
        val a = start()
        // RESULT_OK shows the success alert, code 1 (RESULT_FIRST_USER) shows the failure alert,
        // and RESULT_CANCELED shows none.
        for ((code, message) in listOf(Activity.RESULT_OK to "Событие создано.", 1 to "Что-то пошло не так.", Activity.RESULT_CANCELED to null)) {
            all<FloatingActionButton>(a.window.decorView)[0].performClick()
            val add = shadowOf(a).nextStartedActivityForResult
            assertEquals(listOf(AddEventActivity::class.java.name, 5), listOf(add.intent.component!!.className, add.requestCode))
            // Resets the recorded dialogs so an alert from the previous pass is not read as the
            // latest one.
            ShadowAlertDialog.reset()
            shadowOf(a).receiveResult(add.intent, code, null)
            assertEquals(message, ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message })
        }
    }
}
