/*
 * Small helpers for looking up a theme colour, checking the device kind, opening the login screen
 * and showing short toasts.
 */
package com.zenvizo.xtreamproiptv.utils

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.util.TypedValue
import android.widget.Toast
import com.zenvizo.xtreamproiptv.activities.LoginActivity

object UiHelper {
    fun getThemeColor(context: Context): Int {
        val value = TypedValue()
        // Resolves colorPrimary through the context's theme and returns the resulting colour
        // value.
        context.theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true)
        return value.data
    }

    /**
     * A device counts as a tablet when its smallest width is at least 600dp, so 600 counts and 599
     * does not.
     */
    fun isTabletDevice(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= 600

    /**
     * TV is decided by the UI mode the system reports, not by screen size.
     */
    fun isTvDevice(context: Context): Boolean =
        (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType ==
            Configuration.UI_MODE_TYPE_TELEVISION

    fun showLoginScreen(activity: Activity) {
        activity.startActivity(Intent(activity, LoginActivity::class.java))
    }

    fun showToast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
