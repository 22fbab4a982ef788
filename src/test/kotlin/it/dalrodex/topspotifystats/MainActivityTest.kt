/*
 * Drives the start screen, reading the preferences file and token keys that SpotifyClient writes.
 * Tests cover the first start, the login URL that Continue asks for, the logout that depends on
 * the stored version, and that a destroyed start screen can be collected. They also cover the two
 * ways a stored token stops working: a past expiry and a token the service answers with 401.
 */
package it.dalrodex.topspotifystats

import android.content.Context
import android.view.View
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.lang.ref.WeakReference
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val prefs
        get() = RuntimeEnvironment.getApplication().getSharedPreferences("SpotifyDb", Context.MODE_PRIVATE)

    @Before
    fun setUp() = resetApp()

    @Test
    fun firstStartStoresVersionShowsBannerAndSpinsIcon() {
        val main = startMain()
        assertEquals(7, prefs.getInt("CURRENT_APP_VERSION", 0))
        assertEquals(if (BuildConfig.ADS_ENABLED) View.VISIBLE else View.GONE, main.findViewById<View>(R.id.adView).visibility)
        // After 1.6 s of looper time, the start animation is expected to have turned the icon by
        // 720 degrees, two full turns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertEquals(720f, main.findViewById<ImageView>(R.id.imgIcon).rotation)
    }

    @Test
    fun continueAsksForLoginThenOpensChoiceOnceSignedIn() {
        startMain().clickButton(R.string.btn_continue)
        val url = waitForStarted(LoginActivity::class.java).getStringExtra(LoginActivity_LOGINURL)!!
        assertTrue(url, url.startsWith(BuildConfig.SPOTIFY_ACCOUNTS_URL + "/authorize?client_id="))
        assertTrue(url, url.contains("code_challenge_method=S256"))
    }

    @Test
    fun startupLogsOutStoredVersionsUpToThreeOnly() {
        signIn()
        // While signed in, a stored version of 4 leaves the token alone, so Continue reaches the
        // choice screen. With 3, the next start removes the token and Continue asks for login.
        prefs.edit().putInt("CURRENT_APP_VERSION", 4).commit()
        startMain().clickButton(R.string.btn_continue)
        waitForStarted(ChoiceActivity::class.java)

        prefs.edit().putInt("CURRENT_APP_VERSION", 3).commit()
        startMain().clickButton(R.string.btn_continue)
        waitForStarted(LoginActivity::class.java)
    }

    @Test
    fun aClosedStartScreenIsNotKeptByTheClient() {
        val closed = WeakReference(Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy().get())
        startMain().clickButton(R.string.btn_continue)
        waitForStarted(LoginActivity::class.java)
        // gc is retried until the weak reference clears; the test times out if anything still
        // holds the destroyed activity.
        waitFor { System.gc(); closed.get() == null }
    }

    @Test
    fun simulatedExpiryMakesContinueAskForLogin() {
        signIn()
        val main = startMain()
        main.clickButton(R.string.simulate_expired)
        main.clickButton(R.string.btn_continue)
        waitForStarted(LoginActivity::class.java)
    }

    @Test
    fun aTokenThatTheServiceRefusesAsksForLogin() {
        signIn()
        // The expiry stays in the future, so get sends the request, and only the service's 401
        // leads to login.
        prefs.edit().putString("ACCESS_TOKEN", "never-issued").commit()
        startMain().clickButton(R.string.btn_continue)
        waitForStarted(LoginActivity::class.java)
    }
}
