// Stand-in for Anko's layouts and view builders: DSL ViewGroups with lparams, and the builders.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Only these two lparams forms exist; Anko also has overloads that copy a source
 * ViewGroup.LayoutParams or MarginLayoutParams.
 */
open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        this.layoutParams = LinearLayout.LayoutParams(width, height).apply(init)
        return this
    }

    fun <T : View> T.lparams(width: Int, height: Int, weight: Float): T {
        this.layoutParams = LinearLayout.LayoutParams(width, height, weight)
        return this
    }
}

open class _FrameLayout(ctx: Context) : FrameLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        this.layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

open class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: RelativeLayout.LayoutParams.() -> Unit = {}): T {
        this.layoutParams = RelativeLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

/**
 * Unlike Anko's _ScrollView, this has no lparams, so its child cannot set layout params through
 * it.
 */
open class _ScrollView(ctx: Context) : ScrollView(ctx)

// Builders on an Activity: the view becomes the content view.
inline fun Activity.frameLayout(init: _FrameLayout.() -> Unit): FrameLayout =
    _FrameLayout(this).apply(init).also { AnkoInternals.addView(this, it) }

inline fun Activity.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout =
    _LinearLayout(this).apply(init).also { AnkoInternals.addView(this, it) }

inline fun Activity.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout =
    _LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }.apply(init).also { AnkoInternals.addView(this, it) }

// Builders inside a parent: the view is attached to it (or kept by an AnkoContext).
inline fun ViewManager.frameLayout(init: _FrameLayout.() -> Unit): FrameLayout =
    ankoView({ _FrameLayout(it) }, 0, init)

inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout =
    ankoView({ _LinearLayout(it) }, 0, init)

inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout =
    ankoView({ _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, 0, init)

inline fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit): RelativeLayout =
    ankoView({ _RelativeLayout(it) }, 0, init)

inline fun ViewManager.scrollView(init: _ScrollView.() -> Unit): ScrollView =
    ankoView({ _ScrollView(it) }, 0, init)

inline fun ViewManager.textView(init: TextView.() -> Unit): TextView =
    ankoView({ TextView(it) }, 0, init)

inline fun ViewManager.themedTextView(text: CharSequence?, theme: Int, init: TextView.() -> Unit): TextView =
    ankoView({ TextView(it) }, theme) {
        setText(text)
        init()
    }

inline fun ViewManager.imageView(init: ImageView.() -> Unit): ImageView =
    ankoView({ ImageView(it) }, 0, init)

inline fun ViewManager.imageView(imageResource: Int, init: ImageView.() -> Unit): ImageView =
    ankoView({ ImageView(it) }, 0) {
        setImageResource(imageResource)
        init()
    }

inline fun ViewManager.editText(init: EditText.() -> Unit = {}): EditText =
    ankoView({ EditText(it) }, 0, init)

inline fun ViewManager.button(init: Button.() -> Unit): Button =
    ankoView({ Button(it) }, 0, init)

inline fun ViewManager.button(text: CharSequence?, init: Button.() -> Unit): Button =
    ankoView({ Button(it) }, 0) {
        setText(text)
        init()
    }

inline fun ViewManager.checkBox(init: CheckBox.() -> Unit): CheckBox =
    ankoView({ CheckBox(it) }, 0, init)

inline fun ViewManager.spinner(init: Spinner.() -> Unit): Spinner =
    ankoView({ Spinner(it) }, 0, init)

inline fun ViewManager.listView(init: ListView.() -> Unit): ListView =
    ankoView({ ListView(it) }, 0, init)

inline fun ViewManager.horizontalProgressBar(init: ProgressBar.() -> Unit): ProgressBar =
    ankoView({ ProgressBar(it, null, android.R.attr.progressBarStyleHorizontal) }, 0, init)
