/*
 * Builds the typeface settings panel by loading the available typefaces and embedding a
 * TypefacePickerFragment in the child fragment manager. When the picker reports a name, the
 * matching TopElementsTypeface is looked up and passed to the activity-scoped view model. The
 * picker always starts on the default typeface's name.
 */
package it.dalrodex.topspotifystats.components

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import it.dalrodex.topspotifystats.R
import it.dalrodex.topspotifystats.TopElementsTypeface
import it.dalrodex.topspotifystats.TopElementsViewModel
import it.dalrodex.topspotifystats.Typefaces

class EditListTypefaceFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance() = EditListTypefaceFragment()
    }

    private lateinit var viewModel: TopElementsViewModel
    private lateinit var typefaces: Array<TopElementsTypeface>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_edit_list_typeface, container, false)

        viewModel = ViewModelProvider(requireActivity()).get(TopElementsViewModel::class.java)
        // The list must be loaded before the picker callback can search it; `context!!` throws if
        // the fragment is not attached.
        typefaces = Typefaces.getTypefaces(context!!)

        val typefacePicker = TypefacePickerFragment.newInstance(Typefaces.getDefaultTypeface().name)
        // The callback matches by name, and the `!!` throws if the reported name is not among the
        // loaded typefaces.
        typefacePicker.onTypefaceChanged = {
            val selectedTypeface = typefaces.find { typeface -> typeface.name == it }!!
            viewModel.setTypeface(selectedTypeface)
        }

        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.typefacePicker, typefacePicker)
        transaction.commit()

        return view
    }
}
