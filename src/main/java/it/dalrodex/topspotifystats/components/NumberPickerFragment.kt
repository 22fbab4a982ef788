package it.dalrodex.topspotifystats.components

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import it.dalrodex.topspotifystats.R

private const val NumberPickerFragment_MIN_VALUE = "MIN_VALUE"
private const val NumberPickerFragment_MAX_VALUE = "MAX_VALUE"
private const val NumberPickerFragment_START_VALUE = "START_VALUE"

class NumberPickerFragment : Fragment() {

   companion object {
      /**
       * Use this factory method to create a new instance of
       * this fragment using the provided parameters.
       * @return A new instance of fragment NumberPickerFragment.
       */
      @JvmStatic
      fun newInstance(minValue: Int, maxValue: Int, startValue: Int): NumberPickerFragment {
         val fragment = NumberPickerFragment()
         val args = Bundle()
         args.putInt(NumberPickerFragment_MIN_VALUE, minValue)
         args.putInt(NumberPickerFragment_MAX_VALUE, maxValue)
         args.putInt(NumberPickerFragment_START_VALUE, startValue)
         fragment.arguments = args
         return fragment
      }
   }

   private var minValue = 1
   private var maxValue = 10
   private var startValue = 5
   private lateinit var teNumber: EditText

   /**
    * The method assigned to this property will be invoked each time
    * the value of NumberField will be changed.
    * The [Int] parameter passed in input is the value assigned to
    * NumberField. The method returns a [Unit].
    */
   lateinit var onValueChanged: (nextValue: Int) -> Unit

   var value: Int
      get() {
         // Returns 0 until the view exists, and while the field is empty or holds no number.
         return if (this::teNumber.isInitialized) teNumber.text.toString().toIntOrNull() ?: 0 else 0
      }
      set(value) {
         if (this::teNumber.isInitialized) {
            // Before the view exists this setter does nothing. Setting the value it already has
            // neither rewrites the text nor notifies the listener.
            if (value != this.value) {
               teNumber.setText(value.toString())
               notifyOnValueChanged(value)
            }
         }
      }

   fun setMaxValue(maxValue: Int) {
      this.maxValue = maxValue
      // Keeps minValue <= maxValue. The current value is then clamped, and the setter reports that
      // change to the listener.
      if (this.minValue > maxValue) this.minValue = maxValue
      if (this.value > maxValue) this.value = maxValue
   }

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      arguments?.let {
         // getInt gives 0 for a missing key. The defaults 1, 10 and 5 survive only when no
         // arguments were set.
         minValue = it.getInt(NumberPickerFragment_MIN_VALUE)
         maxValue = it.getInt(NumberPickerFragment_MAX_VALUE)
         startValue = it.getInt(NumberPickerFragment_START_VALUE)
      }
   }

   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                             savedInstanceState: Bundle?): View? {
      val view = inflater.inflate(R.layout.fragment_number_picker, container, false)
      teNumber = view.findViewById(R.id.teNumber)
      // Writes the text directly, so the listener is not told about the initial value. startValue
      // is not clamped to the range.
      teNumber.setText(startValue.toString())
      view.findViewById<Button>(R.id.btnDecrease).setOnClickListener {
         val num = this.value - 1
         // Clamps at minValue. With min 1 and value 1, num is 0, so the value stays 1 and no
         // notification fires.
         this.value = if (num < minValue) minValue else num
      }
      view.findViewById<Button>(R.id.btnIncrease).setOnClickListener {
         val num = this.value + 1
         this.value = if (num > maxValue) maxValue else num
      }
      return view
   }

   private fun notifyOnValueChanged(newValue: Int) {
      if (this::onValueChanged.isInitialized) onValueChanged(newValue)
   }

}
