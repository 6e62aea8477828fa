package com.iptv.app

import android.app.Application
import android.content.Context
import com.iptv.app.database.Credentials
import com.iptv.app.database.Settings

// Gives Credentials and Settings their preferences before any screen starts.
class IptvApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        val prefs = getSharedPreferences("iptv", Context.MODE_PRIVATE)
        Credentials.prefs = prefs
        Settings.prefs = prefs
    }
}
