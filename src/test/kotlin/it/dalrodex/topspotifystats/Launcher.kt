/*
 * Builds the activity named by the launch intent, then idles the main looper so posted work
 * settles. It prints the action bar title and a depth-first tree of the content view. Each line
 * gives a view's class, its resource entry name if it has one, its text for text views, and a
 * marker when it is not visible; each level of children is indented two more spaces.
 */
package it.dalrodex.topspotifystats

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start command's host part, not a test: starts the manifest's launcher activity as Android
 * would, against the Spotify stand-in, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun launch() {
        resetApp()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("== ${type.simpleName}: ${(activity as? AppCompatActivity)?.supportActionBar?.title}")
        print(activity.findViewById<View>(android.R.id.content), "")
    }

    private fun print(view: View, indent: String) {
        // Views without an id have a negative id, so only positive ids are looked up. A generated
        // id that names no resource throws, and runCatching turns that into no name.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val shown = if (view.visibility == View.VISIBLE) "" else " (not shown)"
        println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text$shown")
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), "$indent  ") }
    }
}
