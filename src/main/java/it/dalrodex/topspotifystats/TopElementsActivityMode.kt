package it.dalrodex.topspotifystats

//Logged user can see his top tracks, top artists, loved tracks etc.
//This class contains IDs for these different loading modes
object TopElementsActivityMode {
	/**
	 * Passed as loadingMode. The adapter shows a time-range subtitle only for TOP_TRACKS and
	 * TOP_ARTISTS.
	 */
	const val TOP_TRACKS = 0
	const val TOP_ARTISTS = 1
	const val LOVED_ALBUMS = 2
	const val LOVED_TRACKS = 3
	const val RECENTLY_PLAYED_TRACKS = 4
}
