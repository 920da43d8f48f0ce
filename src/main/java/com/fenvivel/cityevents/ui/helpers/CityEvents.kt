package com.fenvivel.cityevents.ui.helpers

import android.app.Application
import android.content.Context

/**
 * The application: keeps its context for the code that has no other one at hand.
 */
class CityEvents : Application() {

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
    }

    companion object {
        lateinit var context: Context
    }
}
