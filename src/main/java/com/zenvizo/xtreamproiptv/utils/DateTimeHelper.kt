/*
 * Formats the current moment as 24-hour time, or as day, short month and year, in the default
 * locale.
 */
package com.zenvizo.xtreamproiptv.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateTimeHelper {
    fun getTime(): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())

    fun getDate(): String = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date())
}
