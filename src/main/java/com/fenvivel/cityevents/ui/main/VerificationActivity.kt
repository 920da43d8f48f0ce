/*
 * Shows a phone verification screen for the number passed in the intent's "phone" extra, built in
 * code with Anko layouts. Six one-character fields collect the code. Text listeners move focus
 * forward, and once the last field changes while every field is filled, the joined digits go to
 * Auth.tryEnterCode. A 120-second CountDownTimer updates a label and a progress bar each second.
 * When it ends without the shared verificationComplete flag set, it starts itself again and asks
 * Auth.authPhone to resend the SMS; onDestroy cancels whichever timer is current, so countDown
 * must have run from onCreate first.
 */
package com.fenvivel.cityevents.ui.main

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.text.InputFilter
import android.util.Log
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.text.InputType
import android.widget.Toast
import com.fenvivel.cityevents.R
import com.fenvivel.cityevents.fireserver.Auth
import com.fenvivel.cityevents.ui.helpers.setStatusBarColor
import androidx.appcompat.app.AppCompatActivity
import org.jetbrains.anko.*
import org.jetbrains.anko.sdk25.coroutines.*

class VerificationActivity : AppCompatActivity(){
    companion object {
         /**
          * Lives in the companion object, so one value is shared by every instance of this
          * activity for the life of the process; onFinish reads it to decide whether to restart
          * and resend.
          */
         var verificationComplete=false
    }
    private lateinit var phoneVerificationProgress: ProgressBar
    private lateinit var phoneVerificationTime: TextView
    // Holds the code fields in screen order; onCreate adds exactly six, and the listener indexes 0
    // to 5 depend on that count.
    private var phoneVerificationCodes = mutableListOf<EditText>()
    // Assigned only inside countDown and replaced on every restart, so it refers to the timer most
    // recently started.
    private lateinit var timer: CountDownTimer
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.title = "Верификация"
        // The screen cannot work without the number: a missing extras bundle or a missing "phone"
        // key throws here.
        val phone: String = intent.extras!!.getString("phone")!!

        verticalLayout {
            padding = dip(15)
            backgroundColorResource = R.color.colorStatusBar

            verticalLayout {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)

                linearLayout {
                    layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                            topMargin = dip(20)
                    }
                    verticalLayout {
                        layoutParams = LinearLayout.LayoutParams(0, wrapContent).apply {
                            weight = 1f
                        }

                        textView {
                            text = "Мы выслали SMS на номер"
                            textColor = Color.parseColor("#8d8d8d")
                            textSize = 20f
                            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                                rightMargin = dip(20)
                            }
                        }
                        textView {
                            text = phone
                            textColor = Color.parseColor("#707070")
                            textSize = 20f
                            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                                rightMargin = dip(20)
                                topMargin = dip(5)
                            }
                        }
                    }
                    imageView {
                        setImageResource(R.drawable.sms)
                        layoutParams = LinearLayout.LayoutParams(dip(70), dip(70))
                    }
                }


                // Kept as a field so onTick can rewrite the remaining-time message each second.
                phoneVerificationTime = textView {
                    textColor = Color.parseColor("#8d8d8d")
                    textSize = 20f
                }
                // Scale is 0 to 100, filled by onTick as a share of the 120-second wait.
                phoneVerificationProgress = horizontalProgressBar {
                    max = 100
                }

            }
            textView {
                text = "Введите код"
                textColor = Color.parseColor("#8d8d8d")
                textSize = 20f
                layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                    topMargin = dip(10)
                    gravity = Gravity.CENTER_HORIZONTAL

                }
            }
            linearLayout {
                layoutParams = LinearLayout.LayoutParams(wrapContent, matchParent).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }

                phoneVerificationCodes.add(
                    editText {
                        layoutParams = LinearLayout.LayoutParams(dip(40), wrapContent)
                    }
                )
                phoneVerificationCodes.add(
                    editText {
                        layoutParams = LinearLayout.LayoutParams(dip(40), wrapContent)
                    }
                )
                phoneVerificationCodes.add(
                    editText {
                        layoutParams = LinearLayout.LayoutParams(dip(40), wrapContent)
                    }
                )
                phoneVerificationCodes.add(
                    editText {
                        layoutParams = LinearLayout.LayoutParams(dip(40), wrapContent)
                    }
                )
                phoneVerificationCodes.add(
                    editText {
                        layoutParams = LinearLayout.LayoutParams(dip(40), wrapContent)
                    }
                )
                phoneVerificationCodes.add(
                    editText {
                        layoutParams = LinearLayout.LayoutParams(dip(40), wrapContent)
                    }
                )
                // Each code cell: centered, one digit, phone keyboard
                applyRecursively {
                    if (it is EditText) {
                        it.gravity = Gravity.CENTER
                        it.textColor = Color.parseColor("#707070")
                        it.textSize = 20f
                        it.inputType = InputType.TYPE_CLASS_PHONE
                        it.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(1))
                    }
                }
            }
        }
        setStatusBarColor(this)
        // Focus starts on the first field so typing begins with the first digit.
        phoneVerificationCodes[0].requestFocus()
        // Move focus to the next cell once a digit is entered
        for (i in 0..4) {
            // Only fields 0 to 4 get this listener, so i + 1 never passes index 5. If a field is
            // cleared its length is 0 and focus stays on it instead of moving.
            phoneVerificationCodes[i].textChangedListener {
                onTextChanged { _, _, _, _ ->
                    if (phoneVerificationCodes[i].text.length == 1) {
                        phoneVerificationCodes[i + 1].requestFocus()
                    } else phoneVerificationCodes[i].requestFocus()
                }
            }
        }

        // The last field checks all six, not just itself, because an earlier field may still be
        // empty. Example: fields holding 4, 8, 1, 5, 9, 2 join to "481592".
        phoneVerificationCodes[5].textChangedListener {
            afterTextChanged { _ ->
                if (phoneVerificationCodes.all { it.text.length == 1 }) {
                    Log.d("CityEvents", "afterTextChanged")
                    val code =
                        phoneVerificationCodes.joinToString(separator = "") {it.text.toString()}
                    Auth.tryEnterCode(code, this@VerificationActivity, phone)
                }
            }
        }
        // Started after the views exist, since onTick writes to phoneVerificationTime and
        // phoneVerificationProgress.
        countDown()
    }

    fun countDown(){
        // Runs for 120000 ms with a tick every 1000 ms.
        timer = object : CountDownTimer(1000 * 120, 1000){
            override fun onTick(millisUntilFinished: Long) {
                // Example: millisUntilFinished 90000 gives seconds 90, minutes 1 and sec 30, shown
                // as 1:30; a sec of 5 is padded to 05.
                val seconds: Int = (millisUntilFinished/1000).toInt()
                val minutes = seconds / 60
                val sec = seconds % 60
                phoneVerificationTime.text = "Мы отправим новое SMS через ${minutes}:${if (sec<10) "0" else ""}${sec}"
                // Integer division. With 90 seconds left, progress is 100*90/120 = 75, so the bar
                // is set to 25 and fills as time runs out.
                val progress = 100*(seconds)/(60*2)
                phoneVerificationProgress.progress=100-progress
            }

            // Unless verification has completed, the timer restarts and the SMS is sent again.
            // This repeats every 120 s until the activity is destroyed.
            override fun onFinish() {
                if (!verificationComplete){
                    // Restarting first replaces the timer field, so onDestroy cancels this new
                    // timer rather than the finished one.
                    countDown()
                    val phone: String = intent.extras!!.getString("phone")!!
                    // Resends to the same number read again from the intent; the first lambda does
                    // nothing and the second shows a short toast.
                    Auth.authPhone(phone, this@VerificationActivity,
                            {},  {Toast.makeText(this@VerificationActivity, "Sms not sent", Toast.LENGTH_SHORT).show()})
                }
            }
        }.start()
    }

    override fun onDestroy() {
        // A new screen starts its own timer, so this one must not resend the SMS.
        timer.cancel()
        super.onDestroy()
    }
}
