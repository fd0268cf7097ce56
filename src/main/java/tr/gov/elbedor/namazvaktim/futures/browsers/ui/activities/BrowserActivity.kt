/*
 * Opens one of two fixed web pages in an in-app WebView, chosen by the int extra "browser_type": 1
 * gives the religious-days page and 2 the feedback page, each with its own title. onCreate
 * configures the WebView, attaches a client that keeps navigation on that one page and swaps a
 * progress bar with the web view while a page loads, and only then starts the load. A slide-up
 * transition runs on start and a slide-down one on finish, and the close image is the only control
 * handled.
 */
package tr.gov.elbedor.namazvaktim.futures.browsers.ui.activities

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import tr.gov.elbedor.namazvaktim.R

class BrowserActivity : AppCompatActivity() {

    /**
     * Set once in onCreate from the type and read again by the WebViewClient, which reloads it on
     * every navigation attempt.
     */
    private var url: String = ""
    private var title: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)

        // getInt falls back to -1 when the key is absent, and a missing extras bundle makes type
        // null; both cases skip all setup, leaving the layout without a title or a loaded page.
        var type = this.intent.extras?.getInt("browser_type", -1)

        if (type != null && type != -1) {

            // A type that passes the check but is neither 1 nor 2, such as 3, leaves url and title
            // at their empty start values.
            if (type == 1) {
                this@BrowserActivity.title = this@BrowserActivity.getString(R.string.religious_days)
                this@BrowserActivity.url = "https://mobile.prayer-times.example/dinigunler/dinigunler.html"
            } else if (type == 2) {
                this@BrowserActivity.title = this@BrowserActivity.getString(R.string.feedback)
                this@BrowserActivity.url = "https://mobile.prayer-times.example/geribildirim/geribildirim.php?type=1"
            }

            this@BrowserActivity.findViewById<TextView>(R.id.browserTvTitle).text = this@BrowserActivity.title
            this@BrowserActivity.findViewById<WebView>(R.id.browserWebView).settings.javaScriptEnabled = true
            this@BrowserActivity.findViewById<WebView>(R.id.browserWebView).settings.loadWithOverviewMode = true
            this@BrowserActivity.findViewById<WebView>(R.id.browserWebView).settings.javaScriptCanOpenWindowsAutomatically = true
            this@BrowserActivity.findViewById<WebView>(R.id.browserWebView).settings.setSupportZoom(false)
            // With LOAD_CACHE_ELSE_NETWORK a cached copy is shown even if stale, and the network
            // is used only when no cached copy exists.
            this@BrowserActivity.findViewById<WebView>(R.id.browserWebView).settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK

            // The safeBrowsingEnabled setting exists only from API 26, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this@BrowserActivity.findViewById<WebView>(R.id.browserWebView).settings.safeBrowsingEnabled = true
            }

            this@BrowserActivity.findViewById<WebView>(R.id.browserWebView).webChromeClient = WebChromeClient()
            this@BrowserActivity.findViewById<WebView>(R.id.browserWebView).isHorizontalScrollBarEnabled = false
            this@BrowserActivity.findViewById<WebView>(R.id.browserWebView).isVerticalScrollBarEnabled = false
            this@BrowserActivity.findViewById<WebView>(R.id.browserWebView).webViewClient = object : WebViewClient() {

                // Returning true stops the WebView from following the link itself; instead the
                // activity's own url is loaded again, so the user stays on the same page.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    view?.loadUrl(this@BrowserActivity.url)
                    return true
                }

                // From the start of a load until onPageFinished the web view is hidden and only
                // the progress bar shows.
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    this@BrowserActivity.findViewById<ProgressBar>(R.id.browserProgressBar).visibility = View.VISIBLE
                    this@BrowserActivity.findViewById<WebView>(R.id.browserWebView).visibility = View.GONE
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    this@BrowserActivity.findViewById<ProgressBar>(R.id.browserProgressBar).visibility = View.GONE
                    this@BrowserActivity.findViewById<WebView>(R.id.browserWebView).visibility = View.VISIBLE
                }
            }

            // The client is attached before this call, so the progress handling above also covers
            // the first load.
            this@BrowserActivity.findViewById<WebView>(R.id.browserWebView).loadUrl(this@BrowserActivity.url)
        }

    }

    override fun finish() {
        super.finish()
        // Called after super.finish so it replaces the exit animation of this closing activity.
        this@BrowserActivity.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the activity becomes visible, so this transition is set on
        // returns from other screens as well as on first launch.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    /**
     * Only the close image reacts; clicks from any other view id fall through the when and do
     * nothing.
     */
    fun onBrowserClick(view: View) {
        when (view.id) {
            R.id.browserImgCloseBtn -> {
                this@BrowserActivity.finish()
            }
        }
    }

}
