/*
 * Checks how the login screen's WebViewClient treats URLs. A good redirect stores a token so
 * Continue reaches the choice screen. A refused or unexchangeable redirect shows the error toast
 * and starts nothing. Any other URL is left to the WebView. redirect copies the state of the URL
 * the screen loaded, so the state check passes and only the query under test decides.
 */
package it.dalrodex.topspotifystats

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Before
    fun setUp() = resetApp()

    @Test
    fun signInSavesTheTokenSoContinueOpensChoice() {
        signIn()
        startMain().clickButton(R.string.btn_continue)
        waitForStarted(ChoiceActivity::class.java)
    }

    /** Hands a redirect to the login screen's WebViewClient, with the state of its authorize URL. */
    private fun redirect(query: String): Boolean {
        val webView = openLoginWebView()
        val state = Uri.parse(shadowOf(webView).lastLoadedUrl).getQueryParameter("state")
        val url = if (query.startsWith("http")) query else webView.context.getString(R.string.spotify_redirect_uri) + "?$query&state=$state"
        @Suppress("DEPRECATION")
        return shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
    }

    @Test
    fun deniedOrFailedLoginShowsTheErrorToast() {
        assertTrue(redirect("error=access_denied"))
        assertEquals(getErrorText(), ShadowToast.getTextOfLatestToast())

        ShadowToast.reset()
        // The token endpoint refuses this code, so the exchange fails on the worker thread; the
        // toast comes later and the test waits for it.
        assertTrue(redirect("code=never-issued"))
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(getErrorText(), ShadowToast.getTextOfLatestToast())
        assertNull(nextStarted())
    }

    @Test
    fun otherUrlsLoadNormally() {
        // false means the client leaves the URL for the WebView to load itself.
        assertFalse(redirect(BuildConfig.SPOTIFY_ACCOUNTS_URL + "/authorize?client_id=x"))
    }

    private fun getErrorText() =
        org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.errorDuringLogin)
}
