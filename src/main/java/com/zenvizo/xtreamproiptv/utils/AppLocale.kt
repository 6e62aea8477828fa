/*
 * Sets the default locale and the activity's resource configuration to the saved language code, so
 * resources loaded afterwards use that language.
 */
package com.zenvizo.xtreamproiptv.utils

import android.app.Activity
import com.iptv.app.database.Settings
import java.util.Locale

object AppLocale {
    fun applyLocale(activity: Activity) {
        val locale = Locale(Settings.getLanguage())
        Locale.setDefault(locale)
        val resources = activity.resources
        val config = resources.configuration
        config.setLocale(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
    }
}
