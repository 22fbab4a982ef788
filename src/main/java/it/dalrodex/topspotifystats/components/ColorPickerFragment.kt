/*
 * Shows a caption and a button whose background shows the current color. Tapping the button opens
 * a flower-wheel color dialog with a lightness slider. Confirming a color repaints the button,
 * keeps that color as the dialog's next starting color, and passes it to onColorChanged if one was
 * assigned. Caption and start color arrive in the arguments Bundle built by newInstance, and
 * onCreate reads them before onCreateView uses them.
 */
package it.dalrodex.topspotifystats.components

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.builder.ColorPickerDialogBuilder

import it.dalrodex.topspotifystats.R

private const val CAPTION = "CAPTION"
private const val START_COLOR = "START_COLOR"

class ColorPickerFragment : Fragment() {
    private var startColor: Int = 0
    private var caption: String = ""
    private lateinit var btnChooseColor: Button
    /**
     * Hosts assign this after creating the fragment; it is a plain field, so unlike the arguments
     * it lives only in this instance.
     */
    lateinit var onColorChanged: ((Int) -> Unit)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! throws if arguments exist without a caption; newInstance always puts one.
            caption = it.getString(CAPTION)!!
            startColor = it.getInt(START_COLOR)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_color_picker, container, false)

        val tvCaption: TextView = rootView.findViewById(R.id.tvCaption)
        tvCaption.text = caption
        btnChooseColor = rootView.findViewById(R.id.btnChooseColor)
        btnChooseColor.setOnClickListener { colorPickerQuadFlask() }
        // Passing false paints the starting color without firing the callback, so only a confirmed
        // dialog pick reports a change.
        setColor(startColor, false)
        return rootView
    }

    private fun colorPickerQuadFlask() {
        ColorPickerDialogBuilder
                .with(context)
                .setTitle(getString(R.string.pick_a_color))
                .initialColor(startColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .lightnessSliderOnly()
                .density(12)
                .setPositiveButton(getString(R.string.ok)) { _, selectedColor, _ -> setColor(selectedColor, true) }
                .setNegativeButton(getString(R.string.cancel)) { _, _ -> Unit }
                .build()
                .show()
    }

    private fun setColor(color: Int, notify: Boolean) {
        btnChooseColor.setBackgroundColor(color)
        // Storing the pick here makes the next dialog open on the last confirmed color instead of
        // the original one.
        startColor = color
        // The isInitialized check avoids an UninitializedPropertyAccessException when no host
        // assigned a callback.
        if (this::onColorChanged.isInitialized && notify) {
            onColorChanged(startColor)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(caption: String, startColor: Int) =
                ColorPickerFragment()
                        .apply {
                            arguments = Bundle().apply {
                                putString(CAPTION, caption)
                                putInt(START_COLOR, startColor)
                            }
                        }
    }
}
