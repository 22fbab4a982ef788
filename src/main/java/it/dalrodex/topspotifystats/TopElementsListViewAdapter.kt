/*
 * Turns an array of TopElementItem into a list view with one title row at position 0, one logo row
 * at the last position, and the data rows in between. getCount decides how many data rows appear,
 * and getView picks the row kind by position. The setters for visibleItemsCount, the colors and
 * the font call notifyDataSetChanged, so changing them redraws the list.
 */
package it.dalrodex.topspotifystats

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

// This adapter constructs a list view that represents the items of a list of type TopElementItem.
// It can be used by different loading modes (see TopElementsActivityMode), so it is necessary
// for it to know its title and its 'time_range' items parameter (so it can show SHORT_TERM as 'Last 4 weeks' etc.).
class TopElementsListViewAdapter(private val context: Context,
                                 initialSettings: TopElementsListSettings,
                                 private val data: Array<TopElementItem>)
    : BaseAdapter() {

    /**
     * Position 0 is the header and the last position is the footer, so data index = list position
     * minus HEADER_ENTRY_COUNT.
     */
    private val HEADER_ENTRY_COUNT = 1
    private val FOOTER_ENTRY_COUNT = 1

    var title: String = initialSettings.title
    var timeRangeItems: String = initialSettings.timeRangeItems
    var loadingMode = initialSettings.loadingMode
    var layoutInflater: LayoutInflater = LayoutInflater.from(context)

    var visibleItemsCount: Int = initialSettings.visibleItemsCount
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var backgroundColor: Int? = initialSettings.backgroundColor
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var textColor: Int? = initialSettings.textColor
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var font: TopElementsTypeface = initialSettings.font
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * The last position is checked before position 0. With empty data, count is 2, so position 0
     * is the header and position 1 is the logo.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        //get item view
        if (position == count - 1)
            return getLogoView()
        else if (position == 0)
            return getHeaderView()
        else
            return getStandardView(position, convertView)
    }

    private fun getLogoView() : View {
        return layoutInflater.inflate(R.layout.row_top_element_logo, null)
    }

    private fun getHeaderView() : View {
        val header = layoutInflater.inflate(R.layout.row_top_element_title, null)
        val tvTitle = header.findViewById<TextView>(R.id.tvTitle)
        val tvSmallTitle = header.findViewById<TextView>(R.id.tvSmallTitle)

        tvTitle.text = title
        // Only the top artists and top tracks modes show a time range; any range other than
        // short_term or medium_term reads as "ever", and every other mode gets an empty subtitle.
        tvSmallTitle.text = when (loadingMode) {
            TopElementsActivityMode.TOP_ARTISTS -> when (timeRangeItems) {
                "short_term" -> context.getString(R.string.last_4_weeks)
                "medium_term" -> context.getString(R.string.last_6_months)
                else -> context.getString(R.string.ever)
            }
            TopElementsActivityMode.TOP_TRACKS -> when (timeRangeItems) {
                "short_term" -> context.getString(R.string.last_4_weeks)
                "medium_term" -> context.getString(R.string.last_6_months)
                else -> context.getString(R.string.ever)
            }
            else -> ""
        }
        return header
    }

    private fun getStandardView(_position: Int, _convertView: View?) : View {
        var position = _position
        var v = _convertView
        val holder: ViewHolder

        // Header and logo rows are inflated fresh and carry no tag, so a recycled view without a
        // ViewHolder tag is inflated again instead of being reused.
        if (v == null || v.tag !is ViewHolder) {
            v = layoutInflater.inflate(R.layout.row_top_element, null)

            holder = ViewHolder()

            holder.rowLayout = v.findViewById(R.id.rowLayout)
            holder.tvMainTitle = v.findViewById(R.id.tvMainTitle)
            holder.tvSecondTitle = v.findViewById(R.id.tvSecondTitle)
            holder.imgImage = v.findViewById(R.id.imgImage)
            holder.tvPosition = v.findViewById(R.id.tvPosition)

            v.tag = holder
        }
        else
            holder = v.tag as ViewHolder

        // Example: list position 1 reads data[0] and is labelled "#1".
        position -= HEADER_ENTRY_COUNT
        holder.tvMainTitle.text = data[position].mainTitle
        holder.tvSecondTitle.text = data[position].secondTitle
        holder.imgImage.setImageDrawable(data[position].image) //can be null!
        holder.tvPosition.text = "#" + (position + 1).toString()

        // A null color leaves the row's current background and text colors as they are.
        if (backgroundColor != null)
            holder.rowLayout.setBackgroundColor(backgroundColor!!)

        if (textColor != null) {
            holder.tvMainTitle.setTextColor(textColor!!)
            holder.tvSecondTitle.setTextColor(textColor!!)
            holder.tvPosition.setTextColor(textColor!!)
        }

        // The chosen font applies only to the main title; the second title and the position keep
        // the layout's style.
        holder.tvMainTitle.typeface = font.typeface
        holder.tvMainTitle.textSize = font.size

        return v
    }

    override fun getItem(i: Int): Any {
        return data[i]
    }

    override fun getCount(): Int {
        // Zero, or a value larger than the data, means every item is shown. Example: with 50
        // items, 10 gives 12 rows and 0 gives 52.
        if (visibleItemsCount == 0 || visibleItemsCount > data.size)
            return data.size + HEADER_ENTRY_COUNT + FOOTER_ENTRY_COUNT
        else
            return visibleItemsCount + HEADER_ENTRY_COUNT + FOOTER_ENTRY_COUNT
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    /**
     * Caches the row's child views in the view tag so that recycled rows skip findViewById.
     */
    class ViewHolder {
        lateinit var rowLayout: LinearLayout
        lateinit var tvMainTitle: TextView
        lateinit var tvSecondTitle: TextView
        lateinit var imgImage: ImageView
        lateinit var tvPosition: TextView
    }
}
