/*
 * Builds a phone-number sign-in screen in code with Anko: a country spinner beside a phone field,
 * over a background and a list. Countries are parsed from a string-array resource of JSON into
 * `countriesMap`, which feeds the spinner's items. Choosing a country clears the field, sets its
 * hint and recomputes `mask`. A TextWatcher keeps only digits and re-inserts spaces where the hint
 * has them. The OK menu item joins the country code with those digits and passes the result to
 * `Auth.authPhone`, which on one callback opens `VerificationActivity`.
 */
package com.fenvivel.cityevents.ui.main

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.fenvivel.cityevents.R
import com.fenvivel.cityevents.fireserver.Auth
import com.fenvivel.cityevents.models.Country
import com.fenvivel.cityevents.ui.adapters.SpinnerAdapter
import com.fenvivel.cityevents.ui.helpers.hideKeyboard
import com.fenvivel.cityevents.ui.helpers.setStatusBarColor

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.listView
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.spinner
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RegisterActivity : AppCompatActivity() {
    /**
     * Indices of up to three spaces in the selected country's hint, replaced by `generateMask` on
     * each spinner selection.
     */
    internal var mask = intArrayOf(2, 6, 9)
    private var ignoreOnPhoneChange: Boolean = false
    /**
     * Spinner selection as text; the code parses it as an integer index into both
     * `countriesMap.values` and `listSources`, so the adapter's item string must be a position
     * number.
     */
    var itemSelected = "0"
    private var listSources: MutableList<SpinnerAdapter.Item> = ArrayList()
    /**
     * Keyed by long name, and a LinkedHashMap keeps insertion order, so the n-th value lines up
     * with the n-th spinner item. A repeated long name replaces the earlier country but keeps its
     * first slot.
     */
    internal var countriesMap: LinkedHashMap<String, Country> = LinkedHashMap()
    lateinit var spinnerCountry: Spinner
    lateinit var phone: String
    private lateinit var countriesJson: Array<String>
    lateinit var phoneField: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.setTitle("Ваш телефон")
        setStatusBarColor(this)

        linearLayout {
            backgroundResource = R.drawable.city_background

            linearLayout {
                spinnerCountry = spinner {
                    layoutParams = LinearLayout.LayoutParams(dip(150), dip(50))
                }

                phoneField = editText {
                    textSize = 20f
                    textColor = Color.parseColor("#4d4d4d")
                    inputType = InputType.TYPE_CLASS_PHONE
                    minWidth = dip(260)
                    filters = arrayOf<InputFilter>(InputFilter.LengthFilter(12))
                }
            }.lparams(width = matchParent, height = wrapContent) {
                margin = dip(20)
            }

            relativeLayout {
                listView {
                    choiceMode = android.widget.ListView.CHOICE_MODE_NONE
                }.lparams(width = matchParent, height = matchParent) {
                    bottomMargin = dip(60)
                }
            }.lparams(width = matchParent, height = matchParent) { topMargin = dip(-90) }
        }

        var tmp: Country

        phoneField.setHintTextColor(ContextCompat.getColor(this@RegisterActivity, R.color.colorPrimary))

        countriesJson = resources.getStringArray(R.array.countries)

        // Each resource entry is parsed on its own; an entry whose JSON is malformed is logged and
        // skipped rather than stopping the load.
        for(item in countriesJson) {
            try {
                tmp = jsonStringToArray(item)
                countriesMap[tmp.longName!!] = tmp
            }
            catch (jex: JSONException) {
                Log.d("SocialEventDebug",jex.toString())
            }
        }

        for(key in countriesMap.keys) {
            // The flag drawable is looked up by the lower-cased short name; `getIdentifier`
            // returns 0 when no drawable has that name.
            val resourceId = resources.getIdentifier(countriesMap[key]!!.shortName!!.toLowerCase(), "drawable", packageName)
            listSources.add(SpinnerAdapter.Item(resourceId, countriesMap[key]!!.code, countriesMap[key]!!.longName))
        }
        val customSpinnerAdapter = SpinnerAdapter(listSources, this)

        spinnerCountry.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {

                itemSelected = parent.getItemAtPosition(position).toString()
                // Clearing the field runs the TextWatcher with empty text, so no digits formatted
                // for the old country survive.
                phoneField.setText("")

                phoneField.hint = countriesMap.values.toTypedArray()[Integer.parseInt(itemSelected)].hint
                mask = generateMask(phoneField.hint.toString())
            }

            override fun onNothingSelected(arg0: AdapterView<*>) {

            }
        }
        spinnerCountry.adapter = customSpinnerAdapter

        phoneField.addTextChangedListener(object : TextWatcher {
            // Index in the old text of the digit just before a deleted separator space; only set
            // when `characterAction` is 3.
            private var actionPosition: Int = 0
            // 1 = single insert, 2 = single delete, 3 = deleted a separator space, -1 = other
            private var characterAction = -1

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                if (count == 0 && after == 1) {
                    characterAction = 1
                }
                else if (count == 1 && after == 0) {
                    // Deleting only a separator would have no effect, because the formatter
                    // re-inserts it. Marking the case lets `afterTextChanged` also remove the
                    // digit in front of it.
                    if (s[start] == ' ' && start > 0) {
                        characterAction = 3
                        actionPosition = start - 1
                    } else {
                        characterAction = 2
                    }
                } else {
                    characterAction = -1
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // `s.replace` below fires this watcher again; the flag stops that nested call from
                // formatting a second time.
                if (ignoreOnPhoneChange) {
                    return
                }

                var start = phoneField.selectionStart
                val text = StringBuilder(phoneField.text.toString())

                // Example with hint "12 345": the text is "12 3" and the user backspaces the
                // space, so start=2 and actionPosition=1. The text becomes "123", this delete
                // turns it into "13", and the cursor moves to 1.
                if (characterAction == 3) {
                    text.delete(actionPosition, actionPosition + 1)
                    start--
                }

                // Every non-digit, including old spaces, is dropped here, so spacing is always
                // rebuilt from scratch.
                val builder = StringBuilder(text.length)
                for (indx in 0 until text.length) {
                    val chr = text.substring(indx, indx + 1)
                    if ("0123456789".contains(chr)) {
                        builder.append(chr)
                    }
                }

                ignoreOnPhoneChange = true
                // Re-insert spaces at the positions where the hint has them
                val hint = phoneField.hint
                // Example: with hint "12 345", typing "3" after "12" gives the digits "123" and
                // selectionStart 3. At i=2 a space is inserted, giving "12 3", and since start
                // equals the new i and the edit was an insert, the cursor moves to 4.
                if (hint != null) {
                    var i = 0
                    while (i < builder.length) {
                        if (i < hint.length) {
                            if (hint[i] == ' ') {
                                builder.insert(i, ' ')
                                i++
                                if (start == i && characterAction != 2 && characterAction != 3) {
                                    start++
                                }
                            }
                        } else {
                            // Digits beyond the hint length get one extra space before them and
                            // none after. With hint "12 345" the digits "1234567" become "12 345
                            // 67".
                            builder.insert(i, ' ')
                            if (start == i + 1 && characterAction != 2 && characterAction != 3) {
                                start++
                            }
                            break
                        }
                        i++
                    }
                }
                s.replace(0, s.length, builder)
                // `selectionStart` can be -1 when the field has no selection, and the cursor is
                // clamped to the new length.
                if (start >= 0) {
                    phoneField.setSelection(if (start > phoneField.length()) phoneField.length() else start)
                }
                ignoreOnPhoneChange = false
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add(0, 0, 0, "OK")?.setIcon(R.drawable.ic_done)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if(item?.getItemId() == 0) {
            // Only exactly 12 characters, spaces included, counts as complete; the field's
            // LengthFilter blocks anything longer.
            if(phoneField.length() == 12) {
                sendSms()
            }
            else {
                sendError()
            }
        }
        return true
    }

    /**
     * Each JSON entry is an array of objects. Every object overwrites all four fields, so the last
     * object in the array decides the result. A missing key throws JSONException, which the caller
     * catches.
     */
    @Throws(JSONException::class)
    internal fun jsonStringToArray(jsonString: String): Country {
        var country = Country()
        val items = JSONArray(jsonString)

        var jsonItem: JSONObject
        for (i in 0 until items.length()) {
            jsonItem = items.getJSONObject(i)
            country.shortName = jsonItem.getString("shortName")
            country.longName = jsonItem.getString("longName")
            country.code = jsonItem.getString("code")
            country.hint = jsonItem.getString("hint")
        }

        return country
    }

    /**
     * Records the first three space indices of the hint, filling unused slots with 100. For
     * example, "12 345 67" gives [2, 6, 100] and a hint without spaces gives [100, 100, 100].
     */
    fun generateMask(strMask: String): IntArray {
        val masks = IntArray(3)
        masks.fill(100)
        var spaceIndex = strMask.indexOf(" ", 0)
        var i: Int = 0
        while (spaceIndex >= 0 && i < masks.size) {
            masks[i] = spaceIndex
            spaceIndex = strMask.indexOf(" ", spaceIndex + 1)
            i++
        }
        return masks
    }

    private fun sendSms() {
        hideKeyboard(this)
        // `listSources` is indexed in the same order as `countriesMap`, so the code belongs to the
        // selected country. The digits are appended with the formatting spaces removed.
        phone = listSources[itemSelected.toInt()].code + phoneField.text.toString().replace(" ", "")
        displayAlert()
    }

    private fun displayAlert() {
        // Touches outside the dialog don't close it, so it stays up until one of the `authPhone`
        // callbacks cancels it.
        var progDiag = indeterminateProgressDialog("Загрузка") {
            setCanceledOnTouchOutside(false)
        }
        progDiag.show()

        // The first callback opens the verification screen and passes the full number as the
        // "phone" extra. The second shows a toast. Both dismiss the progress dialog first.
        Auth.authPhone(phone, this, {
            progDiag.cancel()

            val intent = Intent(this@RegisterActivity, VerificationActivity::class.java)
            intent.putExtra("phone", phone)
            startActivity(intent)
        }, {
            progDiag.cancel()
            Toast.makeText(this@RegisterActivity, "Sms not sent", Toast.LENGTH_SHORT).show()
        })
    }

    private fun sendError() {
        val toast = Toast.makeText(this, "Ошибка", Toast.LENGTH_SHORT)
        toast.show()
    }
}
