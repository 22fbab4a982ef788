/*
 * Serves as the start screen. It runs a version check, then sets up ads or hides the banner, and
 * spins the app icon. The continue button waits for the Spotify client to return a user before
 * opening ChoiceActivity. A second button asks the client to simulate an expired session.
 */
package it.dalrodex.topspotifystats

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        Shared.checkVersionChangeFirstStartup(this)

        if (Shared.areAdsEnabled()) {
            // MobileAds is initialized only here, before the first ad request. ChoiceActivity
            // loads ads without initializing them itself.
            MobileAds.initialize(this)
            val adRequest = AdRequest.Builder().build()
            findViewById<AdView>(R.id.adView).loadAd(adRequest)
        } else {
            findViewById<AdView>(R.id.adView).visibility = View.GONE
        }

        // 720 degrees over 1500 ms gives two full turns. The animator starts by itself without an
        // explicit start().
        findViewById<ImageView>(R.id.imgIcon)
            .animate()
            .rotation(720f)
            .apply {
                duration = 1500
            }
    }

    /**
     * A public method that takes a View matches the signature used for onClick bindings in
     * layouts.
     */
    fun onContinueClick(view: View) {
        val spotifyClient = Shared.getSpotifyClient(this)
        // Navigation happens only inside the callback, so nothing opens until getUser delivers a
        // result.
        spotifyClient.getUser {
            val intent = Intent(this, ChoiceActivity::class.java)
            startActivity(intent)
        }
    }

    fun onSimulaExpired(view: View) {
        val spotifyClient = Shared.getSpotifyClient(this)
        spotifyClient.simulateExpired()
    }
}
