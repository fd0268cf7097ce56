package tr.gov.elbedor.namazvaktim.services

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import androidx.room.RoomSQLiteQuery
import app.alarm.settings.dao.VerseHadithPrayersQuery
import app.image.request.RxBus
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tr.gov.elbedor.namazvaktim.AppHost
import tr.gov.elbedor.namazvaktim.AppHost.app
import tr.gov.elbedor.namazvaktim.AppHost.settle
import tr.gov.elbedor.namazvaktim.database.NVDatabase
import tr.gov.elbedor.namazvaktim.models.rx_events.RxEvent
import java.util.concurrent.CopyOnWriteArrayList

/** The verses/hadiths download the splash starts, and the push-message service. */
@RunWith(RobolectricTestRunner::class)
class UpdateOnesDBServiceTest {

    private val events = CopyOnWriteArrayList<RxEvent.EventUpdateVersesHadithsPrayers>()
    private val subscription = RxBus.observe(RxEvent.EventUpdateVersesHadithsPrayers::class.java).subscribe { events.add(it) }

    @Before fun setUp() = SavedLocations.reset()

    @After fun tearDown() {
        subscription.dispose()
        SavedLocations.stopAll()
    }

    private fun stored() = AppHost.background {
        VerseHadithPrayersQuery(NVDatabase.getInstance().verseHadithDao(), RoomSQLiteQuery.acquire("SELECT * FROM verses_hadiths_prayers", 0)).call()
    }

    @Test
    fun versesHadithsPrayersAreDownloadedStoredAndAnnounced() {
        SavedLocations.settings()
        // As the splash screen starts it on its way to the next screen.
        app.startService(Intent(app, UpdateOnesDBService::class.java).putExtra("updateOnes", "update"))
        SavedLocations.runStartedServices()
        settle { events.isNotEmpty() }
        assertEquals(listOf(RxEvent.EventUpdateVersesHadithsPrayers(true)), events)
        val rows = stored()
        assertTrue(rows.size >= 4)
        // The progress notification is gone and the service stopped itself.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
        assertTrue(shadowOf(SavedLocations.service(UpdateOnesDBService::class.java)).isStoppedBySelf)
    }

    @Test
    fun unreachableServerStillEndsTheProgressNotificationAndTheService() {
        SavedLocations.settings()
        val url = System.getProperty("nv.api.url")
        System.setProperty("nv.api.url", "http://127.0.0.1:1/api/")
        try {
            app.startService(Intent(app, UpdateOnesDBService::class.java).putExtra("updateOnes", "update"))
            SavedLocations.runStartedServices()
            val service = SavedLocations.service(UpdateOnesDBService::class.java)!!
            settle { shadowOf(service).isStoppedBySelf }
        } finally {
            System.setProperty("nv.api.url", url)
        }
        assertTrue(shadowOf(SavedLocations.service(UpdateOnesDBService::class.java)).isStoppedBySelf)
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
        assertEquals(0, stored().size)
        assertTrue(events.isEmpty())
    }

    @Test
    fun pushMessageAndNewTokenPostNothing() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("title", "Kandil") }))
        service.onNewToken("token")
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
    }
}
