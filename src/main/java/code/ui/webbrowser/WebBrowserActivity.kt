/*
 * Shows one web page in a WebView inside an activity that is started for a result through the
 * companion's open(), which packs the url, title and desktop flag into the intent. initData reads
 * those extras, sets up the toolbar and three SwipeRefreshLayout containers (loading, data,
 * empty), then calls loadPage. Pull-to-refresh on any container reloads the page, and the
 * WebViewClient's callbacks switch the visible container through setState. The swipeRefreshLayout
 * field always points at the container setState last showed, and the scroll listener added in
 * onStart and removed in onStop reads that field on each event.
 */
package code.ui.webbrowser

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import code.ui.base.BaseActivity
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.consts.ActivityRequestCode
import code.utils.tools.Tools
import vom.cleanfm.R

class WebBrowserActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Reassigned by setState to whichever container is visible, so spinner and enabled-state
     * changes reach the layout on screen.
     */
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Kept as a field so onStop can unregister the same listener instance that onStart added.
     */
    private var scrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null

    private val logTag: String = WebBrowserActivity::class.java.simpleName
    override fun getLogTag() = logTag
    override val layoutId = R.layout.activity_web_browser

    companion object {

        //////////////////// APP ////////////////////

        fun open(objContext: Any,
                 url: String,
                 title: String,
                 desktopMode: Boolean = false) {
            // Extras are put under the same keys that readIntentExtras reads; desktopMode defaults
            // to false when the caller omits it.
            Tools.log(WebBrowserActivity::class.java.simpleName, "open()")
            val intent = Intent(Res.getAppContext(), WebBrowserActivity::class.java)
                    .putExtra("EXTRA_URL", url)
                    .putExtra("EXTRA_DESKTOP", desktopMode)
                    .putExtra("EXTRA_TITLE", title)
            Tools.startActivityForResult(objContext, intent, requestCode)
        }

        val requestCode = ActivityRequestCode.WEB_BROWSER.code

    }

    //////////////////// LIFE CYCLE ////////////////////

    override fun onStart() {
        super.onStart()

        // If initData has not yet set the field, or the view has no observer, no listener is
        // registered.
        val swipe = swipeRefreshLayout ?: return
        val observer = swipe.viewTreeObserver ?: return
        // pull-to-refresh is only allowed while the page is scrolled to the top
        scrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
            // Reads the field on each event rather than the captured swipe, so after setState
            // swaps containers the check applies to the newly visible one.
            val view = swipeRefreshLayout ?: return@OnScrollChangedListener
            val webView = findViewById(code.R.id.webView) as WebView
            // scrollY is 0 only when the page is at its top; any other offset disables the pull
            // gesture so a downward scroll inside the page is not taken as a refresh.
            view.isEnabled = webView.scrollY == 0
        }
        observer.addOnScrollChangedListener(scrollChangedListener)
    }

    override fun onStop() {
        Tools.log(logTag, "onStop")
        // Removes the listener from the observer of the currently tracked container.
        swipeRefreshLayout!!.viewTreeObserver.removeOnScrollChangedListener(scrollChangedListener)
        super.onStop()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        val intent = intent
        readIntentExtras(intent.extras)

        (findViewById(code.R.id.toolbar) as Toolbar).title = title
        setSupportActionBar(findViewById(code.R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        (findViewById(code.R.id.swipeRefreshLayoutDate) as SwipeRefreshLayout).setOnRefreshListener(this)
        (findViewById(code.R.id.swipeRefreshLayoutLoading) as SwipeRefreshLayout).setOnRefreshListener(this)
        (findViewById(code.R.id.swipeRefreshLayoutEmpty) as SwipeRefreshLayout).setOnRefreshListener(this)

        // Tracks the loading container before the first load; loadPage's setState(0) picks the
        // same one again.
        swipeRefreshLayout = findViewById(code.R.id.swipeRefreshLayoutLoading) as SwipeRefreshLayout?
        swipeRefreshLayout?.setColorSchemeResources(R.color.colorAccent)

        (findViewById(code.R.id.swipeRefreshLayoutDate) as SwipeRefreshLayout).setColorSchemeResources(R.color.colorAccent)
        (findViewById(code.R.id.swipeRefreshLayoutLoading) as SwipeRefreshLayout).setColorSchemeResources(R.color.colorAccent)
        (findViewById(code.R.id.swipeRefreshLayoutEmpty) as SwipeRefreshLayout).setColorSchemeResources(R.color.colorAccent)

        loadPage()
    }

    override fun onRefresh() {
        loadPage()
    }

    /**
     * Reports an open-screen event whose bundle carries the web-browser screen name as both screen
     * name and label.
     */
    override fun sendEvent() {
        Tools.trackEvent(application,
                this,
                Action.OPEN_SCREEN,
                Bundle().apply {
                    putString("screenName", ScreenName.WEB_BROWSER)
                    putString("category", Category.SCREEN)
                    putString("label", ScreenName.WEB_BROWSER)
                })
    }

    //////////////////// ENTITY ////////////////////

    private var desktopMode: Boolean = false
    /**
     * Both start empty and are filled only by readIntentExtras.
     */
    private var url: String = ""
    private var title: String = ""

    //////////////////// PRIVATE ////////////////////

    private fun readIntentExtras(extras: Bundle?) {
        // Missing extras or an empty url finishes the activity; getBoolean falls back to false
        // when the desktop flag is absent.
        if (extras != null) {
            desktopMode = extras.getBoolean("EXTRA_DESKTOP")
            url = extras.getString("EXTRA_URL", "")
            title = extras.getString("EXTRA_TITLE", "")
            Tools.log(logTag, "url:\n" + url)
            Tools.log(logTag, "title:\n" + title)
            if (url.isEmpty()) {
                Tools.logE(logTag, "url.isEmpty()")
                finish()
            }
        } else {
            Tools.logE(logTag, "bundle == null")
            finish()
        }
    }

    private fun loadPage() {
        Tools.log(logTag, "load")

        // Shows the loading container and clears any running spinner before the WebView starts
        // loading.
        setState(0)
        (findViewById(code.R.id.webView) as WebView).settings.javaScriptEnabled = true
        (findViewById(code.R.id.webView) as WebView).webViewClient = createWebViewClient()
        // Desktop mode sends a fixed desktop user-agent string, starts at 50 percent scale and
        // turns on zoom controls so a desktop layout fits the screen.
        if (desktopMode) {
            (findViewById(code.R.id.webView) as WebView).settings.userAgentString = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36"
            (findViewById(code.R.id.webView) as WebView).setInitialScale(50)
            (findViewById(code.R.id.webView) as WebView).settings.builtInZoomControls = true
            (findViewById(code.R.id.webView) as WebView).settings.displayZoomControls = true
        }
        (findViewById(code.R.id.webView) as WebView).loadUrl(url)
    }

    /**
     * A new client is built on each load; its callbacks move the screen to the data state or the
     * empty state.
     */
    private fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                // A finished load shows the data container.
                setState(1)
            }

            override fun onReceivedError(view: WebView,
                                         errorCode: Int,
                                         description: String,
                                         failingUrl: String) {
                // The error text is formatted with the WebView's description, shown as a toast,
                // and the empty container is shown through setState's else branch, since 3 matches
                // neither 0 nor 1.
                val message = getString(R.string.text_web_browser_error,
                        description)
                Tools.showToast(message, false)
                setState(3)
            }

            /**
             * The base class passes only main-page failures on to the older overload, so a failing
             * subresource leaves the loaded page on screen.
             */
            override fun onReceivedError(view: WebView?,
                                         request: WebResourceRequest?,
                                         error: WebResourceError?) {
                super.onReceivedError(view, request, error)
            }
        }
    }

    /**
     * 0 means loading, 1 means page shown, and any other value means error or empty. The spinner
     * is stopped on the old container first, so a refresh started from the data container (for
     * example state 1, then onRefresh, then setState(0)) stops that spinner before the field moves
     * to the loading container.
     */
    private fun setState(state: Int) {
        Tools.log(logTag, "changeStateData($state)")

        swipeRefreshLayout?.isRefreshing = false

        when (state) {
        // loading
            0 -> {
                (findViewById(code.R.id.swipeRefreshLayoutEmpty) as SwipeRefreshLayout).visibility = View.GONE
                (findViewById(code.R.id.swipeRefreshLayoutDate) as SwipeRefreshLayout).visibility = View.GONE
                (findViewById(code.R.id.swipeRefreshLayoutLoading) as SwipeRefreshLayout).visibility =
                        View.VISIBLE
                // Pull is disabled while loading, although the scroll listener can turn it back on
                // the next time the page scrolls.
                swipeRefreshLayout = findViewById(code.R.id.swipeRefreshLayoutLoading) as SwipeRefreshLayout?
                swipeRefreshLayout?.isEnabled = false
            }
        // have data
            1 -> {
                (findViewById(code.R.id.swipeRefreshLayoutEmpty) as SwipeRefreshLayout).visibility = View.GONE
                (findViewById(code.R.id.swipeRefreshLayoutLoading) as SwipeRefreshLayout).visibility = View.GONE
                (findViewById(code.R.id.swipeRefreshLayoutDate) as SwipeRefreshLayout).visibility =
                        View.VISIBLE
                // From here pull-to-refresh on the data container reloads the page.
                swipeRefreshLayout = findViewById(code.R.id.swipeRefreshLayoutDate) as SwipeRefreshLayout?
            }
        // have no data
            else -> {
                (findViewById(code.R.id.swipeRefreshLayoutLoading) as SwipeRefreshLayout).visibility = View.GONE
                (findViewById(code.R.id.swipeRefreshLayoutDate) as SwipeRefreshLayout).visibility = View.GONE
                (findViewById(code.R.id.swipeRefreshLayoutEmpty) as SwipeRefreshLayout).visibility = View.VISIBLE
                // The empty container keeps its refresh listener, so a pull after an error retries
                // the load.
                swipeRefreshLayout = findViewById(code.R.id.swipeRefreshLayoutEmpty) as SwipeRefreshLayout?
            }
        }
    }
}
