/*
 * Builds a screen with two color pickers, one for text color and one for background color. Each
 * picker starts from the value in TopElementsViewModel and writes confirmed picks back through the
 * view model's setters. The view model comes from the activity, so any fragment of that activity
 * that asks for it gets the same instance.
 */
package it.dalrodex.topspotifystats.components

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import it.dalrodex.topspotifystats.R
import it.dalrodex.topspotifystats.TopElementsViewModel

class EditListColorFragment : Fragment() {
    private lateinit var viewModel: TopElementsViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val myView = inflater.inflate(R.layout.fragment_edit_list_color, container, false)

        // Scoping to requireActivity() rather than this fragment keeps the colors in the
        // activity's view model instead of one tied to this fragment.
        viewModel = ViewModelProvider(requireActivity()).get(TopElementsViewModel::class.java)

        // The view model may not hold a color yet, so white is the fallback.
        val textColor = viewModel.textColor.value ?: Color.WHITE
        val textColorCaption = getString(R.string.text_color)
        val textColorPickerFragment = ColorPickerFragment.newInstance(textColorCaption, textColor)
        // The callback is assigned before the transaction, so it is already set when the user
        // first confirms a color.
        textColorPickerFragment.onColorChanged = {
            viewModel.setTextColor(it)
        }
        val backgroundColor = viewModel.backgroundColor.value ?: Color.WHITE
        val backgroundColorCaption = getString(R.string.background_color)
        val backgroundColorPickerFragment = ColorPickerFragment.newInstance(backgroundColorCaption, backgroundColor)
        backgroundColorPickerFragment.onColorChanged = {
            viewModel.setBackgroundColor(it)
        }
        // The pickers' containers lie in this fragment's view, so its own child manager holds them.
        val fragmentTransaction = childFragmentManager.beginTransaction()
        // replace removes any fragment already in the container, so each new view gets fresh
        // pickers.
        fragmentTransaction.replace(R.id.textColorPicker, textColorPickerFragment)
        fragmentTransaction.replace(R.id.backgroundColorPicker, backgroundColorPickerFragment)
        // commit is asynchronous, so the pickers attach after this method returns.
        fragmentTransaction.commit()

        return myView
    }

    companion object {
        @JvmStatic
        fun newInstance() = EditListColorFragment()
    }
}
