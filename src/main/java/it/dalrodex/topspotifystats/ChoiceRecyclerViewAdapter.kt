/*
 * Binds a fixed array of ChoiceItem rows into RecyclerView rows showing a title, description and
 * icon. Each view holder receives the adapter's click callback when it is bound and reports the
 * tapped position back through it.
 */
package it.dalrodex.topspotifystats

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class ChoiceRecyclerViewAdapter(context: Context, private val data: Array<ChoiceItem>, private val onItemSelect: (Int) -> Unit) : RecyclerView.Adapter<ChoiceRecyclerViewAdapter.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.row_choice, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The row count follows the array length, so rows map one-to-one to array indexes.
        return data.count()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data.elementAt(position)
        // The same callback is passed on every bind, so a recycled holder always reports to this
        // adapter.
        holder.setData(item.title, item.description, item.imageId, onItemSelect)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Assigned by setData on each bind. Reading it before the first bind throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var onItemSelect: (Int) -> Unit

        init {
            itemView.setOnClickListener {
                // adapterPosition is read when the click happens, so the index reflects the row's
                // current place rather than one captured at creation.
                onItemSelect(adapterPosition)
            }
        }

        private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        private val tvDescription: TextView = itemView.findViewById(R.id.tvDescription)
        private val imgImage: ImageView = itemView.findViewById(R.id.imgImage)

        fun setData(title: String, description: String, imageId: Int, onItemSelect: (Int) -> Unit) {
            tvTitle.text = title
            tvDescription.text = description
            imgImage.setImageResource(imageId)
            this.onItemSelect = onItemSelect
        }
    }

}
