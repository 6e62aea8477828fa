/*
 * Holds at most one loading dialog for the whole app. show dismisses any earlier dialog first, and
 * hide does nothing when no dialog is shown.
 */
package com.zenvizo.xtreamproiptv.utils

import android.app.Activity
import android.app.ProgressDialog
import com.p2p.redcinelite.R

object ProgressHelper {
    private var dialog: ProgressDialog? = null

    fun show(activity: Activity) {
        hide()
        dialog = ProgressDialog.show(activity, null, activity.getString(R.string.loading))
    }

    fun hide() {
        dialog?.dismiss()
        dialog = null
    }
}
