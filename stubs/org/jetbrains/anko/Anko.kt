// Stand-in for Anko's core: DSL contexts, sizes, view properties, intents, dialogs and traversal.
package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.jetbrains.anko.internals.AnkoInternals

interface AnkoComponent<in T> {
    fun createView(ui: AnkoContext<T>): View
}

/**
 * A ViewManager that keeps the one view built in it instead of giving it a parent.
 */
interface AnkoContext<out T> : ViewManager {
    val ctx: Context
    val owner: T
    val view: View

    companion object {
        /**
         * Anko's create also takes a setContentView flag; here that flag is always false.
         */
        fun <T> create(ctx: Context, owner: T): AnkoContext<T> = AnkoContextImpl(ctx, owner, false)
    }
}

/**
 * With setContentView the view also becomes the content view of ctx, which must be an Activity.
 */
open class AnkoContextImpl<T>(override val ctx: Context, override val owner: T, private val setContentView: Boolean) : AnkoContext<T> {
    private var myView: View? = null
    override val view: View
        get() = myView ?: throw IllegalStateException("No view was built in this AnkoContext")

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        check(myView == null) { "This AnkoContext already holds a view" }
        myView = view
        if (params != null) view.layoutParams = params
        if (setContentView) AnkoInternals.addView(ctx as Activity, view)
    }

    override fun updateViewLayout(view: View?, params: ViewGroup.LayoutParams?) = throw UnsupportedOperationException()

    override fun removeView(view: View?) = throw UnsupportedOperationException()
}

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int): Int = context.dip(value)

private fun noGetter(): Nothing = throw UnsupportedOperationException("This property can only be set")

/**
 * Reading padding gives paddingLeft here, and horizontalPadding and verticalPadding also read one
 * side; in Anko these three getters are errors that throw.
 */
var View.padding: Int
    get() = paddingLeft
    set(v) = setPadding(v, v, v, v)
var View.horizontalPadding: Int
    get() = paddingLeft
    set(v) = setPadding(v, paddingTop, v, paddingBottom)
var View.verticalPadding: Int
    get() = paddingTop
    set(v) = setPadding(paddingLeft, v, paddingRight, v)
var View.leftPadding: Int
    get() = paddingLeft
    set(v) = setPadding(v, paddingTop, paddingRight, paddingBottom)
var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)
/**
 * Gives the color only for a ColorDrawable background, 0 otherwise; in Anko this getter is an
 * error that throws.
 */
var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(v) = setBackgroundColor(v)
var View.backgroundColorResource: Int
    get() = noGetter()
    set(v) = setBackgroundColor(ContextCompat.getColor(context, v))
var View.backgroundResource: Int
    get() = noGetter()
    set(v) = setBackgroundResource(v)
var View.backgroundDrawable: Drawable?
    get() = background
    set(v) { background = v }
var ImageView.imageResource: Int
    get() = noGetter()
    set(v) = setImageResource(v)
/**
 * horizontalMargin and margin read leftMargin here, where Anko's getters for them throw.
 */
var ViewGroup.MarginLayoutParams.horizontalMargin: Int
    get() = leftMargin
    set(v) { leftMargin = v; rightMargin = v }
var ViewGroup.MarginLayoutParams.margin: Int
    get() = leftMargin
    set(v) = setMargins(v, v, v, v)

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    AnkoInternals.createIntent(this, T::class.java, params)

inline fun <reified T : Any> AnkoContext<*>.intentFor(vararg params: Pair<String, Any?>): Intent =
    AnkoInternals.createIntent(ctx, T::class.java, params)

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(AnkoInternals.createIntent(this, T::class.java, params))

fun Intent.singleTop(): Intent = addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

/**
 * Collects an android.app.AlertDialog; show() builds and shows it.
 */
class AlertBuilder<out D : DialogInterface> internal constructor(val ctx: Context) {
    internal val builder = AlertDialog.Builder(ctx)

    fun positiveButton(buttonText: String, onClicked: (DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun positiveButton(buttonTextResource: Int, onClicked: (DialogInterface) -> Unit) =
        positiveButton(ctx.getString(buttonTextResource), onClicked)

    @Suppress("UNCHECKED_CAST")
    fun show(): D = builder.show() as D
}

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AlertBuilder<DialogInterface>(this).apply(init)

fun Context.alert(message: CharSequence, title: CharSequence? = null, init: (AlertBuilder<DialogInterface>.() -> Unit)? = null): AlertBuilder<DialogInterface> =
    AlertBuilder<DialogInterface>(this).apply {
        builder.setMessage(message)
        if (title != null) builder.setTitle(title)
        init?.invoke(this)
    }

/**
 * The view built by dsl becomes the dialog's content.
 */
fun AlertBuilder<*>.customView(dsl: ViewManager.() -> Unit) {
    builder.setView(AnkoContext.create(ctx, ctx).apply(dsl).view)
}

fun Context.indeterminateProgressDialog(message: CharSequence? = null, title: CharSequence? = null, init: (ProgressDialog.() -> Unit)? = null): ProgressDialog =
    ProgressDialog(this).apply {
        isIndeterminate = true
        setMessage(message)
        if (title != null) setTitle(title)
        init?.invoke(this)
        show()
    }

/**
 * Runs block on this view and then on every descendant, depth first.
 */
fun <T : View> T.applyRecursively(block: (View) -> Unit): T {
    fun visit(view: View) {
        block(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) visit(view.getChildAt(i))
    }
    visit(this)
    return this
}
