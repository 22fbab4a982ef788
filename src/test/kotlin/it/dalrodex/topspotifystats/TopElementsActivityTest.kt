/*
 * Opens each of the five lists through openList and checks its header and first rows as the
 * adapter draws them. Row 0 holds the list title and the time range subtitle, which stays empty
 * for recently played. Row 1 is item #1, with its main title, second title and an image.
 */
package it.dalrodex.topspotifystats

import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The five lists, each opened from the choice screen; positions are the choice screen's order. */
@RunWith(RobolectricTestRunner::class)
class TopElementsActivityTest {
    @Before
    fun setUp() = resetApp()

    private fun assertFirstRow(list: TopElementsActivity, mainTitle: String, secondTitle: String) {
        // row asks the adapter for a fresh view, so the texts and image come from the loaded data,
        // not from whatever the ListView shows.
        val row = list.row(1)
        assertEquals("#1", row.text(R.id.tvPosition))
        assertEquals(mainTitle, row.text(R.id.tvMainTitle))
        assertEquals(secondTitle, row.text(R.id.tvSecondTitle))
        assertNotNull(row.findViewById<ImageView>(R.id.imgImage).drawable)
    }

    @Test
    fun topTracksOfAllTime() {
        val list = openList(1)
        assertEquals("Top tracks", list.row(0).text(R.id.tvTitle))
        assertEquals("Ever", list.row(0).text(R.id.tvSmallTitle))
        assertFirstRow(list, "Harbour Lights", "Copper Coast")
        assertEquals("Midnight Drive", list.row(2).text(R.id.tvMainTitle))
    }

    @Test
    fun topArtistsWithFollowers() {
        assertFirstRow(openList(0), "Copper Coast", "Followers: 9,100")
    }

    @Test
    fun savedAlbumsNewestFirst() {
        assertFirstRow(openList(2), "Paper Moons", "Mira Vance")
    }

    @Test
    fun savedTracksNewestFirst() {
        assertFirstRow(openList(3), "Lantern Song", "Mira Vance")
    }

    @Test
    fun recentlyPlayedNewestFirst() {
        val list = openList(4)
        assertFirstRow(list, "Open Window", "Aurora Fields")
        assertEquals("", list.row(0).text(R.id.tvSmallTitle))
    }
}
