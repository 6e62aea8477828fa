/*
 * Exercises the screens together under Robolectric against the Stub server, after calling login
 * before each test. It covers the categories of each section and reloading after the catalogue
 * changes. It also covers the stored last streams on home, rejected credentials, search, filtering
 * and playing, and the delayed start of live streams. Login and logout are covered too. Checks
 * that depend on background loads or posted work come after shown, idleUntil, later or idle calls.
 */
package com.zenvizo.xtreamproiptv

import android.app.ProgressDialog
import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import com.iptv.app.database.Credentials
import com.iptv.app.database.Settings
import com.iptv.app.database.StreamRepository
import com.p2p.redcinelite.R
import com.zenvizo.xtreamproiptv.activities.AccountInfoActivity
import com.zenvizo.xtreamproiptv.activities.DashboardActivity
import com.zenvizo.xtreamproiptv.activities.LoginActivity
import com.zenvizo.xtreamproiptv.activities.StreamWithCatActivity
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.AppState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.DateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * A movie entry saved straight into the repository as a stored last stream. One test changes
     * its type to live before saving it.
     */
    private val movie = StreamDataModel().apply {
        type = "movie"
        name = "Night Chase"
        categoryId = "Action"
        url = "http://127.0.0.1/movie/demo/secret/4.mp4"
    }

    @Before
    fun setUp() = login()

    @Test
    fun sectionsListTheCategoriesOfThePlaylist() {
        val activity = dashboard()
        click(activity, R.id.ll_movie)
        // The movie section is expected to list All first, then its categories in playlist order.
        assertEquals(listOf("All", "Action", "Comedy"), shown(activity))
        click(activity, R.id.ll_playlist)
        // Playlist gathers the group titles of every type, in the order they first appear.
        assertEquals(listOf("All", "News", "Sports", "Action", "Comedy", "Drama", "Kids"), shown(activity))
    }

    @Test
    fun sortLoadsTheCategoriesAgain() {
        val activity = dashboard()
        click(activity, R.id.ll_series)
        shown(activity)
        // The catalogue text is saved here and written back in finally, so the renamed category
        // cannot carry into other tests.
        val saved = Stub.catalogue.readText()
        try {
            // Renaming Kids to Cartoons and then confirming the sort dialog must show the new
            // name. The repository fetches the playlist again on every load.
            Stub.catalogue.writeText(saved.replace("\"Kids\"", "\"Cartoons\""))
            click(activity, R.id.iv_sort)
            confirm()
            idleUntil { "Cartoons" in shown(activity) }
        } finally {
            Stub.catalogue.writeText(saved)
        }
    }

    @Test
    fun homeListsTheStoredStreamsAndDropAllClearsThem() {
        StreamRepository(RuntimeEnvironment.getApplication()).saveStreamData(movie)
        val activity = dashboard()
        // Home's first row is expected to be the movie saved above, since it is the only stored
        // stream.
        val entry = ((activity.getCurrentFragment()!!.view as ScrollView).getChildAt(0) as LinearLayout).getChildAt(0) as TextView
        assertEquals("Night Chase", entry.text)
        entry.performClick()
        // Tapping the row must start an intent whose data is the stream's URL.
        assertEquals(movie.url, shadowOf(activity).nextStartedActivity.dataString)

        // Confirming the movie refresh control is expected to drop every stored stream and show a
        // "drop all" toast.
        click(activity, R.id.tv_refesh_movie)
        confirm()
        assertNull(StreamRepository(activity).getStreamData("movie"))
        assertEquals("drop all", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun wrongCredentialsGiveNothing() {
        // After login("wrong"), the movie section holds only the All entry, and the account screen
        // is expected to show the refusal text.
        login("wrong")
        val activity = dashboard()
        click(activity, R.id.ll_movie)
        assertEquals(listOf("All"), shown(activity))
        val info = Robolectric.buildActivity(AccountInfoActivity::class.java).setup().get().findViewById<TextView>(R.id.tv_info)
        idleUntil { info.text == "The server refused this account" }
    }

    @Test
    fun searchOpensTheStreamsOfTheSectionOnce() {
        val activity = dashboard()
        click(activity, R.id.ll_series)
        // The search icon is tapped only after later(1000) has run in the series section.
        later(1000)
        click(activity, R.id.iv_search)
        // Search opens the stream list for the whole series section with the search action, which
        // gives category id -1.
        val intent = shadowOf(activity).nextStartedActivity
        val model = intent.getSerializableExtra("model") as CategoryModel
        assertEquals(listOf(StreamWithCatActivity::class.java.name, "series", "-1", AppState.getIntentAction()),
            listOf(intent.component!!.className, model.type, model.categoryId, intent.action))
        // A second tap right after the first must start no further activity.
        click(activity, R.id.iv_search)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun streamListFiltersAndPlays() {
        val model = CategoryModel().apply { type = "series"; categoryId = "-1" }
        // Opening with ACTION_SEARCH matches AppState.getIntentAction(), so the search field is
        // expected to take focus.
        val screen = Robolectric.buildActivity(StreamWithCatActivity::class.java,
            Intent(Intent.ACTION_SEARCH).putExtra("model", model)).setup().get()
        val list = screen.findViewById<ListView>(R.id.lv_streams)
        val search = screen.findViewById<EditText>(R.id.et_search)
        // Both series episodes load for the whole-section category before any filtering.
        idleUntil { items(list).size == 2 }
        assertTrue(search.hasFocus())
        // Filtering ignores case, so "space" keeps only Space Pals, and clearing the text brings
        // both episodes back.
        search.setText("space")
        assertEquals(listOf("Space Pals S01E01"), items(list))
        search.setText("")
        assertEquals(listOf("City Lights S01E01", "Space Pals S01E01"), items(list))

        // Tapping row 1 plays Space Pals as a video intent and stores it as the last series
        // stream.
        shadowOf(list).performItemClick(1)
        val play = shadowOf(screen).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, Stub.server + "/series/demo/secret/7.mp4", "video/*"), listOf(play.action, play.dataString, play.type))
        assertEquals("Space Pals S01E01", StreamRepository(screen).getStreamData("series")!!.name)
    }

    @Test
    fun liveTabStartsTheStoredLiveStreamLater() {
        // auto_stream is on, but with no stored live stream the live tab starts nothing, even
        // after 3000 ms.
        Settings.prefs.edit().putBoolean("auto_stream", true).commit()
        val activity = dashboard()
        click(activity, R.id.ll_live)
        later(3000)
        assertNull(shadowOf(activity).nextStartedActivity)

        // Once a live stream is stored, leaving and re-entering the live tab shows the progress
        // dialog.
        StreamRepository(activity).saveStreamData(movie.apply { type = "live" })
        click(activity, R.id.ll_home)
        click(activity, R.id.ll_live)
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(progress.isShowing)
        // Playback is expected exactly 2000 ms after the tab tap. Nothing has started at 1900 ms,
        // and the stream starts at 2000 ms with the dialog closed.
        later(1900)
        assertNull(shadowOf(activity).nextStartedActivity)
        later(100)
        assertEquals(movie.url, shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(progress.isShowing)
    }

    @Test
    fun loginStoresTheAccountAndTheDashboardRecreates() {
        // With no stored account, the dashboard is expected to open LoginActivity.
        Credentials.clear()
        val controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        val first = controller.get()
        val intent = shadowOf(first).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        login.findViewById<EditText>(R.id.et_server).setText(Stub.server)
        login.findViewById<EditText>(R.id.et_username).setText("demo")
        // With the password still empty, the login shows the fill-in toast, saves nothing and
        // stays open.
        click(login, R.id.btn_login)
        assertEquals("Fill in server, username and password", ShadowToast.getTextOfLatestToast())
        assertEquals("", Credentials.getUsername())
        assertFalse(login.isFinishing)

        // With all three fields filled, the account is stored exactly as entered and the login
        // screen finishes.
        login.findViewById<EditText>(R.id.et_password).setText("secret")
        click(login, R.id.btn_login)
        assertEquals(listOf(Stub.server, "demo", "secret"), listOf(Credentials.getServer(), Credentials.getUsername(), Credentials.getPassword()))
        assertTrue(login.isFinishing)
        // Restarting the dashboard after login must clear the pending-restart flag and give a new
        // activity instance.
        controller.pause().stop().restart()
        idle()
        assertFalse(AppState.isRestartPending())
        assertTrue(controller.get() !== first)
    }

    @Test
    fun drawerOpensAccountInfoAndLogsOut() {
        val activity = dashboard()
        click(activity, R.id.tv_account_info)
        val info = Robolectric.buildActivity(AccountInfoActivity::class.java, shadowOf(activity).nextStartedActivity)
            .setup().get().findViewById<TextView>(R.id.tv_info)
        // The info screen is waited on until it reports Active.
        idleUntil { "Active" in info.text }
        // The expiry must appear in the same date format the account screen uses.
        assertTrue(DateFormat.getDateInstance().format(Date(1893456000000)) in info.text)

        // Confirming logout clears the username and opens LoginActivity.
        click(activity, R.id.tv_logout)
        confirm()
        assertEquals("", Credentials.getUsername())
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
