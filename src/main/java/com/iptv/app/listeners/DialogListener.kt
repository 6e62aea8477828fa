/*
 * Tells the caller whether the user confirmed or cancelled the drop in Dialogs.showDropDialog.
 */
package com.iptv.app.listeners

interface DialogListener {
    fun onConfirm()
    fun onCancel()
}
