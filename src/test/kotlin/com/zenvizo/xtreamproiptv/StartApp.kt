package com.zenvizo.xtreamproiptv

import android.widget.TextView
import com.p2p.redcinelite.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The start (not a test): runs the app under Robolectric against the stand-in server of stubs/
// and prints what the dashboard shows. mvn -q test -Dtest=StartApp
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        login()
        val activity = dashboard()
        println("Dashboard " + activity.findViewById<TextView>(R.id.tv_time).text + " " + activity.findViewById<TextView>(R.id.tv_date).text)
        for (tab in listOf(R.id.ll_movie, R.id.ll_series, R.id.ll_live, R.id.ll_playlist)) {
            click(activity, tab)
            println(activity.findViewById<TextView>(R.id.tv_title).text.toString() + ": " + shown(activity))
        }
    }
}
