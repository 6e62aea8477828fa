/*
 * Called by Dialogs.showRefreshDialog when the user confirms a refresh.
 */
package com.iptv.app.listeners

interface CategoryListener {
    fun onRefresh()
}
