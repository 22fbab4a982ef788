/*
 * Builds the settings panel for the top-items list, with time-range chips and an embedded number
 * picker, bound to the TopElementsViewModel shared across the host activity. On creation it reads
 * the view model's current values to pre-check one chip and seed the picker. It then observes
 * LiveData to show or hide the time-range row and to keep the picker's value and maximum in sync.
 * User choices flow back through setTimeRangeItems and setVisibleItemsCount.
 */
package it.dalrodex.topspotifystats.components

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import it.dalrodex.topspotifystats.R
import it.dalrodex.topspotifystats.TopElementsViewModel

class EditListItemsFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance() = EditListItemsFragment()
    }

    private lateinit var viewModel: TopElementsViewModel
    private lateinit var numberPicker: NumberPickerFragment

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_edit_list_items, container, false)

        viewModel = ViewModelProvider(requireActivity()).get(TopElementsViewModel::class.java)

        val timeRangeLayout = view.findViewById<LinearLayout>(R.id.layoutTimeRange)
        val timeRangeChips = view.findViewById<ChipGroup>(R.id.chipGroup)
        val shortTermChip = view.findViewById<Chip>(R.id.chipShortTerm)
        val mediumTermChip = view.findViewById<Chip>(R.id.chipMediumTerm)
        val longTermChip = view.findViewById<Chip>(R.id.chipLongTerm)

        // The `!!` throws if no time range has been set yet; a value other than these three
        // strings leaves every chip unchecked.
        when (viewModel.timeRangeItems.value!!) {
            "short_term" -> shortTermChip.isChecked = true
            "medium_term" -> mediumTermChip.isChecked = true
            "long_term" -> longTermChip.isChecked = true
        }

        viewModel.isVisibleTimeRange.observe(viewLifecycleOwner, Observer<Boolean> {
            timeRangeLayout.visibility = if (it) View.VISIBLE else View.GONE
        })

        viewModel.visibleItemsCount.observe(viewLifecycleOwner, Observer<Int> {
            // The guard skips updates when numberPicker was never created, which happens when
            // fragmentManager was null.
            if (this::numberPicker.isInitialized && it != null) {
                numberPicker.value = it
            }
        })

        viewModel.maxVisibleItemsCount.observe(viewLifecycleOwner, Observer<Int> {
            if (this::numberPicker.isInitialized && it != null) {
                numberPicker.setMaxValue(it)
            }
        })

        // If the selection is cleared, checkedId matches no branch and the view model keeps its
        // previous range.
        timeRangeChips.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.chipShortTerm -> viewModel.setTimeRangeItems("short_term")
                R.id.chipMediumTerm -> viewModel.setTimeRangeItems("medium_term")
                R.id.chipLongTerm -> viewModel.setTimeRangeItems("long_term")
            }
        }

        // The picker is attached through this fragment's own manager, not childFragmentManager,
        // into a container inside this layout.
        val fragmentManager = fragmentManager
        if (fragmentManager != null) {
            // The picker is seeded with the minimum, the current maximum and the current count;
            // either `!!` throws if that LiveData is still empty.
            numberPicker = NumberPickerFragment.newInstance(
                viewModel.minVisibleItemsCount,
                viewModel.maxVisibleItemsCount.value!!,
                viewModel.visibleItemsCount.value!!
            )
            numberPicker.onValueChanged = {
                viewModel.setVisibleItemsCount(it)
            }

            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.fragmentNumberOfItems, numberPicker)
            // commit() is asynchronous, so the picker is attached later rather than inside this
            // call.
            transaction.commit()
        }

        return view
    }
}
