package it.dalrodex.topspotifystats

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ListView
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
        shadowOf(list).clickMenuItem(R.id.btnShare)
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        return list to ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun answer(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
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
        val rowsHeight = (0 until rvList.adapter.count).sumOf {
            list.row(it).apply {
                measure(View.MeasureSpec.makeMeasureSpec(rvList.width, View.MeasureSpec.EXACTLY), 0)
            }.measuredHeight
        }
        val file = File(list.cacheDir, "screenshots/list.jpg")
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

    @Test
    fun noAdsOpensTheStorePage() {
        val list = openList(1)
        shadowOf(list).clickMenuItem(R.id.btnNoAds)
        assertEquals("market://details?id=it.dalrodex.topspotifystats.pro", nextStarted()!!.dataString)
    }
}
