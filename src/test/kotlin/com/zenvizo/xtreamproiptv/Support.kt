/*
 * Drives the app's activities under Robolectric's paused main looper against a local Python stub
 * server. login stores credentials pointing at Stub.server, which starts the server on first use,
 * and dashboard then builds DashboardActivity and drains the looper. click, confirm, later and
 * settle advance the UI, while shown and idleUntil poll as background threads post results to the
 * main looper, failing after ten seconds.
 */
package com.zenvizo.xtreamproiptv

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.iptv.app.database.Credentials
import com.zenvizo.xtreamproiptv.activities.DashboardActivity
import com.zenvizo.xtreamproiptv.utils.AppState
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration

// The stand-in server of stubs/ on 127.0.0.1, serving a copy of its catalogue that a test may change.
object Stub {
    /**
     * Each run copies stubs/catalogue.json into a fresh temp file, so a test's edits never reach
     * the file under stubs/.
     */
    val catalogue: File = File.createTempFile("catalogue", ".json").apply {
        deleteOnExit()
        writeText(File("stubs/catalogue.json").readText())
    }

    val server: String by lazy {
        // Port 0 asks the OS for a free port, and the socket closes again before the server is
        // given that port.
        val port = ServerSocket(0).use { it.localPort }
        val process = ProcessBuilder("python3", "stubs/server.py", "$port", catalogue.path)
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // Polls with a connection every 50 ms for up to 10 seconds of wall time, then fails the
        // check.
        val end = System.currentTimeMillis() + 10000
        while (!connects(port)) {
            check(System.currentTimeMillis() < end) { "stand-in server did not start" }
            Thread.sleep(50)
        }
        "http://127.0.0.1:$port"
    }

    private fun connects(port: Int) = try {
        Socket("127.0.0.1", port).close()
        true
    } catch (e: IOException) {
        false
    }
}

fun login(password: String = "secret") {
    AppState.setSection(0)
    AppState.setRestartPending(false)
    Credentials.save(Stub.server, "demo", password)
}

fun dashboard(): DashboardActivity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get().also { idle() }

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun later(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

// Runs the frames of a view's scroll animation, such as the drawer's slide, which nothing draws here.
fun settle(view: View) = repeat(120) {
    later(16)
    view.computeScroll()
}

// Runs the main looper until the work of the background threads has shown.
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    // Sleeping in real time lets background threads finish, and idle then runs what they posted.
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        idle()
    }
}

/**
 * A null adapter counts as zero items, giving an empty list.
 */
fun items(list: ListView): List<String> = (0 until (list.adapter?.count ?: 0)).map { list.adapter.getItem(it).toString() }

// The list of the dashboard's current section, once loaded.
fun shown(activity: DashboardActivity): List<String> {
    // Throws if no fragment is current or if its view is not a ListView.
    val list = activity.getCurrentFragment()!!.view as ListView
    idleUntil { list.adapter != null }
    return items(list)
}

fun click(activity: Activity, id: Int) {
    activity.findViewById<View>(id).performClick()
    idle()
}

fun confirm() {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}
