// Stand-in for the colour picker library (com.flask.colorpicker), which is not served here:
// a row of hue swatches and a lightness slider, starting at the initial colour.
package com.flask.colorpicker

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar

class ColorPickerView(context: Context, initialColor: Int, density: Int) : LinearLayout(context) {
    enum class WHEEL_TYPE { FLOWER, CIRCLE }

    private val hsv = FloatArray(3).also { Color.colorToHSV(initialColor, it) }
    private val preview = View(context)

    val selectedColor: Int
        get() = Color.HSVToColor(hsv)

    init {
        orientation = VERTICAL
        val swatches = LinearLayout(context)
        // This stub offers only one row of density swatches at full saturation, 30 degrees of hue
        // apart when density is 12, unlike the library, which draws a colour wheel.
        for (i in 0 until density) {
            val hue = 360f * i / density
            swatches.addView(View(context).apply {
                setBackgroundColor(Color.HSVToColor(floatArrayOf(hue, 1f, 1f)))
                setOnClickListener {
                    hsv[0] = hue
                    hsv[1] = 1f
                    preview.setBackgroundColor(selectedColor)
                }
            }, LayoutParams(0, SWATCH_HEIGHT, 1f))
        }
        addView(swatches)
        addView(SeekBar(context).apply {
            max = 100
            progress = (hsv[2] * 100).toInt()
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    hsv[2] = progress / 100f
                    preview.setBackgroundColor(selectedColor)
                }
                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        })
        addView(preview, LayoutParams(LayoutParams.MATCH_PARENT, SWATCH_HEIGHT))
        preview.setBackgroundColor(selectedColor)
    }

    private companion object {
        const val SWATCH_HEIGHT = 96
    }
}
