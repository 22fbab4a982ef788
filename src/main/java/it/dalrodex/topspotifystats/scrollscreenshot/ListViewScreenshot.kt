package it.dalrodex.topspotifystats.scrollscreenshot

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.ListView
import java.io.File
import java.io.FileOutputStream

// Draws every row that a list's adapter shows, not only those on screen, one under another into
// one JPEG, saved where the app's FileProvider shares it
class ListViewScreenshot {
    fun saveListViewScreenshot(context: Context, listView: ListView): File {
        val adapter = listView.adapter
        val widthSpec = View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val rows = (0 until adapter.count).map { position ->
            adapter.getView(position, null, listView).apply {
                measure(widthSpec, heightSpec)
                layout(0, 0, measuredWidth, measuredHeight)
            }
        }

        val bitmap = Bitmap.createBitmap(listView.width, rows.sumOf { it.measuredHeight }, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // JPEG keeps no transparency, so the rows are drawn on white
        canvas.drawColor(Color.WHITE)
        rows.forEach { row ->
            row.draw(canvas)
            canvas.translate(0f, row.measuredHeight.toFloat())
        }

        val file = File(File(context.cacheDir, "screenshots").apply { mkdirs() }, "list.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }
}
