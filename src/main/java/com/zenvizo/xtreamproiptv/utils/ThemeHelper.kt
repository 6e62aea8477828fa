/*
 * Sets the app theme; it affects only views inflated after the call.
 */
package com.zenvizo.xtreamproiptv.utils

import android.app.Activity
import com.p2p.redcinelite.R

object ThemeHelper {
    fun applyTheme(activity: Activity) {
        activity.setTheme(R.style.AppTheme)
    }
}
