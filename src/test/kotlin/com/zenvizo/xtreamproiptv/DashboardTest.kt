/*
 * Drives DashboardActivity under Robolectric after calling login before each test. The tests check
 * how the tabs, settings, back handling, drawer, configuration changes and app bar respond.
 * Assertions read the activity's views and getCurrentFragment, and compare that fragment with the
 * one in the container. Settings are written to the same preferences the app reads. AppState's
 * section is checked as the section number the dashboard keeps.
 */
package com.zenvizo.xtreamproiptv

import android.graphics.drawable.ColorDrawable
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.iptv.app.database.Settings
import com.iptv.app.fragments.CategoryFragment
import com.iptv.app.fragments.HomeFragment
import com.iptv.app.fragments.OnlyCategoryFragment
import com.iptv.app.fragments.ProfileFragment
import com.p2p.redcinelite.R
import com.zenvizo.xtreamproiptv.activities.DashboardActivity
import com.zenvizo.xtreamproiptv.utils.AppState
import com.zenvizo.xtreamproiptv.utils.UiHelper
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

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    /**
     * Every test starts after login, so the dashboard has an account stored when it opens.
     */
    @Before
    fun setUp() = login()

    @Test
    fun eachTabShowsItsSection() {
        val activity = dashboard()
        val accent = activity.getColor(R.color.colorAccent)
        // Each triple pairs a tab with its label view and the title the app bar is expected to
        // show.
        val tabs = listOf(
            Triple(R.id.ll_movie, R.id.tv_movie, "Movies"), Triple(R.id.ll_series, R.id.tv_series, "Series"),
            Triple(R.id.ll_live, R.id.tvLive, "Live"), Triple(R.id.ll_playlist, R.id.tv_playlist, "Playlist")
        )
        for ((tab, label, title) in tabs) {
            click(activity, tab)
            assertEquals(title, activity.findViewById<TextView>(R.id.tv_title).text)
            // The selected tab's label is expected to turn the accent colour.
            assertEquals(accent, activity.findViewById<TextView>(label).currentTextColor)
            assertTrue(activity.getCurrentFragment() is CategoryFragment)
            // The fragment the activity reports must be the same instance that is attached to the
            // container.
            assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) === activity.getCurrentFragment())
        }
        // The more tab shows the profile, and the playlist label selected before it goes back to
        // grey.
        click(activity, R.id.ll_more)
        assertTrue(activity.getCurrentFragment() is ProfileFragment)
        assertEquals(activity.getColor(R.color.Grey_400), activity.findViewById<TextView>(R.id.tv_playlist).currentTextColor)
        click(activity, R.id.ll_home)
        assertEquals("Home", activity.findViewById<TextView>(R.id.tv_title).text)
        assertTrue(activity.getCurrentFragment() is HomeFragment)
    }

    @Test
    fun settingsChooseTheSectionShown() {
        Settings.prefs.edit().putBoolean("movie_category_only", true).commit()
        val controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        val activity = controller.get()
        click(activity, R.id.ll_movie)
        // With movie_category_only set, the movie tab uses the plain category fragment. The list
        // is then expected to hold just Action and Comedy, with no All entry.
        assertTrue(activity.getCurrentFragment() is OnlyCategoryFragment && activity.getCurrentFragment() !is CategoryFragment)
        assertEquals(listOf("Action", "Comedy"), shown(activity))

        // After the playlist tab is chosen, a pause and resume keep the section at 5.
        click(activity, R.id.ll_playlist)
        controller.pause().resume()
        assertEquals(5, AppState.getSection())
        // Turning on tv_layout makes the next resume reset the section to 0 and show the home
        // fragment.
        Settings.prefs.edit().putBoolean("tv_layout", true).commit()
        controller.pause().resume()
        assertEquals(0, AppState.getSection())
        assertTrue(activity.getCurrentFragment() is HomeFragment)
    }

    @Test
    fun backReturnsHomeThenAsksToExit() {
        val activity = dashboard()
        click(activity, R.id.ll_series)
        // The first back from a section is expected to return home with section 0.
        activity.onBackPressed()
        assertEquals(0, AppState.getSection())
        assertTrue(activity.getCurrentFragment() is HomeFragment)
        // The second back, from home, asks to exit, and confirming finishes the activity.
        activity.onBackPressed()
        confirm()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun menuOpensDrawerAndBackClosesIt() {
        val activity = dashboard()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer)
        // The menu icon should open the start drawer; settle runs before each drawer check.
        click(activity, R.id.iv_menu)
        settle(drawer)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        activity.onBackPressed()
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // Back is expected only to close the drawer, so no exit dialog may appear.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun configurationChangeStartsANewDashboard() {
        val controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        // Switching to landscape and applying the change is expected to start a new
        // DashboardActivity and finish the current one.
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange()
        assertEquals(DashboardActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun homeAppBarTurnsSolidAbove500() {
        val activity = dashboard()
        val appBar = activity.findViewById<RelativeLayout>(R.id.rl_appbar)
        // The app bar takes the theme's primary colour only above a scroll offset of 500. At 501
        // it is solid, and at 500 its colour falls back to 0.
        activity.updateScrollState(501)
        assertEquals(UiHelper.getThemeColor(activity), (appBar.background as ColorDrawable).color)
        activity.updateScrollState(500)
        assertEquals(0, (appBar.background as ColorDrawable).color)
    }
}
