/*
 * Adds Anko-style builder functions that create views, configure them and attach them to a parent.
 * Each builder takes the context from its receiver and wraps it in a theme only when one is given.
 * It then builds the view and runs the caller's init block before calling AnkoInternals.addView.
 * Last, it returns the view so the caller can keep a reference. The no-argument forms delegate
 * with an empty block. The lparams helpers at the end set layout params of one fixed class and
 * return the receiver for chaining.
 */
package com.fenvivel.cityevents.ui.helpers

import android.app.Activity
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.maps.MapView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.fenvivel.cityevents.ui.components.CircleImageView

import org.jetbrains.anko.internals.AnkoInternals

/**
 * Delegates with an empty init block and the default theme, so the view is added with no
 * configuration.
 */
fun ViewManager.textInputEditText() = textInputEditText() {}

/**
 * Being inline, the init lambda is copied into the caller. A theme of 0 leaves the context
 * unchanged, and a nonzero style resource gives a ContextThemeWrapper.
 */
inline fun ViewManager.textInputEditText(theme: Int = 0, init: TextInputEditText.() -> Unit): TextInputEditText {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = TextInputEditText(context)
    // Init runs before addView, so properties and layout params set in the block are already in
    // place when the parent receives the view.
    view.init()
    // Attaching here means callers must not add the returned view to a parent again.
    AnkoInternals.addView(this, view)
    return view
}


fun ViewManager.textInputLayout() = textInputLayout() {}

inline fun ViewManager.textInputLayout(theme: Int = 0, init: TextInputLayout.() -> Unit): TextInputLayout {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = TextInputLayout(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}


/**
 * Same delegation as the other no-argument forms, but with no theme to default.
 */
fun ViewManager.mapView() = mapView() {}

/**
 * Unlike the other builders this one has no theme parameter, so the receiver's context is always
 * used unwrapped.
 */
inline fun ViewManager.mapView(init: MapView.() -> Unit): MapView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = MapView(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}


fun ViewManager.recyclerView() = recyclerView() {}

inline fun ViewManager.recyclerView(theme: Int = 0, init: RecyclerView.() -> Unit): RecyclerView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = RecyclerView(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}


fun ViewManager.cardView() = cardView() {}

inline fun ViewManager.cardView(theme: Int = 0, init: CardView.() -> Unit): CardView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = CardView(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}


fun ViewManager.appBarLayout() = appBarLayout() {}

inline fun ViewManager.appBarLayout(theme: Int = 0, init: AppBarLayout.() -> Unit): AppBarLayout {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = AppBarLayout(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}


fun ViewManager.coordinatorLayout() = coordinatorLayout() {}

inline fun ViewManager.coordinatorLayout(theme: Int = 0, init: CoordinatorLayout.() -> Unit): CoordinatorLayout {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = CoordinatorLayout(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}


fun ViewManager.fab() = fab() {}

inline fun ViewManager.fab(theme: Int = 0, init: FloatingActionButton.() -> Unit): FloatingActionButton {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = FloatingActionButton(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}


fun ViewManager.viewPager() = viewPager() {}

inline fun ViewManager.viewPager(theme: Int = 0, init: ViewPager.() -> Unit): ViewPager {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = ViewPager(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}


fun ViewManager.toolbar() = toolbar() {}

inline fun ViewManager.toolbar(theme: Int = 0, init: Toolbar.() -> Unit): Toolbar {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = Toolbar(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}


/**
 * The receiver is an Activity rather than a ViewManager, so the activity itself serves as the
 * context.
 */
fun Activity.drawerLayout() = drawerLayout() {}

inline fun Activity.drawerLayout(theme: Int = 0, init: DrawerLayout.() -> Unit): DrawerLayout {
    val context = AnkoInternals.wrapContextIfNeeded(this, theme)
    val view = DrawerLayout(context)
    view.init()
    // For an Activity receiver, Anko's addView sets the view as the activity's content rather than
    // adding it to a ViewGroup.
    AnkoInternals.addView(this, view)
    return view
}


fun ViewManager.circleImageView() = circleImageView() {}

inline fun ViewManager.circleImageView(theme: Int = 0, init: CircleImageView.() -> Unit): CircleImageView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = CircleImageView(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}


fun ViewManager.bottomNavigationView() = bottomNavigationView() {}

inline fun ViewManager.bottomNavigationView(theme: Int = 0, init: BottomNavigationView.() -> Unit): BottomNavigationView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = BottomNavigationView(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}


fun ViewManager.navigationView() = navigationView() {}

inline fun ViewManager.navigationView(theme: Int = 0, init: NavigationView.() -> Unit): NavigationView {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = NavigationView(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}


/**
 * Gravity has no default and comes after two defaulted parameters, so it must be passed by name or
 * all three passed in order. Because the params are DrawerLayout.LayoutParams, this fits a
 * NavigationView that sits directly in a DrawerLayout. For example, Gravity.START makes it the
 * start-side drawer.
 */
fun <T : NavigationView> T.lparams(width: Int = ViewGroup.LayoutParams.WRAP_CONTENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT, gravity: Int): T {
    val layoutParams = DrawerLayout.LayoutParams(width, height)
    layoutParams.gravity = gravity
    this.layoutParams = layoutParams
    return this
}


/**
 * Replaces any existing params with new ones of the given size. Both sizes default to
 * WRAP_CONTENT, and no margins or behavior are carried over.
 */
fun <T : CoordinatorLayout> T.lparams(width: Int = ViewGroup.LayoutParams.WRAP_CONTENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT): T {
    layoutParams = CoordinatorLayout.LayoutParams(width, height)
    return this
}

/**
 * Uses FrameLayout.LayoutParams whatever the parent is, and returns the receiver so the call can
 * end a builder chain.
 */
fun <T : CircleImageView> T.lparams(width: Int = ViewGroup.LayoutParams.WRAP_CONTENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT): T {
    layoutParams = FrameLayout.LayoutParams(width, height)
    return this
}
