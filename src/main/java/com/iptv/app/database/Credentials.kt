package com.iptv.app.database

import android.content.SharedPreferences
import java.net.URLEncoder

// The signed-in account, saved by LoginActivity and cleared by logout.
object Credentials {
    lateinit var prefs: SharedPreferences

    fun getUsername(): String = prefs.getString("username", "")!!

    fun getPassword(): String = prefs.getString("password", "")!!

    fun getServer(): String = prefs.getString("server", "")!!

    // The account as the panel server's query parameters.
    fun query(): String =
        "username=" + URLEncoder.encode(getUsername(), "UTF-8") + "&password=" + URLEncoder.encode(getPassword(), "UTF-8")

    fun save(server: String, username: String, password: String) {
        prefs.edit().putString("server", server).putString("username", username)
            .putString("password", password).apply()
    }

    fun clear() {
        prefs.edit().remove("server").remove("username").remove("password").apply()
    }
}
