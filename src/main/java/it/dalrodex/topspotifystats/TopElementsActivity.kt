/*
 * Shows one ranked list of tracks, artists or albums, chosen by an integer mode in the launching
 * intent, and lets the user share a screenshot of it. onCreate wires the views, the ViewModel
 * observers and the mode, then getData asks the client for the list. Each show*List callback maps
 * the results to TopElementItem on a worker thread, downloads thumbnails through completeData, and
 * passes the array to loadData on the UI thread, which rebuilds the adapter. Style values live in
 * TopElementsViewModel and observers push them into the adapter once it exists, while a change of
 * time range reloads the list. Sharing may show an interstitial ad first, then the hashtag dialog,
 * then a send chooser.
 */
package it.dalrodex.topspotifystats

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.tabs.TabLayout
import it.dalrodex.topspotifystats.scrollscreenshot.ListViewScreenshot
import it.dalrodex.topspotifystats.spotifyClient.spotifyApi.SpotifyAlbum
import it.dalrodex.topspotifystats.spotifyClient.spotifyApi.SpotifyArtist
import it.dalrodex.topspotifystats.spotifyClient.spotifyApi.SpotifyTrack
import java.io.InputStream
import java.net.URL
import java.text.NumberFormat

class TopElementsActivity : AppCompatActivity() {

    /**
     * Holds one of the TopElementsActivityMode constants. It is set in onCreate before the first
     * getData, which switches on it.
     */
    private var loadingMode: Int = 0
    private var loadingModeTitle: String = ""
    /**
     * Assigned only by loadData, with the same array the adapter shows.
     */
    private lateinit var data : Array<TopElementItem>
    private lateinit var rvList : ListView
    private lateinit var viewPager : ViewPager
    private lateinit var btnExpandCollapse : ImageButton
    private lateinit var waitingUI: LinearLayout
    /**
     * Recreated on every loadData. Observers check isInitialized because LiveData can deliver
     * values before the first list arrives.
     */
    private lateinit var adapter: TopElementsListViewAdapter
    private lateinit var viewModel : TopElementsViewModel
    /**
     * Both menu items are assigned only when onCreateOptionsMenu receives a non-null menu.
     */
    private lateinit var shareButton : MenuItem
    private lateinit var noAdsButton : MenuItem

    /**
     * Extra keys a caller puts on the Intent to pick the list mode and its title. LOG_KEY tags log
     * output.
     */
    object IntentParams {
        const val LOG_KEY = "TopElementsActivity"

        const val MODE_PARAM = "TopElementsActivity.MODE_PARAM"
        const val MODE_TITLE_PARAM = "TopElementsActivity.MODE_TITLE_PARAM"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top_elements)

        // The banner loads only when ads are enabled, and is otherwise removed from layout with
        // GONE.
        if(Shared.areAdsEnabled()) {
            val adRequest = AdRequest.Builder().build()
            findViewById<AdView>(R.id.adView).loadAd(adRequest)
        } else {
            findViewById<AdView>(R.id.adView).visibility = View.GONE
        }

        createViewModel()

        rvList = findViewById(R.id.rvList)
        viewPager = findViewById(R.id.viewPager)
        viewPager.adapter = TopElementsTabPagerAdapter(this, this.supportFragmentManager)

        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.setupWithViewPager(viewPager)

        val layoutPager = findViewById<LinearLayout>(R.id.layoutPager)
        btnExpandCollapse = findViewById(R.id.btnCollapse)
        // Toggles the bottom pager panel with a slide animation.
        btnExpandCollapse.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(layoutPager.visibility == View.GONE) {
                    layoutPager.visibility = View.VISIBLE

                    setExpandCollapseButtonIcon()

                    // The panel is made visible before sliding back to 0 so the motion can be
                    // seen. setListener(null) clears the listener left by a previous collapse,
                    // which would otherwise hide the panel again when this animation ends.
                    layoutPager.animate().translationY(0F).setListener(null)
                } else {
                    // Collapsing slides the panel down by its own height. It becomes GONE, and the
                    // icon is refreshed, only when the animation ends, since the icon is chosen
                    // from the current visibility.
                    layoutPager.animate()
                        .translationY(layoutPager.height.toFloat())
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                layoutPager.visibility = View.GONE

                                setExpandCollapseButtonIcon()
                            }
                        })
                }
            }
        })
        // Sets the starting icon from the panel's initial visibility in the layout.
        setExpandCollapseButtonIcon()

        waitingUI = findViewById(R.id.waitingLayout)
        // The list stays visible and the spinner hidden until a fetch starts.
        hideWaitUI()

        // With no extra, the mode defaults to top tracks.
        loadingMode = intent.getIntExtra(IntentParams.MODE_PARAM, TopElementsActivityMode.TOP_TRACKS)
        // If the extra is absent, toString on the null result gives the text "null".
        loadingModeTitle = intent.getStringExtra(IntentParams.MODE_TITLE_PARAM).toString()
        viewModel.setMode(loadingMode)

        getData()
    }

    /**
     * Reads the panel's visibility each time: an up arrow when hidden (a tap expands it), a down
     * arrow when shown.
     */
    fun setExpandCollapseButtonIcon() {
        if(findViewById<LinearLayout>(R.id.layoutPager).visibility == View.GONE) {
            btnExpandCollapse.setImageResource(R.drawable.ic_circle_up)
        } else {
            btnExpandCollapse.setImageResource(R.drawable.ic_circle_down)
        }
    }

    /**
     * The no-ads item appears only while ads are enabled. Returning true makes the menu display.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.top_elements_menu, menu)

        if(menu!=null) {
            shareButton = menu.findItem(R.id.btnShare)
            noAdsButton = menu.findItem(R.id.btnNoAds)
            noAdsButton.isVisible = Shared.areAdsEnabled()
        }

        return true
    }

    /**
     * Share and no-ads are consumed here; any other item goes to the superclass, whose result is
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var isHandled = true

        when(item.itemId) {
            R.id.btnShare -> {
                takeScreenshot()
            }

            R.id.btnNoAds -> {
                gotoStore()
            }

            else ->
                isHandled = super.onOptionsItemSelected(item)
        }
        return isHandled
    }

    /**
     * Observers are bound to this activity's lifecycle. Each value also stays in the ViewModel, so
     * loadData reads it when building a new adapter.
     */
    private fun createViewModel() {
        viewModel = ViewModelProvider(this).get(TopElementsViewModel::class.java)

        viewModel.visibleItemsCount.observe(this, object : Observer<Int?> {
            override fun onChanged(t: Int?) {
                if(this@TopElementsActivity::adapter.isInitialized)
                    adapter.visibleItemsCount = t!!
            }
        })

        viewModel.backgroundColor.observe(this, object : Observer<Int?> {
            override fun onChanged(t: Int?) {
                if(this@TopElementsActivity::adapter.isInitialized)
                    adapter.backgroundColor = t
            }
        })

        viewModel.textColor.observe(this, object : Observer<Int?> {
            override fun onChanged(t: Int?) {
                if(this@TopElementsActivity::adapter.isInitialized)
                    adapter.textColor = t
            }
        })

        viewModel.typeface.observe(this, object : Observer<TopElementsTypeface> {
            override fun onChanged(t: TopElementsTypeface?) {
                if(this@TopElementsActivity::adapter.isInitialized)
                    adapter.font = t!!
            }
        })

        // Any time-range change refetches the current mode, including the loved and recently
        // played modes, whose requests do not take a range.
        viewModel.timeRangeItems.observe(this, object : Observer<String?> {
            override fun onChanged(t: String?) {
                getData()
            }
        })
    }

    private fun getData() {
        // The five modes map to the five list kinds. Any other value loads nothing and leaves the
        // list empty.
        when(loadingMode) {
            TopElementsActivityMode.TOP_TRACKS -> getTopTracks()
            TopElementsActivityMode.TOP_ARTISTS -> getTopArtists()
            TopElementsActivityMode.LOVED_ALBUMS -> getLovedAlbums()
            TopElementsActivityMode.LOVED_TRACKS -> getLovedTracks()
            TopElementsActivityMode.RECENTLY_PLAYED_TRACKS -> getRecentlyPlayedTracks()
        }
    }

    /**
     * The non-null assertion requires the ViewModel to hold a time range before the first fetch.
     */
    private fun getTopTracks() {
        Shared.getSpotifyClient(this)
            .getTopTracks(viewModel.timeRangeItems.value!!) { result -> showTrackList(result.items) }
    }

    private fun getTopArtists() {
        Shared.getSpotifyClient(this)
            .getTopArtists(viewModel.timeRangeItems.value!!) { result -> showArtistList(result.items) }
    }

    /**
     * Loved and recently played results wrap each track or album in an item, and the map unwraps
     * it.
     */
    private fun getLovedTracks() {
        Shared.getSpotifyClient(this)
            .getLovedTracks{ result -> showTrackList(result.items.map{item -> item.track}) }
    }

    private fun getLovedAlbums() {
        Shared.getSpotifyClient(this)
            .getLovedAlbums { result -> showAlbumList(result.items.map{item -> item.album}) }
    }

    private fun getRecentlyPlayedTracks() {
        Shared.getSpotifyClient(this)
            .getRecentlyPlayedTracks { result -> showTrackList(result.items.map{item -> item.track}) }
    }

    /**
     * Thumbnails are downloaded by blocking network calls, which Android forbids on the main
     * thread. So mapping and downloads run on a new Thread, and only the view updates return
     * through runOnUiThread.
     */
    private fun showArtistList(artists : List<SpotifyArtist>) {
        showWaitUI()

        Thread(object : Runnable {
            override fun run() {
                val nf : NumberFormat = NumberFormat.getInstance()
                // The smallest image by width becomes the thumbnail: widths 640, 300 and 64 pick
                // 64. Here width is not asserted, so an image with a null width sorts first. The
                // follower count is formatted for the default locale, for example 1234567 as
                // "1,234,567" in a US locale.
                val newData = artists.map { it ->
                    val smallestImage = it.images
                        .sortedBy { i -> i.width }
                        .firstOrNull()

                    TopElementItem(smallestImage?.let{it.url!!}, it.name!!, getString(R.string.followers) + ": " + nf.format(it.followers.total))
                }

                completeData(newData)

                runOnUiThread(object : Runnable {
                    override fun run() {
                        loadData(newData.toTypedArray())
                        hideWaitUI()
                    }
                })
            }
        }).start()
    }

    private fun showTrackList(tracks : List<SpotifyTrack>) {
        showWaitUI()

        Thread(object : Runnable {
            override fun run() {
                // Same flow as the artist list, but the thumbnail comes from the track's album.
                // The subtitle is the first artist's name, or an empty string when there are none.
                val newData = tracks.map { it ->
                    val smallestImage = it.album.images
                        .sortedBy{ i -> i.width!! }
                        .firstOrNull()

                    TopElementItem(smallestImage?.let{it.url!!}, it.name!!, if(it.artists.count() > 0) it.artists[0].name!! else "")
                }

                completeData(newData)

                runOnUiThread(object : Runnable {
                    override fun run() {
                        loadData(newData.toTypedArray())
                        hideWaitUI()
                    }
                })
            }
        }).start()
    }

    private fun showAlbumList(albums : List<SpotifyAlbum>) {
        showWaitUI()

        Thread(object : Runnable {
            override fun run() {
                // The subtitle is the album's first artist, or an empty string when the album
                // lists no artists.
                val newData = albums.map { it ->
                    val smallestImage = it.images
                        .sortedBy{ i -> i.width!! }
                        .firstOrNull()

                    TopElementItem(smallestImage?.let{it.url!!}, it.name!!, if(it.artists.count() > 0) it.artists[0].name!! else "")
                }

                completeData(newData)

                runOnUiThread(object : Runnable {
                    override fun run() {
                        loadData(newData.toTypedArray())
                        hideWaitUI()
                    }
                })
            }
        }).start()
    }

    /**
     * INVISIBLE keeps the list's space in layout while the waiting layout covers it.
     */
    private fun showWaitUI() {
        rvList.visibility = View.INVISIBLE
        waitingUI.visibility = View.VISIBLE
    }

    fun hideWaitUI() {
        rvList.visibility = View.VISIBLE
        waitingUI.visibility = View.GONE
    }

    /**
     * Mutates the items in place, downloading one image after another. An item whose download
     * fails keeps a null image. It must run off the main thread.
     */
    fun completeData(data : Iterable<TopElementItem>) {
        data.forEach {
            if (it.imageUri != null) {
                it.image = downloadPictureFromUrl(it.imageUri)
            }
        }
    }

    /**
     * getContent is cast to InputStream, so a response of another type throws ClassCastException.
     * The catch-all turns that, like any network or decode error, into a logged error and a null
     * result. use closes the stream after decoding.
     */
    private fun downloadPictureFromUrl(url : String) : Drawable? {
        var picture : Drawable? = null
        try {
            val urlAddress = URL(url)
            val content = urlAddress.getContent() as InputStream
            picture = content.use { Drawable.createFromStream(it, "picture") }
        } catch (e : Exception) {
            Log.e(IntentParams.LOG_KEY, "Error during picture download", e)
        }
        return picture
    }

    /**
     * Each load builds a fresh adapter from a snapshot of the ViewModel's current settings, rather
     * than updating the old one.
     */
    fun loadData(data : Array<TopElementItem>) {
        this.data = data

        val adapterSettings = TopElementsListSettings(
            loadingMode,
            loadingModeTitle,
            viewModel.timeRangeItems.value!!,
            viewModel.visibleItemsCount.value!!,
            viewModel.backgroundColor.value,
            viewModel.textColor.value,
            viewModel.typeface.value!!
        )

        adapter = TopElementsListViewAdapter(this, adapterSettings, data)
        rvList.adapter = adapter

        // Clamps the visible count to the list size. With 50 chosen and 20 items it becomes 20;
        // with 10 chosen it stays 10; an empty list gives 0.
        viewModel.setMaxVisibleItemsCount(data.count())
        viewModel.setVisibleItemsCount(
            if (data.count() < viewModel.visibleItemsCount.value!!)
                data.count()
            else
                viewModel.visibleItemsCount.value!!
        )
    }

    /**
     * The market scheme opens the store app. If no app handles it, ActivityNotFoundException falls
     * back to the store's web page in a browser.
     */
    private fun gotoStore() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=it.dalrodex.topspotifystats.pro")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=it.dalrodex.topspotifystats.pro")))
        }
    }

    /**
     * Both answers run onShare. "Yes" also copies the hashtag text to the clipboard, with an empty
     * clip label, after onShare has started the chooser.
     */
    fun showShareDialog(onShare: () -> Unit) {
        AlertDialog.Builder(this)
            .setMessage(R.string.do_you_want_to_copy_hashtags)
            .setPositiveButton(R.string.yes_sure, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    onShare()

                    val clipboard: ClipboardManager =
                        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clipData =
                        ClipData.newPlainText(
                            "",
                            "#topstatsforspotify #spotifyplaylist #spotify #spotifymusic #spotifyartist #topof"
                        )
                    clipboard.setPrimaryClip(clipData)
                }
            })
            .setNegativeButton(R.string.no_thanks, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    onShare()
                }
            })
            .show()
    }

    /**
     * The screenshot is saved before any ad is shown, and the closure captures the resulting file.
     */
    private fun takeScreenshot() {
        val shot: ListViewScreenshot = ListViewScreenshot()
        val file = shot.saveListViewScreenshot(this, rvList)

        val fnShare : () -> Unit = {
            showShareDialog {
                // The authority string must match a FileProvider declared in the manifest, so the
                // receiving app gets a content URI rather than a file path.
                val uri = FileProvider.getUriForFile(
                    this,
                    "it.dalrodex.topspotifystats.pro.provider",
                    file
                )

                val intent: Intent = Intent()
                intent.setAction(Intent.ACTION_SEND)
                intent.setType("image/jpeg")
                intent.putExtra(Intent.EXTRA_STREAM, uri)

                startActivity(Intent.createChooser(intent, getString(R.string.share_with)))
            }
        }

        // With ads disabled, sharing starts at once. Otherwise an interstitial is loaded, and
        // fnShare runs when the ad is dismissed, fails to show or fails to load, so each path
        // reaches the share dialog.
        if(!Shared.areAdsEnabled()) {
            fnShare()
        } else {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this,
                Shared.interstitialUnitId(this),
                adRequest,
                object: InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        interstitialAd.setFullScreenContentCallback(object: FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent()
                                fnShare()
                            }

                            override fun onAdFailedToShowFullScreenContent(p0: AdError?) {
                                super.onAdFailedToShowFullScreenContent(p0)
                                fnShare()
                            }
                        })

                        // Shown as soon as it loads, so the ad appears right after the share tap.
                        interstitialAd.show(this@TopElementsActivity)
                    }

                    override fun onAdFailedToLoad(lae: LoadAdError) {
                        fnShare()
                    }
                }
            )
        }
    }
}
