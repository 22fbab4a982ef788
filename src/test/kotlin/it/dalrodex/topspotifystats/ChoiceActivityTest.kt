/*
 * Drives the choice screen after signIn against the local Spotify service. The first test waits
 * for the user's name, reads every row's title, and clicks the first row to check the mode and
 * title passed to the list screen. The second test checks that logging out makes Continue on a
 * fresh start screen ask for login again.
 */
package it.dalrodex.topspotifystats

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChoiceActivityTest {
    @Before
    fun setUp() = resetApp()

    @Test
    fun showsUserAndChoicesAndOpensTheClickedList() {
        val choice = Robolectric.buildActivity(ChoiceActivity::class.java, signIn()).setup().get()
        val username = choice.findViewById<TextView>(R.id.tvUsername)
        // The name comes from a network call, so the test waits until the text view is filled
        // before comparing.
        waitFor { username.text.isNotEmpty() }
        assertEquals("Test Listener", username.text.toString())

        val rvChoice = choice.findViewById<RecyclerView>(R.id.rvChoice)
        val titles = (0 until rvChoice.adapter!!.itemCount).map {
            rvChoice.row(it).text(R.id.tvTitle)
        }
        assertEquals(listOf("Top artists", "Top tracks", "Loved albums", "Loved tracks", "Recently played"), titles)

        rvChoice.row(0).performClick()
        val intent = waitForStarted(TopElementsActivity::class.java)
        assertEquals(TopElementsActivityMode.TOP_ARTISTS, intent.getIntExtra(TopElementsActivity.IntentParams.MODE_PARAM, -1))
        assertEquals("Top artists", intent.getStringExtra(TopElementsActivity.IntentParams.MODE_TITLE_PARAM))
    }

    @Test
    fun logoutDropsTheTokenAndGoesBackToMain() {
        val choice = Robolectric.buildActivity(ChoiceActivity::class.java, signIn()).setup().get()
        choice.findViewById<android.widget.Button>(R.id.btnLogout).performClick()
        waitForStarted(MainActivity::class.java)
        // Logout removed the token, so Continue on a new start screen must lead to LoginActivity
        // rather than ChoiceActivity.
        startMain().clickButton(R.string.btn_continue)
        waitForStarted(LoginActivity::class.java)
    }
}
