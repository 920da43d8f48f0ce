// Stand-in for Anko's custom view builder: ankoView makes any view inside a DSL block.
package org.jetbrains.anko.custom

import android.content.Context
import android.view.View
import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Creates the view in the parent's context (wrapped when theme is not 0), runs init, attaches the
 * view to this manager and returns it.
 */
inline fun <T : View> ViewManager.ankoView(factory: (Context) -> T, theme: Int, init: T.() -> Unit): T {
    val view = factory(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
