package it.dalrodex.topspotifystats

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ListView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.ContentHandler
import java.net.Socket
import java.net.URLConnection
import java.net.URL

/** Starts the Spotify stand-in of stubs/ once, at the port that the build's settings name. */
object SpotifyStandIn {
    private var process: Process? = null

    fun ensureRunning() {
        val url = URL(BuildConfig.SPOTIFY_API_URL)
        if (process != null || answers(url)) return
        process = ProcessBuilder("python3", System.getProperty("standin.script"), url.port.toString())
            .redirectError(File("target/standin.log")).start()
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
        waitFor { answers(url) }
    }

    private fun answers(url: URL) = try {
        Socket(url.host, url.port).close(); true
    } catch (e: java.io.IOException) {
        false
    }
}

/**
 * Android's runtime has no content handlers, so URL.getContent() gives the response's stream; the
 * JDK under Robolectric would give an AWT image source for pictures instead.
 */
private val androidContentHandlers by lazy {
    URLConnection.setContentHandlerFactory {
        object : ContentHandler() {
            override fun getContent(connection: URLConnection): Any = connection.getInputStream()
        }
    }
}

/**
 * Forgets the SpotifyClient and the FileProvider paths that an earlier test's application left in
 * static fields, as a new process would.
 */
fun resetApp() {
    androidContentHandlers
    SpotifyStandIn.ensureRunning()
    Shared::class.java.getDeclaredField("spotifyClient").apply { isAccessible = true }.set(Shared, null)
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}

fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 15_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "Timed out" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

fun waitForStarted(activity: Class<out Activity>): Intent {
    var intent: Intent? = null
    waitFor {
        intent = nextStarted() ?: intent
        intent?.component?.className == activity.name
    }
    return intent!!
}

fun <T : View> View.find(type: Class<T>, test: (T) -> Boolean = { true }): T =
    if (type.isInstance(this) && test(type.cast(this))) type.cast(this)
    else (this as? ViewGroup)?.let { group ->
        (0 until group.childCount).asSequence().mapNotNull { runCatching { group.getChildAt(it).find(type, test) }.getOrNull() }.firstOrNull()
    } ?: throw NoSuchElementException(type.name)

fun Activity.clickButton(textId: Int) {
    window.decorView.find(Button::class.java) { it.text == getString(textId) }.performClick()
}

fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** Taps Continue while signed out and opens the login screen it asks for; gives its WebView. */
fun openLoginWebView(): WebView {
    startMain().clickButton(R.string.btn_continue)
    val login = Robolectric.buildActivity(LoginActivity::class.java, waitForStarted(LoginActivity::class.java)).setup().get()
    return login.findViewById(R.id.webView)
}

/** Follows the authorize URL as the WebView would and hands the redirect to the login screen. */
fun signIn(): Intent {
    val webView = openLoginWebView()
    val authorize = URL(shadowOf(webView).lastLoadedUrl).openConnection() as HttpURLConnection
    authorize.instanceFollowRedirects = false
    @Suppress("DEPRECATION")
    shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, authorize.getHeaderField("Location"))
    return waitForStarted(ChoiceActivity::class.java)
}

/** Signs in, clicks the choice at that position and opens the list once its rows are loaded. */
fun openList(position: Int): TopElementsActivity {
    val choice = Robolectric.buildActivity(ChoiceActivity::class.java, signIn()).setup().get()
    choice.findViewById<RecyclerView>(R.id.rvChoice).row(position).performClick()
    val list = Robolectric.buildActivity(TopElementsActivity::class.java, waitForStarted(TopElementsActivity::class.java)).setup().get()
    waitFor { list.findViewById<ListView>(R.id.rvList).adapter != null && list.findViewById<View>(R.id.waitingLayout).visibility == View.GONE }
    return list
}

fun RecyclerView.row(position: Int): View {
    scrollToPosition(position)
    waitFor { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** A row of the list as its adapter draws it: 0 is the header, then the items, then the logo. */
fun TopElementsActivity.row(position: Int): View =
    findViewById<ListView>(R.id.rvList).let { it.adapter.getView(position, null, it) }

fun TopElementsActivity.rowCount(): Int = findViewById<ListView>(R.id.rvList).adapter.count

fun View.text(id: Int): String = findViewById<android.widget.TextView>(id).text.toString()
