/*
 * Covers the share and no-ads menu actions of the top tracks list. share fires the menu action and
 * waits for the hashtag dialog; by then the JPEG of every row is already in the cache, so its size
 * can be checked against the rows measured the same way. A yes answer must put the hashtags on the
 * clipboard, and a no must leave it empty. Both answers end in a chooser whose stream is a content
 * URI of the app's FileProvider.
 */
package it.dalrodex.topspotifystats

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.Menu
import android.view.View
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    @Before
    fun setUp() = resetApp()

    /** Opens top tracks, taps share and waits for the hashtag question. */
    private fun share(): Pair<TopElementsActivity, AlertDialog> {
        val list = openList(1)
        list.menu().performIdentifierAction(R.id.btnShare, 0)
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        return list to ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun answer(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        // Clicks post work to the main looper; idling it lets the clipboard and chooser steps run
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertChooserWithProviderUri() {
        val chooser = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals("it.dalrodex.topspotifystats.pro.provider", uri.authority)
    }

    @Test
    fun shareSavesAllRowsAndCopiesTheHashtagsOnYes() {
        val (list, dialog) = share()
        val rvList = list.findViewById<ListView>(R.id.rvList)
        // Each row is measured as ListViewScreenshot does, with an exact width and an unspecified
        // height (spec 0). The picture's height must be the sum over all rows, not only those on
        // screen.
        val rowsHeight = (0 until rvList.adapter.count).sumOf {
            list.row(it).apply {
                measure(View.MeasureSpec.makeMeasureSpec(rvList.width, View.MeasureSpec.EXACTLY), 0)
            }.measuredHeight
        }
        val file = File(list.cacheDir, "screenshots/list.jpg")
        // The file must start with the JPEG start-of-image marker.
        assertEquals(listOf(0xFF, 0xD8, 0xFF), file.readBytes().take(3).map { it.toInt() and 0xFF })
        val picture = BitmapFactory.decodeFile(file.path)
        assertEquals(rvList.width, picture.width)
        assertEquals(rowsHeight, picture.height)

        answer(dialog, AlertDialog.BUTTON_POSITIVE)
        val clipboard = list.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("#topstatsforspotify #spotifyplaylist #spotify #spotifymusic #spotifyartist #topof",
            clipboard.primaryClip!!.getItemAt(0).text)
        assertChooserWithProviderUri()
    }

    @Test
    fun noThanksSharesWithoutCopying() {
        val (list, dialog) = share()
        answer(dialog, AlertDialog.BUTTON_NEGATIVE)
        assertFalse((list.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).hasPrimaryClip())
        assertChooserWithProviderUri()
    }

    /** The action bar's menu, as the user sees it. */
    private fun TopElementsActivity.menu(): Menu = window.decorView.find(Toolbar::class.java).menu

    @Test
    fun noAdsOpensTheStoreAppOrElseItsWebPage() {
        val list = openList(1)
        assertEquals(BuildConfig.ADS_ENABLED, list.menu().findItem(R.id.btnNoAds).isVisible)
        list.menu().performIdentifierAction(R.id.btnNoAds, 0)
        // Without checkActivities every started intent is recorded, so the first tap records the
        // market URI.
        assertEquals("market://details?id=it.dalrodex.topspotifystats.pro", nextStarted()!!.dataString)

        val web = "https://play.google.com/store/apps/details?id=it.dalrodex.topspotifystats.pro"
        // With checkActivities on, an intent that no activity resolves cannot start. Only the web
        // URL gets a resolver here, so the second tap must fall back to the store's web page.
        shadowOf(list.application).checkActivities(true)
        shadowOf(list.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        list.menu().performIdentifierAction(R.id.btnNoAds, 0)
        assertEquals(web, nextStarted()!!.dataString)
    }
}
