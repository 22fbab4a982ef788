package it.dalrodex.topspotifystats.spotifyClient.spotifyApi

import com.google.gson.annotations.SerializedName

// The parts of the Spotify Web API's objects that the app reads

data class SpotifyToken(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("expires_in") val expiresIn: Long
)

data class SpotifyUser(@SerializedName("display_name") val displayName: String?)

data class SpotifyImage(val url: String?, val width: Int?)

data class SpotifyFollowers(val total: Int)

data class SpotifyArtist(val name: String?, val images: List<SpotifyImage>, val followers: SpotifyFollowers)

data class SpotifyAlbum(val name: String?, val images: List<SpotifyImage>, val artists: List<SpotifyArtist>)

data class SpotifyTrack(val name: String?, val album: SpotifyAlbum, val artists: List<SpotifyArtist>)

/** A page of results: the Web API wraps every list in one. */
data class SpotifyPaging<T>(val items: List<T>)

data class SpotifySavedTrack(val track: SpotifyTrack)

data class SpotifySavedAlbum(val album: SpotifyAlbum)

data class SpotifyPlayHistory(val track: SpotifyTrack)
