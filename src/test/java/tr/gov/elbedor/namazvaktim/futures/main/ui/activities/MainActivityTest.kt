package tr.gov.elbedor.namazvaktim.futures.main.ui.activities

import android.widget.ImageView
import android.widget.TextView
import app.prayertimes.fragments.LocationFragment
import androidx.viewpager.widget.ViewPager
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.AppHost.settle
import tr.gov.elbedor.namazvaktim.R
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainFixture.switcherText
import tr.gov.elbedor.namazvaktim.futures.main.ui.activities.MainFixture.text

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /** Room's instance is a static: the next test (of any class) gets its own database. */
    @After
    fun leaveNoDatabase() = MainFixture.freshDatabase()


    private val rows = intArrayOf(R.id.clytFajr, R.id.clytSun, R.id.clytDhuhr, R.id.clytAsr, R.id.clytMaghrib, R.id.clytIsha)
    private val timeIds = intArrayOf(R.id.tvFajr, R.id.tvSun, R.id.tvDhuhr, R.id.tvAsr, R.id.tvMaghrib, R.id.tvIsha)

    /** The shown page against the stored day: six times in the place's zone, the current row, the countdown, both dates. */
    private fun checkPage(activity: MainActivity, saved: AppHost.Saved, clock: Boolean) {
        val page = activity.supportFragmentManager.fragments.filterIsInstance<LocationFragment>()
            .first { it.view != null && it.timeZone.id == saved.location.timeZone }.requireView()
        val zone = DateTimeZone.forID(saved.location.timeZone)
        val now = DateTime.now(zone)
        val today = saved.times.first { it.gregorianDate!!.withZone(zone).toLocalDate() == now.toLocalDate() }
        val tomorrow = saved.times.first { it.gregorianDate!!.withZone(zone).toLocalDate() == now.toLocalDate().plusDays(1) }
        val times = listOf(today.fajrTime, today.sunTime, today.dhuhrTime, today.asrTime, today.maghribTime, today.ishaTime).map { it!!.withZone(zone) }
        val hhmm = DateTimeFormat.forPattern("HH:mm")

        assertEquals(listOf(saved.location.district), MainFixture.switcherTexts(activity, R.id.mainTvLocationTitle))
        // After Isha the Fajr row already shows tomorrow's Fajr.
        val fajr = if (!now.isBefore(times[5])) tomorrow.fajrTime!!.withZone(zone) else times[0]
        assertEquals(hhmm.print(fajr), page.findViewById<TextView>(R.id.tvFajr).text.toString())
        for (i in 1..5) assertEquals(hhmm.print(times[i]), page.findViewById<TextView>(timeIds[i]).text.toString())

        // The row of the prayer whose time it is (before Fajr: still Isha's night).
        val current = times.indexOfLast { !now.isBefore(it) }.let { if (it < 0) 5 else it }
        for (i in rows.indices) assertEquals("row $i selected", i == current, page.findViewById<android.view.View>(rows[i]).isSelected)

        // The countdown to the next prayer, second by second.
        if (clock) {
        val next = (times + tomorrow.fajrTime!!.withZone(zone)).first { it.isAfter(now) }
        // The countdown's newest text is the lower one.
        fun countdown() = MainFixture.switcherTexts(activity, R.id.mainTvLocationRemainingTime).minOrNull() ?: ""
        val first = countdown()
        val (h, m, s) = first.split(":").map { it.toInt() }
        val expected = (next.millis - now.millis) / 1000
        assertTrue("$first for ${next}", Math.abs(h * 3600L + m * 60 + s - expected) <= 3)
        settle { countdown() != first }
        assertTrue(countdown() < first)
        }

        assertEquals(DateTimeFormat.forPattern("d\nMMMM\nyyyy").print(now), text(activity, R.id.mainTvLocationDate))
        val (hd, hm, hy) = today.hijriDateShortStr!!.split(".")
        assertEquals("$hd\n${activity.resources.getStringArray(R.array.HijriMonthsTR)[hm.toInt() - 1]}\n$hy", text(activity, R.id.mainTvLocationHijriDate))
        assertEquals(hhmm.print(DateTime.now(zone)), text(activity, R.id.mainTvLocationTime))
    }

    @Test
    fun eachSavedPlaceHasItsPageWithTimesInItsZoneCountdownDatesBackgroundVerseAndWeather() {
        // Berlin (UTC+1/+2) and Kadikoy (UTC+3): both differ from each other and from the host's zone.
        val saved = MainFixture.savePlaces(2001, 1001)
        val activity = MainFixture.launchMain().get()

        checkPage(activity, saved[0], clock = true)
        // The prayer's background image, from the server.
        settle { activity.findViewById<ImageView>(R.id.mainImgBackground).drawable != null }
        assertNotNull(activity.findViewById<ImageView>(R.id.mainImgBackground).drawable)
        // Verse of the day and weather on the page.
        settle { AppHost.texts(activity.window.decorView).any { it.endsWith("°") } && text(activity, R.id.frgLocTvVerse).isNotEmpty() }
        assertTrue(text(activity, R.id.frgLocTvWeatherDegree).matches(Regex("-?\\d+°")))
        assertTrue(text(activity, R.id.frgLocTvWeatherValue).isNotEmpty())
        assertEquals(android.view.View.VISIBLE, activity.findViewById<android.view.View>(R.id.frgLocLlytVerse).visibility)
        assertTrue(text(activity, R.id.frgLocTvVerse).isNotEmpty())

        // The second place's page.
        activity.findViewById<ViewPager>(R.id.mainVpLocation).currentItem = 1
        settle { switcherText(activity, R.id.mainTvLocationTitle) == saved[1].location.district }
        checkPage(activity, saved[1], clock = false)
    }

    @Test
    fun aWeatherErrorHidesTheRowAndASwipeDuringAReloadKeepsEveryPlace() {
        val saved = MainFixture.savePlaces(1001, 2001)
        val activity = MainFixture.launchMain().get()
        settle { AppHost.texts(activity.window.decorView).any { it.endsWith("°") } }
        val page = activity.supportFragmentManager.fragments.filterIsInstance<LocationFragment>().first { it.view != null }

        // The weather host answers with an error status and no weather in the body.
        val request = okhttp3.Request.Builder().url("http://127.0.0.1:${AppHost.port}/data/2.5/weather").build()
        val error = okhttp3.Response.Builder().request(request).protocol(okhttp3.Protocol.HTTP_1_1).code(401).message("Unauthorized")
            .body(okhttp3.ResponseBody.create(okhttp3.MediaType.get("application/json"), "{\"cod\":401,\"message\":\"Invalid API key\"}")).build()
        app.prayertimes.fragments.WeatherCallback(page).onResponse(okhttp3.OkHttpClient().newCall(request), error)
        settle { page.requireView().findViewById<android.view.View>(R.id.frgLocLlytWeather).visibility == android.view.View.GONE }
        assertEquals(android.view.View.GONE, page.requireView().findViewById<android.view.View>(R.id.frgLocLlytWeather).visibility)

        // The device is found in another place: the list is reloaded; the user swipes meanwhile.
        activity.updateLocationsIfChanged("Moda", "Istanbul", "Turkey", android.location.Location("gps").apply { latitude = 40.98; longitude = 29.03 })
        activity.onPageScrolled(0, 0.5f, 100)
        settle { activity.resultLocations.size == saved.size }
        // Every place is back (the first may already be the device's new place).
        assertEquals(saved.size, activity.resultLocations.size)
        assertEquals(saved[1].location.district, activity.resultLocations[1].location!!.district)
    }
}
