package it.dalrodex.topspotifystats.components

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.fragment.app.Fragment
import it.dalrodex.topspotifystats.R
import it.dalrodex.topspotifystats.TopElementsTypeface
import it.dalrodex.topspotifystats.Typefaces
import android.graphics.BitmapFactory

private const val TypefacePickerFragment_START_TYPEFACE_NAME = "START_TYPEFACE_NAME"

class TypefacePickerFragment : Fragment() {

   companion object {
      /**
       * Use this factory method to create a new instance of
       * this fragment using the provided parameters.
       * @param startTypefaceName if exists, it specifies the name of
       * [TopElementsTypeface] that shall be selected when the fragment starts.
       * @return A new instance of fragment TypefacePickerFragment.
       */
      @JvmStatic
      fun newInstance(startTypefaceName: String): TypefacePickerFragment {
         return TypefacePickerFragment().apply {
            arguments = Bundle().apply {
               putString(TypefacePickerFragment_START_TYPEFACE_NAME, startTypefaceName)
            }
         }
      }
   }

   private lateinit var typefaces: Array<TopElementsTypeface>
   private lateinit var imgPreview: ImageView
   private var ix: Int = 0
   
   /**
    * The method assigned to this property will be invoked each time
    * a [TopElementsTypeface] is selected.
    * The [String] parameter passed in input is the name of
    * selected [TopElementsTypeface]. The method returns a [Unit].
    */
   lateinit var onTypefaceChanged: (typefaceName: String) -> Unit

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      // Throws if the fragment is not attached to a context.
      typefaces = Typefaces.getTypefaces(context!!)
      arguments?.let {
         val startupVal = it.getString(TypefacePickerFragment_START_TYPEFACE_NAME)
         ix = typefaces.indexOfFirst { tf -> tf.name == startupVal }
         // An unknown or missing name gives -1, so the first typeface is selected. The typefaces
         // array must not be empty, because typefaces[ix] is read directly.
         if (ix < 0) ix = 0
      }
   }

   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
      val view = inflater.inflate(R.layout.fragment_typeface_picker, container, false)

      imgPreview = view.findViewById(R.id.imgPreview)
      view.findViewById<Button>(R.id.btnPrevious).setOnClickListener {
         ix -= 1
         // Wraps around. With 3 typefaces, going back from 0 gives 2, and going forward from 2
         // gives 0.
         if (ix < 0) ix = typefaces.size - 1
         // ix is already updated, but the preview changes only when the animation ends. The
         // listener is called before the new image is shown.
         startSwipeAnimationImagePreview(-1)
         notifyOnTypefaceChanged()
      }
      view.findViewById<Button>(R.id.btnNext).setOnClickListener {
         ix += 1
         if (ix > typefaces.size - 1) ix = 0
         startSwipeAnimationImagePreview(1)
         notifyOnTypefaceChanged()
      }

      // Shows the starting typeface without animation and without calling the listener.
      this.updateImagePreview()
      return view
   }

   private fun startSwipeAnimationImagePreview(direction: Int) {
      // Slides the image by its full width, left for -1 and right for 1. The width is 0 until the
      // view is laid out.
      val animation = TranslateAnimation(
         0f, imgPreview.width * direction.toFloat(),
         0f, 0f
      )
      animation.duration = 400
      // The view snaps back to its place when the animation ends, and the new preview is set
      // there.
      animation.fillAfter = false
      animation.setAnimationListener(object : Animation.AnimationListener {
         override fun onAnimationRepeat(animation: Animation?) { }
         override fun onAnimationStart(animation: Animation?) { }
         override fun onAnimationEnd(animation: Animation?) { updateImagePreview() }
      })
      imgPreview.startAnimation(animation)
   }

   private fun updateImagePreview() {
      val previewBitmap = BitmapFactory.decodeResource(resources, typefaces[ix].previewResId)
      val roundDrawable = RoundedBitmapDrawableFactory.create(resources, previewBitmap)
      // The radius is in pixels and does not scale with screen density.
      roundDrawable.cornerRadius = 100f
      imgPreview.setImageDrawable(roundDrawable)
   }

   private fun notifyOnTypefaceChanged() {
      if (this::onTypefaceChanged.isInitialized) onTypefaceChanged(typefaces[ix].name)
   }

}
