/*
 * Robolectric tests for the intro slides and the phone-number registration screen. intro()
 * launches MainActivity and builds IntroActivity from the intent it starts; register() clicks
 * "Далее" through all five slides and builds RegisterActivity from the next started intent. Typing
 * is simulated with key events sent to phoneField, with idle() after each key so the number
 * formatting runs before the next one. The tests check slide navigation, country selection, digit
 * grouping, backspace over spaces, the result of the OK menu item and generateMask.
 */
package com.fenvivel.cityevents.ui

import android.app.Activity
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.fenvivel.cityevents.*
import com.fenvivel.cityevents.ui.main.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class IntroRegisterTest {

    /**
     * Returns v and every descendant of type c, parent before children.
     */
    private fun <T : View> find(v: View, c: Class<T>): List<T> =
        (if (c.isInstance(v)) listOf(c.cast(v)!!) else emptyList()) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { find(g.getChildAt(it), c) } } ?: emptyList())

    private fun button(a: Activity, t: String) = find(a.window.decorView, Button::class.java).first { it.text == t }

    private fun intro(): IntroActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return Robolectric.buildActivity(IntroActivity::class.java, shadowOf(main).nextStartedActivity).setup().visible().get()
    }

    private fun register(): RegisterActivity {
        val intro = intro()
        repeat(5) { button(intro, "Далее").performClick(); idle() }
        return Robolectric.buildActivity(RegisterActivity::class.java, shadowOf(intro).nextStartedActivity).setup().visible().get()
    }

    private fun key(a: RegisterActivity, vararg codes: Int) = codes.forEach {
        a.phoneField.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, it)); idle()
    }

    /**
     * Maps each digit character to its key code, for example '5' to KEYCODE_0 + 5; the string must
     * contain only the digits 0 to 9.
     */
    private fun type(a: RegisterActivity, digits: String) = key(a, *digits.map { KeyEvent.KEYCODE_0 + (it - '0') }.toIntArray())

    @Test
    fun fiveSlidesNextBackAndLastOpensRegister() {
        resetApp()
        val intro = intro()
        val pager = find(intro.window.decorView, ViewPager::class.java)[0]
        val back = button(intro, "Назад")
        val next = button(intro, "Далее")
        // Reads the first text of the single resumed slide fragment, which is that slide's title.
        fun title() = texts(intro.supportFragmentManager.fragments.single { it.isResumed }.view!!)[0]
        // On the first slide the back button is hidden and fully transparent; one step forward
        // shows it at full opacity.
        assertEquals(View.INVISIBLE, back.visibility)
        assertEquals(0f, back.alpha)
        next.performClick(); idle()
        assertEquals(View.VISIBLE, back.visibility)
        assertEquals(1f, back.alpha)
        back.performClick(); idle()
        assertEquals(0, pager.currentItem)
        // Records each title before pressing next; the fifth press, on the last slide, starts
        // RegisterActivity and finishes the intro.
        val titles = (0 until 5).map { title().also { next.performClick(); idle() } }
        assertEquals(listOf("Будьте в курсе", "Теперь Вам всегда", "Находите друзей", "Посещайте мероприятия",
            "Создавайте свои события"), titles)
        assertEquals(RegisterActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
        assertTrue(intro.isFinishing)
    }

    @Test
    fun choosingCountrySetsHintAndClearsField() {
        resetApp()
        val a = register()
        assertEquals(ContextCompat.getColor(a, R.color.colorStatusBar), a.window.statusBarColor)
        // The first country's hint is "29 123 45 67", and the spinner offers five countries.
        assertEquals("29 123 45 67", a.phoneField.hint)
        val spinner = find(a.window.decorView, Spinner::class.java)[0]
        assertEquals(5, spinner.adapter.count)
        type(a, "50")
        // Choosing country 3 clears the typed "50", switches the hint to that country's format and
        // shows its code, name and flag.
        spinner.setSelection(3, false); idle()
        assertEquals("", a.phoneField.text.toString())
        assertEquals("50 123 45 67", a.phoneField.hint)
        assertEquals(listOf("+994", "Азербайджан"), texts(spinner.selectedView))
        assertNotNull(find(spinner.selectedView, ImageView::class.java)[0].drawable)
    }

    @Test
    fun typedDigitsAreSpacedAsTheHint() {
        resetApp()
        val a = register()
        // Seven digits are grouped like the hint, giving "29 123 45" with the cursor at the end,
        // position 9.
        type(a, "2912345")
        assertEquals("29 123 45", a.phoneField.text.toString())
        assertEquals(9, a.phoneField.selectionStart)
        type(a, "6789")
        assertEquals("29 123 45 67", a.phoneField.text.toString())
    }

    @Test
    fun backspaceOverSpaceTakesTheDigitBefore() {
        resetApp()
        val a = register()
        type(a, "291234")
        // In "29 123 4", position 3 is just after the first space; backspace removes the '9'
        // before it, so the digits 21234 regroup to "21 234" with the cursor at 1.
        a.phoneField.setSelection(3)
        key(a, KeyEvent.KEYCODE_DEL)
        assertEquals("21 234", a.phoneField.text.toString())
        assertEquals(1, a.phoneField.selectionStart)
    }

    @Test
    fun okWithFullNumberSendsCodeAndOpensVerification() {
        resetApp()
        val a = register()
        type(a, "291234567")
        val imm = a.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(a.phoneField, 0)
        // OK with all nine digits hides the keyboard, records a six-character SMS code for the
        // number with the +375 prefix and opens VerificationActivity with that number.
        shadowOf(a).clickMenuItem(0); idle()
        assertFalse(shadowOf(imm).isSoftInputVisible)
        assertEquals(6, smsCode("+375291234567").length)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(VerificationActivity::class.java.name, next.component!!.className)
        assertEquals("+375291234567", next.getStringExtra("phone"))
    }

    @Test
    fun okWithShortNumberShowsError() {
        resetApp()
        val a = register()
        // Eight digits are one short, so OK shows the "Ошибка" toast and starts nothing.
        type(a, "29123456")
        shadowOf(a).clickMenuItem(0); idle()
        assertEquals("Ошибка", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun formattingRules() {
        resetApp()
        val a = register()
        // Non-digits are dropped on setText, so "+29 1234-567" regroups as "29 123 45 67".
        a.phoneField.setText("+29 1234-567")
        assertEquals("29 123 45 67", a.phoneField.text.toString())
        a.phoneField.setSelection(4)
        // With the cursor between '1' and '2', backspace removes '1'; the digits 29234567 become
        // "29 234 56 7", with the cursor after the space at 3.
        key(a, KeyEvent.KEYCODE_DEL)
        assertEquals("29 234 56 7", a.phoneField.text.toString())
        assertEquals(3, a.phoneField.selectionStart)
        // The first backspace, after the space, takes '9'; the second takes the leading '2',
        // leaving 234567 as "23 456 7".
        key(a, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DEL)
        assertEquals("23 456 7", a.phoneField.text.toString())
        a.phoneField.setSelection(2)
        // Typing '8' at position 2 inserts it after "23", so the digits 2384567 become "23 845 67"
        // with the cursor after the '8', at 4.
        type(a, "8")
        assertEquals("23 845 67", a.phoneField.text.toString())
        assertEquals(4, a.phoneField.selectionStart)
    }

    @Test
    fun generateMaskRecordsFirstThreeSpaces() {
        resetApp()
        val a = register()
        // generateMask returns the indexes of the first three spaces and fills missing ones with
        // 100, so "1 2" gives 1, 100, 100 and spaces past the third are ignored.
        assertArrayEquals(intArrayOf(2, 6, 9), a.generateMask("29 123 45 67"))
        assertArrayEquals(intArrayOf(1, 100, 100), a.generateMask("1 2"))
        assertArrayEquals(intArrayOf(100, 100, 100), a.generateMask("123"))
        assertArrayEquals(intArrayOf(1, 3, 5), a.generateMask("1 2 3 4 5"))
    }
}
