package it.dalrodex.topspotifystats

import android.graphics.drawable.Drawable

//This class holds data for a generic item that can be displayed in a list
data class TopElementItem(val imageUri: String?, val mainTitle: String, val secondTitle: String) {
	/**
	 * Declared outside the constructor, so it is not part of equals, hashCode or copy. It stays
	 * null until an image is assigned.
	 */
	var image : Drawable? = null
}
