package tr.gov.elbedor.namazvaktim.futures.browsers.ui.activities

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import tr.gov.elbedor.namazvaktim.AppHost
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tr.gov.elbedor.namazvaktim.R

/** The in-app browser: the page and title its type names, in-page links kept on that page, close. */
@RunWith(RobolectricTestRunner::class)
class BrowserActivityTest {

    /** The bound services answer as on a device (an earlier test's main screen may still bind one as this one runs). */
    @Before
    fun boot() = AppHost.boot()

    private fun open(type: Int) = Robolectric.buildActivity(BrowserActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), BrowserActivity::class.java).putExtra("browser_type", type)).setup().get()

    @Test
    fun religiousDaysPageOpensWithItsTitleAndCloses() {
        val browser = open(1)
        assertEquals(browser.getString(R.string.religious_days), browser.findViewById<TextView>(R.id.browserTvTitle).text.toString())
        val web = browser.findViewById<WebView>(R.id.browserWebView)
        assertEquals("https://mobile.prayer-times.example/dinigunler/dinigunler.html", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)

        // A link inside the page leads back to the page itself.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, null as android.webkit.WebResourceRequest?))
        assertEquals("https://mobile.prayer-times.example/dinigunler/dinigunler.html", shadowOf(web).lastLoadedUrl)

        browser.findViewById<android.view.View>(R.id.browserImgCloseBtn).performClick()
        assertTrue(browser.isFinishing)
    }

    @Test
    fun feedbackPageAndUnknownTypes() {
        val feedback = open(2)
        assertEquals(feedback.getString(R.string.feedback), feedback.findViewById<TextView>(R.id.browserTvTitle).text.toString())
        assertEquals("https://mobile.prayer-times.example/geribildirim/geribildirim.php?type=1",
            shadowOf(feedback.findViewById<WebView>(R.id.browserWebView)).lastLoadedUrl)

        val none = Robolectric.buildActivity(BrowserActivity::class.java).setup().get()
        assertEquals(null, shadowOf(none.findViewById<WebView>(R.id.browserWebView)).lastLoadedUrl)
    }
}
