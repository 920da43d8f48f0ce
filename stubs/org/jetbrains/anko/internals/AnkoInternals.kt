// Stand-in for Anko's internals: the context, theme, attach and intent steps every builder shares.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import org.jetbrains.anko.AnkoContext
import java.io.Serializable

object AnkoInternals {
    fun getContext(manager: ViewManager): Context = when (manager) {
        is ViewGroup -> manager.context
        is AnkoContext<*> -> manager.ctx
        else -> throw IllegalArgumentException("$manager is neither a ViewGroup nor an AnkoContext")
    }

    fun wrapContextIfNeeded(ctx: Context, theme: Int): Context =
        if (theme != 0) ContextThemeWrapper(ctx, theme) else ctx

    fun addView(manager: ViewManager, view: View) = when (manager) {
        is ViewGroup -> manager.addView(view)
        is AnkoContext<*> -> manager.addView(view, null)
        else -> throw IllegalArgumentException("$manager is neither a ViewGroup nor an AnkoContext")
    }

    fun addView(activity: Activity, view: View) = activity.setContentView(view)

    fun createIntent(ctx: Context, clazz: Class<*>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        for ((key, value) in params) {
            // A CharSequence that is not a String, Parcelable or Serializable ends in the
            // IllegalArgumentException here, where Anko stores it as a CharSequence extra.
            when (value) {
                null -> intent.putExtra(key, null as Serializable?)
                is Boolean -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Extra $key has an unsupported type ${value.javaClass.name}")
            }
        }
        return intent
    }
}
