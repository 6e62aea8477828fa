/*
 * Shows OK/Cancel confirmation dialogs whose OK button runs the given action. They cover dropping
 * stored streams, refreshing categories, logging out and exiting.
 */
package com.zenvizo.xtreamproiptv.utils

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.iptv.app.database.Credentials
import com.iptv.app.database.StreamRepository
import com.iptv.app.listeners.CategoryListener
import com.iptv.app.listeners.DialogListener
import com.p2p.redcinelite.R

object Dialogs {
    /**
     * The cancel action defaults to doing nothing. Dismissing the dialog without pressing a button
     * runs neither action.
     */
    private fun confirm(activity: Activity, message: Int, onOk: () -> Unit, onCancel: () -> Unit = {}) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onOk() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onCancel() }
            .show()
    }

    // Drops the stored stream data of type ("all": every type) before telling the listener.
    fun showDropDialog(activity: Activity, type: String, listener: DialogListener) {
        confirm(activity, R.string.drop_message, {
            // Rows are deleted before the listener is told, so onConfirm already sees the store
            // cleared.
            StreamRepository(activity).drop(type)
            listener.onConfirm()
        }, { listener.onCancel() })
    }

    fun showRefreshDialog(activity: Activity, type: String, listener: CategoryListener) {
        confirm(activity, R.string.refresh_message, { listener.onRefresh() })
    }

    fun showLogoutDialog(activity: Activity) {
        confirm(activity, R.string.logout_message, {
            // The account is cleared before the login screen opens, so that screen starts with no
            // stored credentials.
            Credentials.clear()
            UiHelper.showLoginScreen(activity)
        })
    }

    fun showExitDialog(activity: Activity) {
        confirm(activity, R.string.exit_message, { activity.finish() })
    }
}
