/*
 * Builds and caches, on first request, the selectable typefaces of the top elements screen and the
 * default one they start from. getDefaultTypeface needs no Context and is also what the view model
 * uses as its starting typeface. getTypefaces puts that same default instance first, then loads
 * each bundled font resource with its own size, name and preview image. Both values live in this
 * singleton and are reused by every later call.
 */
package it.dalrodex.topspotifystats

import android.content.Context
import android.graphics.Typeface

import androidx.core.content.res.ResourcesCompat

object Typefaces {
    /**
     * Filled on the first getDefaultTypeface call and then reused, so every caller shares one
     * instance.
     */
    private lateinit var defaultTypeface: TopElementsTypeface
    /**
     * Filled once by getTypefaces; later calls return it whatever context they pass.
     */
    private lateinit var typefaces: Array<TopElementsTypeface>

    /**
     * Fonts are loaded only on the first call. If getFont returns null, the !! throws
     * NullPointerException before typefaces is assigned, so the next call starts the build again.
     */
    fun getTypefaces(context: Context): Array<TopElementsTypeface> {
        if (!::typefaces.isInitialized) {
            // The default entry sits at index 0 and is the same object the view model starts with,
            // so a reference comparison matches it.
            val list: MutableList<TopElementsTypeface> = mutableListOf(getDefaultTypeface())
            // Positional arguments follow the constructor order: font, size, name, preview
            // resource.
            list.add(
                TopElementsTypeface(
                    ResourcesCompat.getFont(context, R.font.font_bigshoulders)!!,
                    28f,
                    "Big shoulders",
                    R.mipmap.img_typeface_bigshoulders
                )
            )
            list.add(
                TopElementsTypeface(
                    ResourcesCompat.getFont(context, R.font.font_dancingscript)!!,
                    27f,
                    "Dancing script",
                    R.mipmap.img_typeface_dancingscript
                )
            )
            // Named arguments skip size, so this entry keeps the 21f default, as do the other
            // entries built the same way.
            list.add(
                TopElementsTypeface(
                    ResourcesCompat.getFont(context, R.font.font_fontdinerswanky)!!,
                    name = "Fontdiner",
                    previewResId = R.mipmap.img_typeface_fontdiners
                )
            )
            list.add(
                TopElementsTypeface(
                    ResourcesCompat.getFont(context, R.font.font_fsex300)!!,
                    25f,
                    "Digital",
                    R.mipmap.img_typeface_fsex300
                )
            )
            list.add(
                TopElementsTypeface(
                    ResourcesCompat.getFont(context, R.font.font_gocmp)!!,
                    28f,
                    "Gothic",
                    R.mipmap.img_typeface_gothic
                )
            )
            list.add(
                TopElementsTypeface(
                    ResourcesCompat.getFont(context, R.font.font_hachimarupop)!!,
                    name = "Hachimaru",
                    previewResId = R.mipmap.img_typeface_hachimaru
                )
            )
            list.add(
                TopElementsTypeface(
                    ResourcesCompat.getFont(context, R.font.font_iceberg)!!,
                    name = "Iceberg",
                    previewResId = R.mipmap.img_typeface_iceberg
                )
            )
            list.add(
                TopElementsTypeface(
                    ResourcesCompat.getFont(context, R.font.font_moderngoth)!!,
                    30f,
                    "Modern Goth",
                    R.mipmap.img_typeface_moderngothic
                )
            )
            list.add(
                TopElementsTypeface(
                    ResourcesCompat.getFont(context, R.font.font_nehad)!!,
                    name = "Nehad",
                    previewResId = R.mipmap.img_typeface_nehad
                )
            )
            // At 33f this is the largest size in the list, against 21f for entries without one.
            list.add(
                TopElementsTypeface(
                    ResourcesCompat.getFont(context, R.font.font_alice)!!,
                    33f,
                    "Alice",
                    R.mipmap.img_typeface_alice
                )
            )
            list.add(
                TopElementsTypeface(
                    ResourcesCompat.getFont(context, R.font.font_revalia)!!,
                    name = "Revalia",
                    previewResId = R.mipmap.img_typeface_revalia
                )
            )
            list.add(
                TopElementsTypeface(
                    ResourcesCompat.getFont(context, R.font.font_sancreek)!!,
                    name = "Sancreek",
                    previewResId = R.mipmap.img_typeface_sancreek
                )
            )
            list.add(
                TopElementsTypeface(
                    ResourcesCompat.getFont(context, R.font.font_specialelite)!!,
                    name = "Special",
                    previewResId = R.mipmap.img_typeface_special
                )
            )
            list.add(
                TopElementsTypeface(
                    ResourcesCompat.getFont(context, R.font.font_unifrakturcook)!!,
                    30f,
                    "Unifraktur",
                    R.mipmap.img_typeface_unifraktur
                )
            )
            list.add(
                TopElementsTypeface(
                    ResourcesCompat.getFont(context, R.font.font_vibes)!!,
                    26f,
                    "Vibes",
                    R.mipmap.img_typeface_vibes
                )
            )
            // The array keeps insertion order: the default first, then the 15 added fonts, 16
            // entries in all.
            typefaces = list.toTypedArray()
        }
        // The same array instance is returned each time, so a change a caller makes to it shows in
        // every later call.
        return typefaces
    }

    /**
     * Uses the system Typeface.DEFAULT, so it can run before any Context is at hand.
     */
    fun getDefaultTypeface(): TopElementsTypeface {
        if (!::defaultTypeface.isInitialized) {
            // No size is passed, so the default entry gets 21f.
            defaultTypeface =
                TopElementsTypeface(
                    Typeface.DEFAULT,
                    name = "Roboto",
                    previewResId = R.mipmap.img_typeface_roboto
                )
        }
        return defaultTypeface
    }
}
