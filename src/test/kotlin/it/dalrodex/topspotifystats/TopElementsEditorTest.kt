/*
 * Works the editor tabs of the top tracks list, or of a saved list where the time range must stay
 * hidden, and reads the results through the adapter's rows. openTab switches the ViewPager without
 * animation and idles the main looper, so the new page's fragment exists before buttons on it are
 * searched. Row counts are the number of items plus 2, for the header and logo rows.
 */
package it.dalrodex.topspotifystats

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.flask.colorpicker.ColorPickerView
import com.google.android.material.chip.Chip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** The list editor under the list: time range, number of items, colours, typeface, collapse. */
@RunWith(RobolectricTestRunner::class)
class TopElementsEditorTest {
    @Before
    fun setUp() = resetApp()

    private fun TopElementsActivity.openTab(tab: Int) {
        findViewById<ViewPager>(R.id.viewPager).setCurrentItem(tab, false)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun timeRangeChipRefetchesTheListAndItsSubtitle() {
        val list = openList(1)
        list.findViewById<Chip>(R.id.chipShortTerm).performClick()
        // The chip refetches the short-term list, and the header subtitle changes only after that
        // request, so the test waits for it.
        waitFor { list.row(0).text(R.id.tvSmallTitle) == "Last 4 weeks" }
        assertEquals("First Rays", list.row(1).text(R.id.tvMainTitle))
        assertEquals(4 + 2, list.rowCount())
    }

    @Test
    fun timeRangeIsHiddenForSavedLists() {
        assertEquals(View.GONE, openList(2).findViewById<View>(R.id.layoutTimeRange).visibility)
    }

    @Test
    fun numberOfItemsStaysBetweenOneAndTheItemsLoaded() {
        val list = openList(1)
        // The number starts at 8, and increase still leaves 8 items, so 8 is the most that loaded.
        // Nine decreases in all, from 8, stop at 1, not below.
        assertEquals("8", list.findViewById<EditText>(R.id.teNumber).text.toString())
        list.clickButton(R.string.increase)
        assertEquals(8 + 2, list.rowCount())
        list.clickButton(R.string.decrease)
        assertEquals(7 + 2, list.rowCount())
        repeat(8) { list.clickButton(R.string.decrease) }
        assertEquals(1 + 2, list.rowCount())
        val number = list.findViewById<EditText>(R.id.teNumber)
        // An empty field does not stop the button: after increase the field shows 1, the lowest
        // count.
        number.setText("")
        list.clickButton(R.string.increase)
        assertEquals("1", number.text.toString())
    }

    @Test
    fun itemsPageLeavesNoObserverOnceItsViewIsGone() {
        val list = openList(1)
        list.openTab(2)
        // With the default offscreen limit of one page, moving from tab 0 to tab 2 destroys the
        // items page's view, and its observer on isVisibleTimeRange must go with it.
        assertFalse(ViewModelProvider(list).get(TopElementsViewModel::class.java).isVisibleTimeRange.hasObservers())
    }

    /** Opens the picker in that container, clicks the swatch of that hue index and confirms. */
    private fun TopElementsActivity.pickColour(containerId: Int, swatch: Int): Int {
        findViewById<View>(containerId).find(Button::class.java).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val picker = dialog.window!!.decorView.find(ColorPickerView::class.java)
        (picker.getChildAt(0) as LinearLayout).getChildAt(swatch).performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return picker.selectedColor
    }

    @Test
    fun pickedColoursRecolourTheRows() {
        val list = openList(1)
        list.openTab(1)
        val textColour = list.pickColour(R.id.textColorPicker, 4)
        val backgroundColour = list.pickColour(R.id.backgroundColorPicker, 8)
        assertEquals(Color.GREEN, textColour)
        assertEquals(Color.BLUE, backgroundColour)
        val row = list.row(1)
        assertEquals(textColour, row.findViewById<TextView>(R.id.tvMainTitle).currentTextColor)
        // The row's background must be a ColorDrawable; any other drawable fails the cast.
        assertEquals(backgroundColour, (row.findViewById<View>(R.id.rowLayout).background as ColorDrawable).color)
    }

    @Test
    fun typefacePickerWrapsAndStylesTheTitles() {
        val list = openList(1)
        list.openTab(2)
        val typefaces = Typefaces.getTypefaces(list)
        // next moves from typeface 0 to 1, so the title must use exactly that Typeface object at
        // 28 px.
        list.clickButton(R.string.next)
        var title = list.row(1).findViewById<TextView>(R.id.tvMainTitle)
        assertSame(typefaces[1].typeface, title.typeface)
        assertEquals(28f, title.textSize)

        // Two steps back from 1 pass 0 and wrap to the last typeface, whose own size is then
        // expected.
        list.clickButton(R.string.previous)
        list.clickButton(R.string.previous)
        title = list.row(1).findViewById(R.id.tvMainTitle)
        assertSame(typefaces.last().typeface, title.typeface)
        assertEquals(typefaces.last().size, title.textSize)
    }

    @Test
    fun collapseButtonHidesTheEditorAndTurnsItsIcon() {
        val list = openList(2)
        val button = list.findViewById<ImageButton>(R.id.btnCollapse)
        val pager = list.findViewById<View>(R.id.layoutPager)
        button.performClick()
        // The collapse animates, so a second of looper time runs before visibility and icon are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, pager.visibility)
        assertEquals(R.drawable.ic_circle_up, shadowOf(button.drawable).createdFromResId)
        button.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, pager.visibility)
        assertEquals(R.drawable.ic_circle_down, shadowOf(button.drawable).createdFromResId)
    }
}
