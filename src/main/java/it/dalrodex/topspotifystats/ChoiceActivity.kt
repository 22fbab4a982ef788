/*
 * Shows a list of five browsing options and opens TopElementsActivity with the tapped option's
 * mode and title. A tap flows from the row's click listener through the adapter's lambda into
 * onItemSelected, and both steps look items up in the shared choices array. The banner ad is
 * loaded or hidden depending on Shared.areAdsEnabled(). The logout button logs out the Spotify
 * client and returns to MainActivity. The username label is filled in from an asynchronous getUser
 * callback.
 */
package it.dalrodex.topspotifystats

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class ChoiceActivity : AppCompatActivity() {

    private lateinit var adapter: ChoiceRecyclerViewAdapter
    /**
     * Read at click time by both the adapter lambda and onItemSelected, so it must stay the same
     * array that was passed to the adapter.
     */
    private lateinit var choices: Array<ChoiceItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choice)

        if (Shared.areAdsEnabled()) {
            val adRequest = AdRequest.Builder().build()
            findViewById<AdView>(R.id.adView).loadAd(adRequest)
        } else {
            // GONE also frees the banner's layout space, so the list can use it.
            findViewById<AdView>(R.id.adView).visibility = View.GONE
        }

        val topArtistsChoiceTitle = getString(R.string.topArtistsChoiceTitle)
        val topArtistsChoiceDescription = getString(R.string.topArtistsChoiceDescription)
        val topTracksChoiceTitle = getString(R.string.topTracksChoiceTitle)
        val topTracksChoiceDescription = getString(R.string.topTracksChoiceDescription)
        val lovedAlbumsTitle = getString(R.string.loved_albums)
        val lovedAlbumsDescription = getString(R.string.lovedAlbumsDescription)
        val lovedTracksTitle = getString(R.string.loved_tracks)
        val lovedTracksDescription = getString(R.string.lovedTracksDescription)
        val recentlyPlayedTitle = getString(R.string.recently_played)
        val recentlyPlayedDescription = getString(R.string.recentlyPlayedSongsDescription)
        // The list order sets the on-screen order, but choiceId is the mode sent onward, so top
        // artists comes first although its mode is 1. Clicks map position to item through this
        // array, so items can be reordered freely. Each choiceId must stay unique, or
        // onItemSelected picks the first match.
        choices = arrayOf(
            ChoiceItem(
                imageId = R.mipmap.ic_artist,
                title = topArtistsChoiceTitle,
                description = topArtistsChoiceDescription,
                choiceId = TopElementsActivityMode.TOP_ARTISTS
            ),
            ChoiceItem(
                imageId = R.mipmap.ic_track,
                title = topTracksChoiceTitle,
                description = topTracksChoiceDescription,
                choiceId = TopElementsActivityMode.TOP_TRACKS
            ),
            ChoiceItem(
                imageId = R.mipmap.ic_loved_album,
                title = lovedAlbumsTitle,
                description = lovedAlbumsDescription,
                choiceId = TopElementsActivityMode.LOVED_ALBUMS
            ),
            ChoiceItem(
                imageId = R.mipmap.ic_loved_track,
                title = lovedTracksTitle,
                description = lovedTracksDescription,
                choiceId = TopElementsActivityMode.LOVED_TRACKS
            ),
            ChoiceItem(
                imageId = R.mipmap.ic_recent_track,
                title = recentlyPlayedTitle,
                description = recentlyPlayedDescription,
                choiceId = TopElementsActivityMode.RECENTLY_PLAYED_TRACKS
            )
        )

        // The position comes from the same choices array the adapter renders, so choices[position]
        // is the tapped row's item.
        adapter = ChoiceRecyclerViewAdapter(this, choices) { position ->
            val choiceItem = choices[position]
            onItemSelected(choiceItem.choiceId)
        }

        // Logout runs before navigation. This activity is not finished, so it stays on the back
        // stack under MainActivity.
        findViewById<Button>(R.id.btnLogout).setOnClickListener {
            val spotifyClient = Shared.getSpotifyClient(this)
            spotifyClient.logout()

            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
        }

        findViewById<RecyclerView>(R.id.rvChoice).apply {
            layoutManager = LinearLayoutManager(this@ChoiceActivity)
            // Inside apply, a bare `adapter` would name RecyclerView.adapter, so the qualified
            // form is needed to reach this activity's field.
            adapter = this@ChoiceActivity.adapter
        }

        val tvUserName = findViewById<TextView>(R.id.tvUsername)
        val spotifyClient = Shared.getSpotifyClient(this)
        // The label keeps its layout text until the callback delivers the user.
        spotifyClient.getUser { user ->
            tvUserName.text = user.displayName
        }
    }

    private fun onItemSelected(choiceId: Int) {

        val intent = Intent(this, TopElementsActivity::class.java).apply {
            putExtra(TopElementsActivity.IntentParams.MODE_PARAM, choiceId)

            // first throws NoSuchElementException when no item matches. Ids passed in always come
            // from choices, so a match exists.
            val choiceTitle = choices.first { it.choiceId == choiceId }.title
            putExtra(TopElementsActivity.IntentParams.MODE_TITLE_PARAM, choiceTitle)
        }
        startActivity(intent)
    }

}
