// Stand-in for the colour picker library's dialog builder (com.flask.colorpicker), which is not
// served here: an AlertDialog around ColorPickerView that hands the picked colour to the positive
// button's listener.
package com.flask.colorpicker.builder

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import com.flask.colorpicker.ColorPickerView

fun interface ColorPickerClickListener {
    fun onClick(dialog: DialogInterface, lastSelectedColor: Int, allColors: Array<Int>?)
}

class ColorPickerDialogBuilder private constructor(private val context: Context) {
    private val builder = AlertDialog.Builder(context)
    private var initialColor = Color.WHITE
    private var density = 12
    private var positiveText = ""
    private var positiveListener: ColorPickerClickListener? = null

    fun setTitle(title: String) = apply { builder.setTitle(title) }

    fun initialColor(color: Int) = apply { initialColor = color }

    /** The stand-in draws every wheel type as one row of swatches. */
    fun wheelType(type: ColorPickerView.WHEEL_TYPE) = this

    /** The stand-in has only a lightness slider. */
    fun lightnessSliderOnly() = this

    fun density(density: Int) = apply { this.density = density }

    fun setPositiveButton(text: String, listener: ColorPickerClickListener) = apply {
        positiveText = text
        positiveListener = listener
    }

    fun setNegativeButton(text: String, listener: DialogInterface.OnClickListener) =
        apply { builder.setNegativeButton(text, listener) }

    fun build(): AlertDialog {
        val picker = ColorPickerView(context, initialColor, density)
        builder.setView(picker)
        positiveListener?.let { listener ->
            builder.setPositiveButton(positiveText) { dialog, _ ->
                listener.onClick(dialog, picker.selectedColor, arrayOf(picker.selectedColor))
            }
        }
        return builder.create()
    }

    companion object {
        @JvmStatic
        fun with(context: Context?) = ColorPickerDialogBuilder(context!!)
    }
}
