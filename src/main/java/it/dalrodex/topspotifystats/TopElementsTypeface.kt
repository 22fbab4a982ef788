/*
 * Pairs a font with its text size (default 21f), display name and preview image resource.
 */
package it.dalrodex.topspotifystats

import android.graphics.Typeface

class TopElementsTypeface(
    val typeface: Typeface,
    val size: Float = 21f,
    val name: String,
    val previewResId: Int
)
