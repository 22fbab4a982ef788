package it.dalrodex.topspotifystats

import android.content.Context
import android.content.Intent
import android.widget.Toast
import it.dalrodex.topspotifystats.spotifyClient.SpotifyClient

//This is a singleton that contains data and logic shared by multiple classes
object Shared {
    private lateinit var spotifyClient: SpotifyClient

    /**
     * Built only on the first call and then reused. It keeps the application's Context, which
     * outlives the screen that made the first call.
     */
    fun getSpotifyClient(context: Context) : SpotifyClient {
        val appContext = context.applicationContext
        if (!::spotifyClient.isInitialized)
            spotifyClient = SpotifyClient(appContext,
                { uri ->
                    val intent = Intent(appContext, LoginActivity::class.java)
                    // The login screen is dropped from the back stack once the user leaves it. Only
                    // an Activity may start one without FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra(LoginActivity_LOGINURL, uri)

                    appContext.startActivity(intent)
                },
                {
                    Toast.makeText(appContext, R.string.errorDuringLogin, Toast.LENGTH_LONG).show()
                })

        return spotifyClient
    }

    fun checkVersionChangeFirstStartup(context: Context) {
        val spotifySharedPrefs = context.getSharedPreferences(preferencesDbName, Context.MODE_PRIVATE)

        //A user whose stored version is 3 or older gets logged out
        val currentLocalVersion = spotifySharedPrefs.getInt("CURRENT_APP_VERSION", 0)
        // A missing key reads as 0, so a first start also passes here and logs out once. After 7
        // is stored, this never runs again.
        if (currentLocalVersion <= 3) {
            //update local version
            val editor = spotifySharedPrefs.edit()
            editor.putInt("CURRENT_APP_VERSION", 7) //the current version
            // commit() writes synchronously, so the new version is saved before logout runs.
            editor.commit()

            val api = getSpotifyClient(context)
            api.logout()
        }
    }

    fun areAdsEnabled(): Boolean = BuildConfig.ADS_ENABLED

    fun interstitialUnitId(context: Context) : String {
        return context.getString(R.string.ads_interstitial_unitid)
    }

    val preferencesDbName: String
        get() = "SpotifyDb"
}
