/*
 * Reads user options from the preferences assigned to prefs at startup. Reading any option before
 * that assignment throws. An option never stored reads as false, or as "en" for the language.
 */
package com.iptv.app.database

import android.content.SharedPreferences

object Settings {
    lateinit var prefs: SharedPreferences

    fun isTvLayout(): Boolean = prefs.getBoolean("tv_layout", false)

    fun getLanguage(): String = prefs.getString("language", "en")!!

    fun isLiveCategoryOnly(): Boolean = prefs.getBoolean("live_category_only", false)

    fun isMovieCategoryOnly(): Boolean = prefs.getBoolean("movie_category_only", false)

    fun isSeriesCategoryOnly(): Boolean = prefs.getBoolean("series_category_only", false)

    fun isAutoStreamEnabled(): Boolean = prefs.getBoolean("auto_stream", false)
}
