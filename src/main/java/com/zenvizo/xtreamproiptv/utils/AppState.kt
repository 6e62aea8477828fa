package com.zenvizo.xtreamproiptv.utils

import android.content.Intent

// In-memory state that outlives a single activity instance.
object AppState {
    private var section = 0
    private var restartPending = false

    fun getSection(): Int = section

    fun setSection(section: Int) {
        this.section = section
    }

    fun isRestartPending(): Boolean = restartPending

    fun setRestartPending(pending: Boolean) {
        restartPending = pending
    }

    // StreamWithCatActivity puts focus in its search field when opened with this action.
    fun getIntentAction(): String = Intent.ACTION_SEARCH
}
