package com.zenvizo.xtreamproiptv

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.iptv.app.database.Credentials
import com.iptv.app.database.Settings
import com.iptv.app.fragments.CategoryFragment
import com.iptv.app.fragments.HomeFragment
import com.iptv.app.fragments.OnlyCategoryFragment
import com.iptv.app.fragments.ProfileFragment
import com.p2p.redcinelite.R
import com.zenvizo.xtreamproiptv.activities.DashboardActivity
import com.zenvizo.xtreamproiptv.activities.LoginActivity
import com.zenvizo.xtreamproiptv.utils.AppState
import com.zenvizo.xtreamproiptv.utils.UiHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
    @Before
    fun setUp() = login()

    @Test
    fun emptyCredentialOpensLogin() {
        Credentials.clear()
        val activity = dashboard()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun eachTabShowsItsSection() {
        val activity = dashboard()
        val accent = activity.getColor(R.color.colorAccent)
        val tabs = listOf(
            Triple(R.id.ll_movie, R.id.tv_movie, "Movies"), Triple(R.id.ll_series, R.id.tv_series, "Series"),
            Triple(R.id.ll_live, R.id.tvLive, "Live"), Triple(R.id.ll_playlist, R.id.tv_playlist, "Playlist")
        )
        for ((tab, label, title) in tabs) {
            activity.findViewById<android.view.View>(tab).performClick()
            idle()
            assertEquals(title, activity.findViewById<TextView>(R.id.tv_title).text)
            assertEquals(accent, activity.findViewById<TextView>(label).currentTextColor)
            assertTrue(activity.getCurrentFragment() is CategoryFragment)
            assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) === activity.getCurrentFragment())
        }
        activity.findViewById<android.view.View>(R.id.ll_more).performClick()
        assertEquals(4, AppState.getSection())
        assertTrue(activity.getCurrentFragment() is ProfileFragment)
        assertEquals(activity.getColor(R.color.Grey_400), activity.findViewById<TextView>(R.id.tv_playlist).currentTextColor)
        activity.findViewById<android.view.View>(R.id.ll_home).performClick()
        assertEquals("Home", activity.findViewById<TextView>(R.id.tv_title).text)
        assertTrue(activity.getCurrentFragment() is HomeFragment)
    }

    @Test
    fun settingsChooseTheSectionShown() {
        Settings.prefs.edit().putBoolean("movie_category_only", true).commit()
        val controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<android.view.View>(R.id.ll_movie).performClick()
        assertTrue(activity.getCurrentFragment() is OnlyCategoryFragment && activity.getCurrentFragment() !is CategoryFragment)

        activity.findViewById<android.view.View>(R.id.ll_playlist).performClick()
        controller.pause().resume()
        assertEquals(5, AppState.getSection())
        Settings.prefs.edit().putBoolean("tv_layout", true).commit()
        controller.pause().resume()
        assertEquals(0, AppState.getSection())
        assertTrue(activity.getCurrentFragment() is HomeFragment)
    }

    @Test
    fun backReturnsHomeThenAsksToExit() {
        val activity = dashboard()
        activity.findViewById<android.view.View>(R.id.ll_series).performClick()
        activity.onBackPressed()
        assertEquals(0, AppState.getSection())
        assertTrue(activity.getCurrentFragment() is HomeFragment)
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun menuOpensDrawerAndBackClosesIt() {
        val activity = dashboard()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer)
        activity.findViewById<android.view.View>(R.id.iv_menu).performClick()
        settle(drawer)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        activity.onBackPressed()
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(activity.isFinishing)
        assertEquals(null, ShadowDialog.getLatestDialog()?.javaClass)
    }

    @Test
    fun configurationChangeStartsANewDashboard() {
        val controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        val activity = controller.get()
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange()
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pendingRestartRecreates() {
        val controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        val first = controller.get()
        controller.pause().stop()
        AppState.setRestartPending(true)
        controller.restart()
        idle()
        assertFalse(AppState.isRestartPending())
        assertTrue(controller.get() !== first)
    }

    @Test
    fun homeAppBarTurnsSolidAbove500() {
        val activity = dashboard()
        val appBar = activity.findViewById<RelativeLayout>(R.id.rl_appbar)
        activity.updateScrollState(501)
        assertEquals(UiHelper.getThemeColor(activity), (appBar.background as ColorDrawable).color)
        activity.updateScrollState(500)
        assertEquals(0, (appBar.background as ColorDrawable).color)
    }
}
