/*
 * Shows a WebView that loads the login URL passed in the intent and watches each navigation. When
 * the Spotify client recognizes a URL as a login redirect, that URL is handed to login instead of
 * being loaded. ChoiceActivity is opened once login completes. Two overrides of
 * shouldOverrideUrlLoading apply the same check, one taking a string and one taking a request.
 */
@file:JvmName("LoginActivityKt")

package it.dalrodex.topspotifystats

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

/**
 * The intent extra key under which the caller must put the login URL.
 */
const val LoginActivity_LOGINURL = "LoginActivity_LOGINURL"

class LoginActivity : AppCompatActivity() {

    private lateinit var loginUri: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // The !! throws NullPointerException if the activity is started without this extra.
        loginUri = intent.getStringExtra(LoginActivity_LOGINURL)!!

        findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            settings.userAgentString = "Chrome/56.0.0 Mobile"
            // Intercepts the login redirect and completes the login instead of loading it
            webViewClient = object : WebViewClient() {
                // Older platform versions call this string overload, and newer ones call the
                // request overload below.
                @Suppress("DEPRECATION")
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    if (url != null) {
                        val uri = Uri.parse(url)
                        if (Shared.getSpotifyClient(this@LoginActivity).isValidLoginRedirect(uri)) {
                            Shared.getSpotifyClient(this@LoginActivity).login(uri) {
                                goToChoiceActivity()
                            }
                            // Returning true stops the WebView from loading the redirect.
                            // Returning false lets any other URL load normally.
                            return true
                        }
                    }

                    return false
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    if (request != null && request.url != null) {
                        if (Shared.getSpotifyClient(this@LoginActivity)
                                .isValidLoginRedirect(request.url)
                        ) {
                            Shared.getSpotifyClient(this@LoginActivity)
                                .login(request.url) {
                                    goToChoiceActivity()
                                }
                            return true
                        }
                    }

                    return false
                }
            }

            // Loading starts only after the client is set, so the very first redirect is already
            // intercepted.
            loadUrl(loginUri)
        }
    }

    fun goToChoiceActivity() {
        val intent = Intent(this, ChoiceActivity::class.java)
        startActivity(intent)
    }
}
