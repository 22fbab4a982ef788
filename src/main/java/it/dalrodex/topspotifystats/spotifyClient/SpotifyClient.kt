/*
 * Keeps one sign-in in progress at a time. authorizeUrl draws a fresh state and PKCE verifier into
 * fields, and login later checks the redirect against that state and sends the verifier to the
 * token endpoint, so both must run on the same instance and in that order. A successful exchange
 * stores the access token and its expiry instant in the shared preferences, and every get reads
 * them before calling the Web API. logout and simulateExpired only change those two entries.
 */
package it.dalrodex.topspotifystats.spotifyClient

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import it.dalrodex.topspotifystats.BuildConfig
import it.dalrodex.topspotifystats.R
import it.dalrodex.topspotifystats.Shared
import it.dalrodex.topspotifystats.spotifyClient.spotifyApi.SpotifyArtist
import it.dalrodex.topspotifystats.spotifyClient.spotifyApi.SpotifyPaging
import it.dalrodex.topspotifystats.spotifyClient.spotifyApi.SpotifyPlayHistory
import it.dalrodex.topspotifystats.spotifyClient.spotifyApi.SpotifySavedAlbum
import it.dalrodex.topspotifystats.spotifyClient.spotifyApi.SpotifySavedTrack
import it.dalrodex.topspotifystats.spotifyClient.spotifyApi.SpotifyToken
import it.dalrodex.topspotifystats.spotifyClient.spotifyApi.SpotifyTrack
import it.dalrodex.topspotifystats.spotifyClient.spotifyApi.SpotifyUser
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import kotlin.concurrent.thread

/**
 * Signs the user in with Spotify's authorization code flow with PKCE and reads the Web API.
 * Requests run on a worker thread and every callback runs on the main thread. Without a valid
 * token, onLoginRequired gets the authorize URL and the callback is not called.
 */
class SpotifyClient(
    private val context: Context,
    private val onLoginRequired: (String) -> Unit,
    private val onLoginError: () -> Unit
) {
    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val clientId = context.getString(R.string.spotify_client_id)
    private val redirectUri = context.getString(R.string.spotify_redirect_uri)
    /**
     * Both are set by authorizeUrl and stay empty until it runs. Each new authorize URL replaces
     * the pair, so only the redirect of the latest URL passes login's state check.
     */
    private var state = ""
    private var codeVerifier = ""

    private val prefs
        get() = context.getSharedPreferences(Shared.preferencesDbName, Context.MODE_PRIVATE)

    /**
     * Drops the query and fragment and compares the rest as text, so a redirect carrying code and
     * state in its query matches. Any difference in scheme, host, path or trailing slash fails.
     */
    fun isValidLoginRedirect(uri: Uri): Boolean =
        uri.buildUpon().clearQuery().fragment(null).build().toString() == redirectUri

    /** Exchanges the redirect's code for a token, saves it, then calls back. */
    fun login(uri: Uri, callback: () -> Unit) {
        val code = uri.getQueryParameter("code")
        // A denied sign-in, a missing code, or a state other than the one from the last authorize
        // URL ends here, before any request.
        if (uri.getQueryParameter("error") != null || code == null || uri.getQueryParameter("state") != state) {
            onLoginError()
            return
        }
        // Form body of the token request; each value is URL-encoded, while the keys go in as they
        // are.
        val form = mapOf(
            "grant_type" to "authorization_code", "code" to code, "redirect_uri" to redirectUri,
            "client_id" to clientId, "code_verifier" to codeVerifier
        ).entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        thread {
            try {
                val connection = URL(BuildConfig.SPOTIFY_ACCOUNTS_URL + "/api/token").openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(form.toByteArray()) }
                val token = gson.fromJson(connection.inputStream.reader().readText(), SpotifyToken::class.java)
                // Expiry is stored as an absolute time in milliseconds: an expires_in of 3600
                // saved at 1,000,000 ms gives 4,600,000. commit writes synchronously on this
                // worker thread before the callback is posted.
                prefs.edit()
                    .putString(TOKEN_KEY, token.accessToken)
                    .putLong(EXPIRES_AT_KEY, System.currentTimeMillis() + token.expiresIn * 1000)
                    .commit()
                mainHandler.post(callback)
            } catch (e: IOException) {
                Log.e(LOG_KEY, "Error during login", e)
                // A failed exchange, including an error status whose inputStream throws
                // IOException, posts onLoginError instead of the callback.
                mainHandler.post(onLoginError)
            }
        }
    }

    fun logout() {
        prefs.edit().remove(TOKEN_KEY).remove(EXPIRES_AT_KEY).commit()
    }

    /**
     * An expiry of 0 makes the next get treat the token as expired, since the current time is
     * always past it; the token itself stays stored.
     */
    fun simulateExpired() {
        prefs.edit().putLong(EXPIRES_AT_KEY, 0).commit()
    }

    fun getUser(callback: (SpotifyUser) -> Unit) = get("/me", callback)

    fun getTopTracks(timeRange: String, callback: (SpotifyPaging<SpotifyTrack>) -> Unit) =
        get("/me/top/tracks?time_range=$timeRange&limit=$LIMIT", callback)

    fun getTopArtists(timeRange: String, callback: (SpotifyPaging<SpotifyArtist>) -> Unit) =
        get("/me/top/artists?time_range=$timeRange&limit=$LIMIT", callback)

    fun getLovedTracks(callback: (SpotifyPaging<SpotifySavedTrack>) -> Unit) =
        get("/me/tracks?limit=$LIMIT", callback)

    fun getLovedAlbums(callback: (SpotifyPaging<SpotifySavedAlbum>) -> Unit) =
        get("/me/albums?limit=$LIMIT", callback)

    fun getRecentlyPlayedTracks(callback: (SpotifyPaging<SpotifyPlayHistory>) -> Unit) =
        get("/me/player/recently-played?limit=$LIMIT", callback)

    /**
     * reified T together with the TypeToken below keeps the full generic type, such as
     * SpotifyPaging<SpotifyTrack>, so Gson builds items of the right class.
     */
    private inline fun <reified T> get(path: String, crossinline callback: (T) -> Unit) {
        val token = prefs.getString(TOKEN_KEY, null)
        // A missing expiry reads as 0, which counts as expired. In that case no request is sent
        // and callback is never called.
        if (token == null || System.currentTimeMillis() >= prefs.getLong(EXPIRES_AT_KEY, 0)) {
            onLoginRequired(authorizeUrl())
            return
        }
        val type = object : TypeToken<T>() {}.type
        thread {
            try {
                val connection = URL(BuildConfig.SPOTIFY_API_URL + path).openConnection() as HttpURLConnection
                connection.setRequestProperty("Authorization", "Bearer $token")
                // Reading responseCode sends the request. A 401 asks for a new sign-in on the main
                // thread instead of calling back.
                if (connection.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    mainHandler.post { onLoginRequired(authorizeUrl()) }
                } else {
                    val result: T = gson.fromJson(connection.inputStream.reader().readText(), type)
                    mainHandler.post { callback(result) }
                }
            } catch (e: IOException) {
                // Other IOExceptions are only logged; neither callback nor onLoginRequired runs.
                Log.e(LOG_KEY, "Error calling $path", e)
            }
        }
    }

    /** A new state and PKCE verifier for each sign-in. */
    private fun authorizeUrl(): String {
        state = randomString(16)
        codeVerifier = randomString(64)
        // The challenge is the unpadded URL-safe Base64 of the verifier's SHA-256, as the S256
        // method expects.
        val challenge = Base64.encodeToString(
            MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray()),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        )
        return Uri.parse(BuildConfig.SPOTIFY_ACCOUNTS_URL + "/authorize").buildUpon()
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("redirect_uri", redirectUri)
            .appendQueryParameter("scope", SCOPES)
            .appendQueryParameter("state", state)
            .appendQueryParameter("code_challenge_method", "S256")
            .appendQueryParameter("code_challenge", challenge)
            .build().toString()
    }

    /**
     * The text is longer than the byte count: 16 bytes give 22 characters and 64 give 86, since
     * unpadded Base64 uses four characters per three bytes, rounded up.
     */
    private fun randomString(bytes: Int): String = Base64.encodeToString(
        ByteArray(bytes).also { SecureRandom().nextBytes(it) },
        Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
    )

    private companion object {
        const val LOG_KEY = "SpotifyClient"
        const val TOKEN_KEY = "ACCESS_TOKEN"
        const val EXPIRES_AT_KEY = "ACCESS_TOKEN_EXPIRES_AT"
        const val LIMIT = 50
        const val SCOPES = "user-read-private user-top-read user-library-read user-read-recently-played"
    }
}
