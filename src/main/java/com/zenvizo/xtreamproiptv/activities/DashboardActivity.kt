/*
 * Runs the main dashboard screen. It stores the current section number in AppState, swaps one
 * fragment into the container for that section, and restyles the tab bar, title, app bar and
 * system bars to match. Each show*Section method follows the same order: store the section,
 * refresh the title (which reads the section just stored), highlight the tabs, then replace the
 * fragment. Taps arrive through the single onClick dispatcher, and back presses step from closing
 * the drawer, to the home section, to an exit dialog. Cast session state lives in the companion
 * and is updated by an inner listener that is registered in onStart/onResume and removed in
 * onStop.
 */
package com.zenvizo.xtreamproiptv.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.mediarouter.app.MediaRouteButton

import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.CastStateListener
import com.p2p.redcinelite.R
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.utils.AppLocale
import com.zenvizo.xtreamproiptv.utils.AppState
import com.zenvizo.xtreamproiptv.utils.DateTimeHelper
import com.zenvizo.xtreamproiptv.utils.Dialogs
import com.zenvizo.xtreamproiptv.utils.ProgressHelper
import com.zenvizo.xtreamproiptv.utils.ThemeHelper
import com.zenvizo.xtreamproiptv.utils.UiHelper

import com.iptv.app.database.Credentials
import com.iptv.app.database.Settings
import com.iptv.app.database.StreamRepository
import com.iptv.app.fragments.CategoryFragment
import com.iptv.app.fragments.HomeFragment
import com.iptv.app.fragments.OnlyCategoryFragment
import com.iptv.app.fragments.ProfileFragment
import com.iptv.app.listeners.CategoryListener
import com.iptv.app.listeners.DialogListener

// Sections: 0 home, 1 movies, 2 series, 3 live, 4 profile, 5 playlist
class DashboardActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Time from elapsedRealtime of the last search tap, used to debounce the search button in
     * onClick.
     */
    private var lastClickTime: Long = 0
    private var optionsMenu: Menu? = null
    /**
     * Last fragment built by a show*Section method. refreshCategories reloads it only when it is a
     * CategoryFragment, and getCurrentFragment hands it out.
     */
    private var currentFragment: Fragment? = null
    /**
     * Last scroll offset passed to updateScrollState. applyOrientation reuses it so the home app
     * bar matches the scroll position after a resume.
     */
    private var scrollY:Int=0
    /**
     * A single listener instance, so that the later remove call in onStop matches the one that was
     * added.
     */
    private val castSessionListener: SessionManagerListener<CastSession> = CastSessionListener()
    private var mediaRouteButton: MediaRouteButton? = null

    /**
     * castSession sits in the companion, so it is shared by every instance, including the fresh
     * instance started by onConfigurationChanged. Other code can read it as
     * DashboardActivity.castSession.
     */
    companion object{
        var castSession: CastSession? = null
        private var castContext: CastContext? = null
        private var castListener: CastStateListener? = null
    }

    /**
     * Only the started, resumed and ended callbacks change state, and each one calls
     * invalidateOptionsMenu so the menu is rebuilt. The identity check (===) on end clears the
     * field only when the ending session is the one stored, so an end event from another session
     * cannot wipe a newer one.
     */
    private inner class CastSessionListener : SessionManagerListener<CastSession> {
        override fun onSessionEnded(session: CastSession, error: Int) {
            if (session === castSession) {
                castSession = null
            }
            invalidateOptionsMenu()
        }

        override fun onSessionEnding(session: CastSession) {
        }

        override fun onSessionResumeFailed(session: CastSession, reason: Int) {
        }

        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
            castSession = session
            invalidateOptionsMenu()
        }

        override fun onSessionResuming(session: CastSession, sessionId: String) {
        }

        override fun onSessionStartFailed(session: CastSession, reason: Int) {
        }

        override fun onSessionStarted(session: CastSession, sessionId: String) {
            castSession = session
            invalidateOptionsMenu()
        }

        override fun onSessionStarting(session: CastSession) {
        }

        override fun onSessionSuspended(session: CastSession, reason: Int) {
        }


    }


    /**
     * replace removes whatever the container held, so every section switch discards the previous
     * section's fragment. commit is asynchronous, so the swap happens on a later main-thread pass.
     */
    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .commit()
    }

    /**
     * Gives phones an opaque status bar: it drops translucency, lets the window draw the bar
     * background, lays content out stable and fullscreen, and paints the bar in the theme color.
     * Any exception is printed and ignored.
     */
    private fun setStatusBarStyle() {
        try {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window?.statusBarColor = UiHelper.getThemeColor(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tablets and TVs get a transparent app bar. Phones get the theme color plus the opaque status
     * bar, and nothing is painted if the layout has no app bar.
     */
    private fun updateAppbarBackground() {
        if (UiHelper.isTabletDevice(this) || UiHelper.isTvDevice(this)) {
            findViewById<RelativeLayout>(R.id.rl_appbar)?.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.transparent
                )
            )
        } else {
            setStatusBarStyle()
            val appBar = findViewById<RelativeLayout>(R.id.rl_appbar) ?: return
            appBar.setBackgroundColor(UiHelper.getThemeColor(this))
        }
    }


    /**
     * On the TV layout the playlist section (5) is not kept across a resume. The screen switches
     * back to home instead.
     */
    private fun updateSidebarState(){
        if (Settings.isTvLayout()) {
            if(AppState.getSection() == 5){
                showHomeSection()
            }
        }
    }

    /**
     * If any one of username, password or server is empty, the login screen opens. onCreate still
     * carries on afterwards.
     */
    private fun ensureCredentials() {
        if (Credentials.getUsername().isEmpty() ||
            Credentials.getPassword().isEmpty() ||
            Credentials.getServer().isEmpty()
        ) {
            UiHelper.showLoginScreen(this)
        }
    }

    /**
     * Takes one flag per tab, and callers pass exactly one true. A selected tab gets the accent
     * color and its "selected" icon, and every other tab gets grey. Any missing view is skipped.
     */
    private fun updateNavItems(home: Boolean, movie: Boolean, series: Boolean, live: Boolean, more: Boolean,playlist:Boolean) {
        val selectedColor = ContextCompat.getColor(this, R.color.colorAccent)
        val unselectedColor = ContextCompat.getColor(this, R.color.Grey_400)

        findViewById<ImageView>(R.id.iv_home)?.setImageResource(if (home) R.drawable.ic_home_selected else R.drawable.ic_home_unselected)
        findViewById<TextView>(R.id.tv_home)?.setTextColor(if (home) selectedColor else unselectedColor)

        findViewById<ImageView>(R.id.iv_movie)?.setImageResource(if (movie) R.drawable.ic_movies_selected else R.drawable.ic_movies_unselected)
        findViewById<TextView>(R.id.tv_movie)?.setTextColor(if (movie) selectedColor else unselectedColor)

        findViewById<ImageView>(R.id.iv_series)?.setImageResource(if (series) R.drawable.ic_series_selected else R.drawable.ic_series_unselected)
        findViewById<TextView>(R.id.tv_series)?.setTextColor(if (series) selectedColor else unselectedColor)

        findViewById<TextView>(R.id.tvLive)?.setTextColor(if (live) selectedColor else unselectedColor)
        findViewById<ImageView>(R.id.iv_live)?.setImageResource(if (live) R.drawable.ic_live_selected else R.drawable.ic_live_unselected)

        findViewById<TextView>(R.id.tv_more)?.setTextColor(if (more) selectedColor else unselectedColor)
        findViewById<ImageView>(R.id.iv_more)?.setImageResource(if (more) R.drawable.ic_menu else R.drawable.ic_menu_unselected)

        findViewById<TextView>(R.id.tv_playlist)?.setTextColor(if (!playlist) unselectedColor else selectedColor)
        findViewById<ImageView>(R.id.iv_playlist)?.setImageResource(if (playlist) R.drawable.ic_playlist_selected else R.drawable.ic_playlist_unselected)
    }

    /**
     * Tablets keep their styling as it is. Landscape hides the action bar, clears the app bar and
     * forces the fullscreen flag. Portrait shows the bar again and restyles it by section.
     */
    private fun applyOrientation(orientation: Int) {
        if (UiHelper.isTabletDevice(this)) return

        when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                supportActionBar?.hide()
                findViewById<RelativeLayout>(R.id.rl_appbar)?.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.transparent
                    )
                )

                window?.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }

            Configuration.ORIENTATION_PORTRAIT -> {
                supportActionBar?.show()

                val section = AppState.getSection()
                if (section != 0) {
                    updateAppbarBackground()
                    // Runs after updateAppbarBackground and always paints the theme color. So on a
                    // TV that is not a tablet, the transparent color set just before it is
                    // replaced.
                    findViewById<RelativeLayout>(R.id.rl_appbar)?.setBackgroundColor(
                        UiHelper.getThemeColor(this)
                    )
                } else {
                    // The home section returns to the translucent window and replays the saved
                    // scroll offset. For example, a saved 600 gives a solid bar, and 200 gives a
                    // transparent one.
                    applyWindowStyle()
                    updateScrollState(scrollY)
                }
            }
        }
    }

    /**
     * Sends every tappable view in the layout to onClick. Views absent from the current layout are
     * skipped by the safe calls.
     */
    private fun setupClickListeners() {
        findViewById<ImageView>(R.id.iv_menu)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_movie)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_live)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_sort)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_search)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_series)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_account_info)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_logout)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_refesh_movie)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_setting)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_home)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_more)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_playlist)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.ivVpn)?.setOnClickListener(this)

        // Checks only the username, apart from the three-field check already made in onCreate.
        if (Credentials.getUsername().isEmpty()) {
            UiHelper.showLoginScreen(this)
        }
    }

    private fun updateTimeAndDate() {
        findViewById<TextView>(R.id.tv_time)?.text = DateTimeHelper.getTime()
        findViewById<TextView>(R.id.tv_date)?.text = DateTimeHelper.getDate()
    }

    /**
     * Maps the stored section to its show method. Playlist (5), home and any unknown value all
     * fall to home, so a playlist section is not restored when the activity is created.
     */
    private fun showCurrentSection() {
        when (AppState.getSection()) {
            1 -> showMovieSection()
            2 -> showSeriesSection()
            3 -> showLiveSection()
            4 -> showProfileSection()
            else -> showHomeSection()
        }
    }


    /**
     * Asks for confirmation with type "all". Confirming only shows a toast, and cancelling does
     * nothing.
     */
    private fun showDropAllDialog() {
        Dialogs.showDropDialog(this, "all", object : DialogListener {
            override fun onConfirm() {
                UiHelper.showToast(this@DashboardActivity, "drop all")
            }
            override fun onCancel() {}
        })
    }

    /**
     * Chooses the category type to refresh from the section. Home, profile and unknown values fall
     * back to "movie_category".
     */
    private fun refreshCategories() {
        val type = when (AppState.getSection()) {
            1 -> "movie_category"
            2 -> "series_category"
            3 -> "live_category"
            5 -> "playlist_category"
            else -> "movie_category"
        }
        Dialogs.showRefreshDialog(this, type, object : CategoryListener {
            override fun onRefresh() {
                // Only a CategoryFragment gets reloaded. An OnlyCategoryFragment, the home
                // fragment or a null fragment is left untouched.
                currentFragment?.let {
                    if (it is CategoryFragment) {
                        it.reload()
                    }
                }
            }
        })
    }

    /**
     * Used for the home look. It sets the navigation bar to the theme color and leaves the status
     * bar translucent with a stable fullscreen layout, so content draws under it. The second
     * systemUiVisibility assignment replaces the first.
     */
    private fun applyWindowStyle() {
        try {
            window.attributes = window.attributes.apply {
                flags = flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS.inv()
            }
            window?.navigationBarColor = UiHelper.getThemeColor(this)
            window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The section is stored before updateToolbarTitle because that method branches on
     * AppState.getSection. A new HomeFragment is created on every call.
     */
    private fun showHomeSection() {
        AppState.setSection(0)
        updateToolbarTitle()
        updateNavItems(true, false, false, false, false,false)
        findViewById<LinearLayout>(R.id.ll_home)?.requestFocus()
        currentFragment = HomeFragment.newInstance()
        currentFragment?.let { showFragment(it) }
    }

    private fun showLiveSection() {
        AppState.setSection(3)
        updateToolbarTitle()
        updateNavItems(false, false, false, true, false,false)

        // A setting chooses between the full category screen and the category-only screen for live
        // streams.
        currentFragment = if (!Settings.isLiveCategoryOnly()) {
            CategoryFragment.newInstance("live")
        } else {
            OnlyCategoryFragment.newInstance("live")
        }
        currentFragment?.let { showFragment(it) }
        // With auto-stream on, a non-null result from the repository shows a progress indicator
        // and runs StreamStartRunnable 2000 ms later on this thread's looper. A null result skips
        // both.
        if (Settings.isAutoStreamEnabled()) {
            StreamRepository(this@DashboardActivity).getStreamData("live")?.let {
                ProgressHelper.show(this@DashboardActivity)
                Handler().postDelayed(
                    StreamStartRunnable(it, this@DashboardActivity),
                    2000
                )
            }
        }
    }

    /**
     * updateToolbarTitle returns early for section 4, so the title and app bar keep their previous
     * look.
     */
    private fun showProfileSection() {
        AppState.setSection(4)
        updateToolbarTitle()
        updateNavItems(false, false, false, false, true,false)
        currentFragment = ProfileFragment.newInstance()
        currentFragment?.let { showFragment(it) }
    }

    private fun showMovieSection() {
        AppState.setSection(1)
        updateToolbarTitle()
        updateNavItems(false, true, false, false, false,false)

        currentFragment = if (!Settings.isMovieCategoryOnly()) {
            CategoryFragment.newInstance("movie")
        } else {
            OnlyCategoryFragment.newInstance("movie")
        }
        currentFragment?.let { showFragment(it) }
    }

    /**
     * Always uses CategoryFragment, because the playlist section has no category-only setting.
     */
    private fun showPlaylistSection() {
        AppState.setSection(5)
        updateToolbarTitle()
        updateNavItems(false, false, false, false, false,true)
        currentFragment = CategoryFragment.newInstance("playlist")
        currentFragment?.let { showFragment(it) }
    }

    private fun showSeriesSection() {
        AppState.setSection(2)
        updateToolbarTitle()
        updateNavItems(false, false, true, false, false,false)
        // Same choice as for movies, driven by the series category-only setting.
        currentFragment = if (!Settings.isSeriesCategoryOnly()) {
            CategoryFragment.newInstance("series")
        } else {
            OnlyCategoryFragment.newInstance("series")
        }

        currentFragment?.let { showFragment(it) }
    }

    /**
     * Adds, rather than replaces, a separate ProfileFragment into the drawer layout, only when
     * that view exists. onCreate calls this on non-tablets only.
     */
    private fun showDrawerFragment() {
        val profileFragment = ProfileFragment.newInstance()
        if (findViewById<LinearLayout>(R.id.ll_drawer) != null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.ll_drawer, profileFragment)
                .commit()
        }
    }

    /**
     * Refreshes the clock and sets the title for the section. Sections 1, 2, 3 and 5 end in
     * updateAppbarBackground. Section 4 returns without any change, and home returns early after
     * applying its own translucent styling.
     */
    private fun updateToolbarTitle() {
        updateTimeAndDate()

        when (AppState.getSection()) {
            1 -> {
                // Only the movies section restyles the status bar here, and only in portrait.
                when (resources.configuration.orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> setStatusBarStyle()
                }
                findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.movies)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.series)
            }

            3 -> {
                findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.live)
            }

            4 -> {
                return
            }

            5 -> {
                findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.playlist)
            }

            else -> {
                when (resources.configuration.orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> applyWindowStyle()
                }
                findViewById<RelativeLayout>(R.id.rl_appbar)?.setBackgroundColor(
                    ContextCompat.getColor(
                        this@DashboardActivity,
                        R.color.transparent
                    )
                )
                // On tablets and TVs the home title is left empty. On phones it shows the home
                // string.
                findViewById<TextView>(R.id.tv_title)?.text = if (UiHelper.isTabletDevice(this) || UiHelper.isTvDevice(this)) {
                    ""
                } else {
                    getString(R.string.home)
                 }
                return
            }
        }
        updateAppbarBackground()
    }

    /**
     * The menu key moves focus to the home tab and then goes straight to onKeyDown or onKeyUp,
     * which bypasses the usual dispatch to the focused view. All other keys take the normal path.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val keyCode = event.keyCode
        val isDown = event.action == KeyEvent.ACTION_DOWN

        // The menu key moves focus back to the home tab
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            val focusTarget = findViewById<LinearLayout>(R.id.ll_home)
            focusTarget?.requestFocus()
            focusTarget?.requestFocusFromTouch()
            return if (isDown) {
                onKeyDown(keyCode, event)
            } else {
                onKeyUp(keyCode, event)
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Does nothing when the drawer view is missing or already closed.
     */
    fun closeDrawer() {
        findViewById<DrawerLayout>(R.id.drawer)?.let {
            if (it.isDrawerOpen(GravityCompat.START)) {
                it.closeDrawer(GravityCompat.START)
            }
        }
    }
    /**
     * Returns the fragment most recently chosen by a section method, not what the fragment manager
     * holds at this moment.
     */
    fun getCurrentFragment(): Fragment? {
        return currentFragment
    }

    /**
     * Above 500 px the app bar turns solid (transparent on tablets and TVs). At 500 or below it is
     * transparent and the window goes translucent. For example, 501 gives a solid bar and 500 a
     * clear one.
     */
    fun updateScrollState(y: Int) {
        scrollY = y
        if (y > 500) {
            updateAppbarBackground()
        } else {
            findViewById<RelativeLayout>(R.id.rl_appbar)?.setBackgroundColor(
                ContextCompat.getColor(this@DashboardActivity, R.color.transparent)
            )
            applyWindowStyle()
        }
    }

    /**
     * An open drawer is closed first and focus moves back to the home tab for D-pad users. That
     * press ends there.
     */
    override fun onBackPressed() {
        findViewById<DrawerLayout>(R.id.drawer)?.let { drawer ->
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START)
                drawer.clearFocus()
                findViewById<TextView>(R.id.tv_account_info)?.clearFocus()

                val homeLayout = findViewById<LinearLayout>(R.id.ll_home)
                homeLayout?.isFocusable = true
                homeLayout?.requestFocus()
                homeLayout?.requestFocusFromTouch()
                return
            }
        }

        // Outside home, back goes to home, because storing 0 makes showCurrentSection pick
        // showHomeSection. On home, an exit dialog appears.
        val currentSection = AppState.getSection()
        if (currentSection != 0) {
            AppState.setSection(0)
            showCurrentSection()
        } else {
            Dialogs.showExitDialog(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Opens the drawer and moves focus to the account entry, so D-pad users land inside
            // the drawer.
            R.id.iv_menu -> {
                findViewById<DrawerLayout>(R.id.drawer)?.openDrawer(GravityCompat.START)
                findViewById<DrawerLayout>(R.id.drawer)?.apply {
                    isFocusable = true
                    requestFocus()
                    requestFocusFromTouch()
                }
                findViewById<TextView>(R.id.tv_account_info)?.requestFocus()
                findViewById<TextView>(R.id.tv_account_info)?.requestFocusFromTouch()
            }
            // Each tab case ignores a tap on the section already shown, so the current fragment is
            // not rebuilt.
            R.id.ll_playlist -> {
                if (AppState.getSection() != 5) {
                    showPlaylistSection()
                }
            }
            R.id.ll_home -> {
                if (AppState.getSection() != 0) {
                    showHomeSection()
                }
            }

            // Refreshing is offered only outside home, and the type is chosen in
            // refreshCategories.
            R.id.iv_sort -> {
                if (AppState.getSection() != 0) {
                    refreshCategories()
                }
            }
            // The drawer is closed before the dialog so the dialog appears over the content.
            R.id.tv_refesh_movie -> {
                findViewById<DrawerLayout>(R.id.drawer)?.let {
                   if (it.isDrawerOpen(GravityCompat.START)) it.closeDrawer(GravityCompat.START)
                }
                showDropAllDialog()
            }

            R.id.tv_account_info -> {
                findViewById<DrawerLayout>(R.id.drawer)?.let {
                    if (it.isDrawerOpen(GravityCompat.START)) it.closeDrawer(GravityCompat.START)
                    it.clearFocus()
                }
                // Focus goes back to the home tab before the new activity opens, so it is already
                // there on return.
                findViewById<LinearLayout>(R.id.ll_home)?.let {
                    it.isFocusable = true
                    it.requestFocus()
                    it.requestFocusFromTouch()
                }
                startActivity(Intent(this, AccountInfoActivity::class.java))
            }

            R.id.tv_logout -> {
                findViewById<DrawerLayout>(R.id.drawer)?.let {
                    if (it.isDrawerOpen(GravityCompat.START)) it.closeDrawer(GravityCompat.START)
                }
                Dialogs.showLogoutDialog(this)
            }

            R.id.ll_series -> {
                if (AppState.getSection() != 2) {
                    showSeriesSection()
                }
            }

            R.id.ll_live -> {
                if (AppState.getSection() != 3) {
                    showLiveSection()
                }
            }

            R.id.ll_movie -> {
                if (AppState.getSection() != 1) {
                    showMovieSection()
                }
            }

            R.id.ll_more -> {
                 if (AppState.getSection() != 4) {
                    showProfileSection()
                }
            }

            // Debounces with a one-second window. lastClickTime is updated on every tap, ignored
            // ones included. So taps at 0 s, 0.8 s and 1.6 s open the screen once, because each
            // later gap is 0.8 s.
            R.id.iv_search -> {
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                    // Opens the stream list with a made-up category named "all" and id "-1". Its
                    // type follows the section, and home, profile and playlist fall back to
                    // "movie".
                    val i = Intent(this, StreamWithCatActivity::class.java)
                    val model = CategoryModel()
                    model.name = getString(R.string.all)
                    model.categoryId = "-1"
                    i.action = AppState.getIntentAction()
                    model.type = when (AppState.getSection()) {
                        1 -> "movie"
                        2 -> "series"
                        3 -> "live"
                        else -> "movie"
                    }

                    i.putExtra("model", model)
                    startActivity(i)
                }
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    /**
     * Any configuration change starts a fresh DashboardActivity and finishes this one, so the
     * layout is rebuilt for the new configuration. The section survives through AppState and the
     * cast session through the companion.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        startActivity(Intent(this, DashboardActivity::class.java))
        finish()
    }

    /**
     * The theme and window style are applied before setContentView so the layout inflates with
     * them. The credential check comes before the section is shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        applyWindowStyle()
        setContentView(R.layout.content_new_dashboard)
        ensureCredentials()
        // Cast setup runs on non-tablets only, so castContext stays null on tablets. Exceptions,
        // for example when Cast is unavailable, are logged and the screen continues without a cast
        // button.
        if (!UiHelper.isTabletDevice(this)) {
            try {
                castContext = CastContext.getSharedInstance(this)
                mediaRouteButton = findViewById(R.id.media_route_button)
                CastButtonFactory.setUpMediaRouteButton(
                    applicationContext,
                    mediaRouteButton
                )
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("df", "" + e)
            }
        }
        setupClickListeners()
        showCurrentSection()
        if (!UiHelper.isTabletDevice(this)) {
            // The drawer fragment is added only on non-tablets, which matches the cast setup
            // above.
            showDrawerFragment()
        }
    }

    /**
     * Consumes the menu key on release and returns focus to the home tab, completing the route
     * started in dispatchKeyEvent.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            optionsMenu?.let {
                 findViewById<LinearLayout>(R.id.ll_home)?.isFocusable = true
            }
            val focusTarget = findViewById<LinearLayout>(R.id.ll_home)
            focusTarget?.requestFocus()
            focusTarget?.requestFocusFromTouch()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * When the stored language is anything but "en" (any case), the locale is reapplied as the
     * activity pauses.
     */
    override fun onPause() {
        super.onPause()
        if (!Settings.getLanguage().equals("en", ignoreCase = true)) {
            AppLocale.applyLocale(this)
        }
    }

    override fun onRestart() {
        super.onRestart()
        // The pending flag is cleared before recreate so the next restart does not recreate again.
        if (AppState.isRestartPending()) {
            AppState.setRestartPending(false)
            recreate()
            val homeLayout = findViewById<LinearLayout>(R.id.ll_home)
            homeLayout?.requestFocus()
            homeLayout?.requestFocusFromTouch()
        }
    }

    /**
     * Order matters here. updateSidebarState may switch sections before the clock and styling
     * refresh, and applyOrientation then styles the app bar for whichever section is current.
     */
    override fun onResume() {
        super.onResume()
        updateSidebarState()
        AppLocale.applyLocale(this)
        updateTimeAndDate()

        applyOrientation(resources.configuration.orientation)


        // On tablets and TVs, focus the tab of the current section
        if (UiHelper.isTabletDevice(this) || UiHelper.isTvDevice(this)) {
            when (AppState.getSection()) {
                1 -> {
                    findViewById<LinearLayout>(R.id.ll_movie)?.apply { requestFocus() }
                }
                2 -> {
                    findViewById<LinearLayout>(R.id.ll_series)?.apply { requestFocus() }
                }
                3 -> {
                    findViewById<LinearLayout>(R.id.ll_live)?.apply { requestFocus() }
                }
                4 -> {
                    findViewById<LinearLayout>(R.id.ll_more)?.apply { requestFocus() }
                }
                else -> {
                    findViewById<LinearLayout>(R.id.ll_home)?.apply { requestFocus(); requestFocusFromTouch() }
                }
            }
        }


        // castContext is null on tablets, so these calls do nothing there. Failures are logged and
        // ignored.
        try {
            castContext?.addCastStateListener(castListener)
            castContext?.sessionManager?.addSessionManagerListener(castSessionListener, CastSession::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("df", "" + e)
        }
    }


    /**
     * Registers the session listener before super.onStart. getSharedInstance can throw when Cast
     * is unavailable, and that is only logged.
     */
    override fun onStart() {
        try {
            CastContext.getSharedInstance(this).sessionManager.addSessionManagerListener(castSessionListener, CastSession::class.java)
        } catch (e: Exception) {
            Log.e("df", "" + e)
        }
        super.onStart()
    }

    /**
     * Removes the listener added in onStart, so a stopped activity gets no session callbacks.
     */
    override fun onStop() {
        try {
            CastContext.getSharedInstance(this).sessionManager.removeSessionManagerListener(castSessionListener, CastSession::class.java)
        } catch (e: Exception) {
             Log.e("df", "" + e)
        }
        super.onStop()
    }
}
